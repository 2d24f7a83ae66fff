/*
 * Dropbox provider, a lazily created singleton, that signs in through Dropbox's OAuth activity and
 * lists and uploads files at the root folder. startSignIn either finishes at once from a stored
 * token or launches the OAuth flow and keeps the callback. completePendingSignIn later settles
 * that callback by checking again for a token. loadToken reads the saved token, falling back to
 * the one the OAuth flow returned and saving it, and every successful lookup reinitialises the
 * shared DropboxClient.
 */
package com.app.lib.dropbox;

import android.app.Activity;

import com.app.lib.storage.CloudFolder;
import com.app.lib.files.CloudFile;
import com.app.lib.files.CloudUploader;
import com.app.lib.cloud.AbstractCloudProvider;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DropboxProvider extends AbstractCloudProvider {

    private static DropboxProvider instance;
    public static DropboxProvider getInstance() { if (instance == null) instance = new DropboxProvider(); return instance; }
    private DropboxProvider() {}

    @Override public String getName() { return "DROPBOX"; }

    /**
     * Acts only while a sign-in is in progress; failure is reported with a null message.
     */
    @Override public void completePendingSignIn() { if (pendingCallback != null && isSigningIn()) { if (hasToken()) pendingCallback.onSuccess(); else pendingCallback.onFailure(null); } }

    @Override protected void startSignIn(Activity activity, boolean interactively, Callback callback) {
        // The app setup check runs once per instance, and its result stays in setupPassed for
        // later attempts.
        if (!setupAttempted.getAndSet(true)) {
            setupPassed = AuthActivity.checkAppBeforeAuth(activity, APP_KEY, false);
        }
        if (!setupPassed) {
            callback.onFailure("DropBox not properly setup. Please contact the developers.");
        } else if (hasToken()) {
            callback.onSuccess();
        } else {
            // A silent sign-in without a token fails with a null message instead of showing UI.
            if (interactively) {
                pendingCallback = callback;
                Auth.startOAuth2Authentication(activity, APP_KEY);
            } else
                callback.onFailure(null);
        }
    }

    private synchronized boolean hasToken() {
        String token = loadToken();
        if (token != null) {
            DropboxClient.initClient(token);
            return true;
        }
        return false;
    }

    /**
     * Only forgets the stored token and always reports success, so signOut always takes its
     * success path.
     */
    @Override protected boolean revokeToken() {
        removePref(ACCESS_TOKEN);
        return true;
    }


    @Override public List<? extends CloudFile> listFiles() throws IOException {
        List<DropboxFile> files = new ArrayList<>();
        String accessToken = loadToken();
        if (accessToken != null) {
            DropboxClient.initClient(accessToken);
            DbxUserFilesRequests filesClient = DropboxClient.getFiles();

            try {
                // The empty path lists the root. Results come in pages, so listFolderContinue
                // follows the cursor until getHasMore is false; entries that are not FileMetadata,
                // such as folders, are skipped. Without a token an empty list is returned.
                ListFolderResult result = filesClient.listFolder("");
                while (true) {
                    for (Metadata metadata : result.getEntries()) {
                        if (metadata instanceof FileMetadata)
                            files.add(new DropboxFile(metadata));
                    }
                    if (!result.getHasMore())
                        break;
                    result = filesClient.listFolderContinue(result.getCursor());
                }
            } catch (DbxException e) {
                throw new IOException(e);
            }
        }
        return files;
    }

    @Override public CloudUploader createUploader(CloudFolder cloudFolder) { return new DropboxUploader(cloudFolder); }

    // -- Privates

    private String loadToken() {
        String token = getPref(ACCESS_TOKEN);
        if (token == null) {
            token = Auth.getOAuth2Token();
            if (token != null) {
                putPref(ACCESS_TOKEN, token);
            }
        }
        return token;
    }

    private AtomicBoolean setupAttempted = new AtomicBoolean(false);
    private boolean setupPassed;
    private AbstractCloudProvider.Callback pendingCallback;

    private static final String ACCESS_TOKEN = "access_token";
    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";

}
