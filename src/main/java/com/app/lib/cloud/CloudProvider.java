package com.app.lib.cloud;

import android.app.Activity;
import android.content.Intent;

import com.app.lib.storage.CloudFolder;
import com.app.lib.files.CloudFile;
import com.app.lib.files.CloudUploader;

import java.io.IOException;
import java.util.List;

/**
 * Contract for a cloud storage backend: sign-in state, file listing and uploads. Implementations
 * are told apart by the name getName returns.
 */
public interface CloudProvider {
    /**
     * @return {@code true} if the activity result was caught, {@code false} otherwise.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    /**
     * Finishes a sign-in whose result arrives after control returns to the app; providers without
     * such a flow do nothing.
     */
    void completePendingSignIn();

    String getName();
    /**
     * Signs the user in.  If {@code interactive} is {@code true}, the user may be prompted, via some
     * UI; otherwise only a silent sign-in is tried.  The outcome may be posted as a
     * {@link SignInEvent}.
     *
     * @param interactive {@code true} to initiate a UI-driven sign-in, {@code false} for a silent
     * sign-in
     */
    void signIn(Activity activity, boolean interactive);
    boolean isSigningIn();
    boolean isSignedIn();
    void signOut();

    /**
     * Returns the files the provider can sync; failures surface as IOException.
     */
    List<? extends CloudFile> listFiles() throws IOException;
    CloudUploader createUploader(CloudFolder cloudFolder);
    void transfer(CloudFile cloudFile, CloudUploader uploader) throws IOException;
}
