/*
 * Base for cloud providers that tracks each provider's signing-in and signed-in flags, turns
 * sign-in outcomes into SignInEvent posts, and stores per-provider preferences. signIn marks the
 * provider as signing in and hands the shared callback to the subclass's startSignIn. The subclass
 * reports back through onSuccess or onFailure, which reset the flags and check ProviderRegistry
 * roles to choose the event. Preferences share one app-wide private file, with keys suffixed by
 * the concrete class name so providers don't clash.
 */
package com.app.lib.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.app.lib.files.CloudFile;
import com.app.lib.files.CloudUploader;
import com.app.lib.util.Logger;
import com.onegravity.sudoku.SudokuApplication;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

abstract public class AbstractCloudProvider implements CloudProvider {
    private AtomicBoolean signingIn = new AtomicBoolean(), signedIn = new AtomicBoolean();

    @Override public void completePendingSignIn() {}
    @Override public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }

    @Override public final void signIn(Activity activity, boolean interactive) {
        // beginSigningIn sets the flag and returns its previous value, so a second silent request
        // while one is running fails at once; an interactive request goes ahead and starts again.
        if (beginSigningIn() && !interactive) {
            reportFailure("Sign-in already in process.");
            return;
        }
        startSignIn(activity,interactive,callback);
    }

    @Override public final boolean isSigningIn() { return signingIn.get(); }
    @Override public final boolean isSignedIn() { return signedIn.get(); }

    private void reportFailure(final String message) {
        // Failures are posted only for the selected provider; for any other provider the message
        // is dropped.
        if (ProviderRegistry.isRoleProvider(this, ProviderRole.SELECTED))
            SignInEvent.postFailure(message);
    }

    @Override public final void signOut() {
        // Both branches clear the flags, but only a successful revoke by the selected provider
        // posts SignedOut.
        if (revokeToken()) {
            new StringBuilder("Successfully signed out of ").append(getName());
            Logger.info("appsync");
            setState(false, false);
            if (ProviderRegistry.isRoleProvider(this, ProviderRole.SELECTED))
                SignInEvent.postSignedOut();
        } else {
            new StringBuilder("Could not sign out of ").append(getName());
            Logger.info("appsync");
            setState(false, false);
        }
    }

    private synchronized boolean beginSigningIn() { return signingIn.getAndSet(true); }
    /**
     * A null argument leaves that flag unchanged; synchronized so flag updates don't interleave
     * with beginSigningIn.
     */
    private synchronized void setState(final Boolean signingIn, final Boolean signedIn) {
        if (signingIn != null) this.signingIn.set(signingIn);
        if (signedIn != null) this.signedIn.set(signedIn);
    }

    @Override public final void transfer(CloudFile cloudFile, CloudUploader uploader) throws IOException {
        uploader.upload(cloudFile.openStream());
    }

    @Override public final boolean equals(Object other) { return (other instanceof AbstractCloudProvider) && getName().equals(((AbstractCloudProvider)other).getName()); }
    @Override public final int hashCode() { return getName().hashCode(); }

    public interface Callback {
        void onSuccess();
        void onFailure(String message);
    }

    protected final String getPref(final String key) { return prefs().getString(prefKey(key), null); }

    protected final void putPref(final String key, final String value) {
        // A null value is ignored rather than clearing the key; removePref does that.
        if (value != null)
            editPrefs().putString(prefKey(key), value).apply();
    }

    protected final void removePref(final String key) { editPrefs().remove(prefKey(key)).apply(); }

    /**
     * Starts the sign-in, interactively if requested, and reports the result to the callback.
     */
    protected abstract void startSignIn(Activity activity, boolean interactively, Callback callback);

    protected abstract boolean revokeToken();

    /**
     * Shared by every sign-in attempt. On success, if this provider is selected and already
     * active, SignedIn is posted; if selected but not active, the old active provider is signed
     * out and replaced by this one, then NewlySignedIn; if only active, SilentlySignedIn; with
     * neither role, nothing is posted.
     */
    private Callback callback = new Callback() {
        @Override public synchronized void onSuccess() {
            setState(false, true);
            final CloudProvider instance = AbstractCloudProvider.this;
            final boolean activeProviderIsSet = ProviderRegistry.isRoleProvider(instance, ProviderRole.ACTIVE);
            if (ProviderRegistry.isRoleProvider(instance, ProviderRole.SELECTED))
                if (activeProviderIsSet)
                    SignInEvent.postSignedIn();
                else {
                    ProviderRegistry.signOutProvider(ProviderRole.ACTIVE);
                    ProviderRegistry.setProvider(ProviderRole.ACTIVE, instance);
                    SignInEvent.postNewlySignedIn();
                }
            else if (activeProviderIsSet)
                SignInEvent.postSilentlySignedIn();
        }
        @Override public synchronized void onFailure(final String message) {
            setState(false, false);
            reportFailure(message);
        }
    };

    /**
     * For example, key access_token in DropboxProvider gives access_token_DropboxProvider.
     */
    private String prefKey(String key) { return key + "_" + getClass().getSimpleName(); }

    static private SharedPreferences prefs() { return SudokuApplication.getInstance().getSharedPreferences("cloud_storage_prefs", Context.MODE_PRIVATE); }

    static private SharedPreferences.Editor editPrefs() { return prefs().edit(); }
}
