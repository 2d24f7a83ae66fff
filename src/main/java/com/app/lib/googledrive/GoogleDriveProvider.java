/*
 * Google Drive cloud provider, kept as a lazily created singleton. signIn builds a credential from
 * the stored account. With no account it starts the activity from credential.c() (request 301);
 * otherwise it checks the token on a background AsyncTask. Errors the user can resolve open Play
 * Services dialogs or an authorization screen (request 303). onActivityResult resumes signIn in
 * interactive mode when those activities return, and uses pendingCallback to report the outcome.
 * Once a credential exists, getDriveService builds and caches the drive service that listFiles and
 * createUploader use. revokeToken clears the stored account and both cached objects.
 */
package com.app.lib.googledrive;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.a.a.aa.u;
import com.a.a.ac.e;
import com.app.lib.model.CloudFolder;
import com.app.lib.cloud.AbstractCloudProvider;
import com.app.lib.storage.CloudFile;
import com.app.lib.storage.CloudUploader;
import com.app.lib.util.AppInfo;
import com.app.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GoogleDriveProvider extends AbstractCloudProvider {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GoogleDriveProvider instance;

    /**
     * Null until the first signIn and again after revokeToken; getDriveService returns null while
     * this is null.
     */
    com.a.a.v.a credential;
    private com.a.a.aj.a driveService;
    /**
     * The callback from the latest startSignIn, kept so onActivityResult can finish or fail the
     * sign-in after an activity returns.
     */
    private Callback pendingCallback;

    public static GoogleDriveProvider getInstance() {
        if (instance == null) {
            instance = new GoogleDriveProvider();
        }
        return instance;
    }

    private GoogleDriveProvider() {}

    @Override
    public String getName() {
        return "GOOGLE_DRIVE";
    }

    @Override
    public boolean onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Results that arrive while no sign-in is in progress are left unhandled, and false is
        // returned.
        if (isSigningIn()) {
            switch (requestCode) {
            case 301:
                final String accountName;
                if (data != null) {
                    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                } else {
                    accountName = null;
                }
                // A chosen account is saved and set on the credential, then signIn runs again
                // interactively so the token check follows. A null name, such as a cancelled
                // picker with no data, reports failure instead.
                if (accountName != null) {
                    putPref("account", accountName);
                    credential.a(accountName);
                    if (pendingCallback != null) {
                        signIn(activity, true, pendingCallback);
                    }
                } else if (pendingCallback != null) {
                    pendingCallback.onFailure("No account selected");
                }
                handled = true;
                break;

            case 302:
                if (resultCode == Activity.RESULT_OK) {
                    if (pendingCallback != null) {
                        signIn(activity, true, pendingCallback);
                    }
                } else {
                    // On a non-OK result, Play Services availability is checked; when
                    // api.a(errorCode) is true, the error dialog is shown and the callback is not
                    // told of a failure.
                    final com.google.android.gms.common.b api = com.google.android.gms.common.b.a();
                    int errorCode = api.a(activity);
                    if (api.a(errorCode)) {
                        showPlayServicesError(activity, errorCode);
                        handled = true;
                    }
                    if (!handled && pendingCallback != null) {
                        pendingCallback.onFailure("Google Play Services not available");
                    }
                }
                // Request 302 always counts as handled, whichever branch ran.
                handled = true;
                break;

            // handled stays false for this request code, so the method returns false even after it
            // has acted on the result.
            case 303:
                if (resultCode == Activity.RESULT_OK) {
                    if (pendingCallback != null) {
                        signIn(activity, true, pendingCallback);
                    }
                } else if (pendingCallback != null) {
                    pendingCallback.onFailure("Authorization denied");
                }
                break;

            default:
                break;
            }
        }

        return handled;
    }

    @Override
    protected void startSignIn(Activity activity, boolean interactive, Callback callback) {
        // The callback is stored before signIn so that onActivityResult can continue the same
        // sign-in later.
        pendingCallback = callback;
        signIn(activity, interactive, callback);
    }

    private void signIn(final Activity activity, final boolean interactive, final Callback callback) {
        if (credential == null) {
            credential = GoogleDriveAuthHelper.createCredential(getPref("account"));
        }

        // Despite the name, this value is what getToken later receives as the account name; null
        // or empty means no account has been chosen yet.
        String token = credential.b();

        if (token == null || token.isEmpty()) {
            if (interactive) {
                // The result returns through onActivityResult under 301. In non-interactive mode,
                // sign-in fails at once instead.
                activity.startActivityForResult(credential.c(), 301);
            } else {
                callback.onFailure("No account selected for Google Drive and no user interaction allowed.");
            }
        } else {
            // The token check does network I/O, so it runs in doInBackground; the result is
            // reported from onPostExecute on the UI thread.
            new AsyncTask<Void, Void, Void>() {
                private Exception error;

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The returned token is discarded; only whether getToken throws decides
                        // success.
                        GoogleDriveAuthHelper.getToken(credential.b());
                    } catch (Exception e) {
                        error = e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (error != null) {
                        if (interactive) {
                            // In interactive mode, three exception types lead to user steps: a
                            // Play Services error dialog, or an intent started under 303 whose
                            // result re-enters signIn. In these cases the callback is not called
                            // here.
                            if (error instanceof com.a.a.v.c) {
                                int errorCode = ((com.a.a.v.c) error).b();
                                showPlayServicesError(activity, errorCode);
                                return;
                            } else if (error instanceof com.a.a.v.d) {
                                Intent intent = ((com.a.a.v.d) error).c().b();
                                activity.startActivityForResult(intent, 303);
                                return;
                            } else if (error instanceof com.google.android.gms.auth.d) {
                                Intent intent = ((com.google.android.gms.auth.d) error).b();
                                activity.startActivityForResult(intent, 303);
                                return;
                            }
                        }
                        // Reached in non-interactive mode, or for any other exception type.
                        callback.onFailure("Authorization failed: " + error.getLocalizedMessage());
                    } else {
                        callback.onSuccess();
                    }

                }
            }.execute();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean revokeToken() {
        // The stored account and the cached objects are dropped, so the next sign-in and the next
        // getDriveService() call build new ones.
        removePref("account");
        // driveService is cleared too, because it was built with the old credential.
        credential = null;
        driveService = null;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CloudFile> listFiles() {
        final List<GoogleDriveFile> filesList = new ArrayList<>();
        // Null when no credential exists yet, in which case an empty list is returned.
        final com.a.a.aj.a service = getDriveService();
        if (service != null) {
            try {
                // Lists the appDataFolder space, asking only for ids, names and versions. Only the
                // list returned by this single request is read.
                com.a.a.ak.b fileList = driveService.i()
                        .a()
                        .c("appDataFolder")
                        .a("nextPageToken, files(id, name, version)")
                        .h();
                List<com.a.a.ak.a> files = fileList.d();
                for (com.a.a.ak.a cur : files) {
                    try {
                        // Entries whose constructor throws IllegalArgumentException are skipped
                        // and logged, not allowed to abort the listing.
                        filesList.add(new GoogleDriveFile(service, cur));
                    } catch (IllegalArgumentException e) {
                        new StringBuilder("Ignoring file: ").append(cur.e());
                        Logger.warn("CloudSync");
                    }
                }
            } catch (IOException e) {
                // A failed request is logged, and the files gathered so far (possibly none) are
                // returned, so callers see the same result as an empty folder.
                Logger.exception("CloudSync", e.getMessage(), e);
            }
        }
        return filesList;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloudUploader createUploader(CloudFolder folder) {
        com.a.a.aj.a service = getDriveService();
        // Returns null when not signed in, so callers must check before uploading.
        return service != null ? new GoogleDriveFileWriter(service, folder) : null;
    }

    private com.a.a.aj.a getDriveService() {
        // Built once per credential and reused until revokeToken clears it.
        if (driveService == null && credential != null) {

            // pick the HTTP transport depending on the Android version (Gingerbread and later or older)
            final u transport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    ? new e()
                    : new com.a.a.ab.c();

            final com.a.a.af.a configuration = com.a.a.af.a.a();

            driveService =
                    new com.a.a.aj.a.a(transport, configuration, credential).g(AppInfo.getAppName()).a();
        }

        return driveService;
    }

    private void showPlayServicesError(final Activity activity, final int errorCode) {
        // Callers include onActivityResult and onPostExecute, which already run on the UI thread;
        // there, runOnUiThread runs the dialog code at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.google.android.gms.common.b api = com.google.android.gms.common.b.a();
                api.a(activity, errorCode).show();
            }
        });
    }

}
