/*
 * OneDrive cloud provider, kept as a singleton whose signed-in client lives in an AtomicReference.
 * startSignIn supplies an encryption key when no key store exists, builds the configuration, and
 * starts sign-in with OneDriveSignInCallback. That callback stores the client and reports success.
 * listFiles walks every page of the approot folder's children and keeps only items whose e field
 * is null. createUploader and each OneDriveFile reuse the stored client. revokeToken calls
 * client.get().a().e() and clears the reference.
 */
package com.app.lib.onedrive;

import android.app.Activity;
import android.util.Log;

import com.a.a.ay.o;
import com.a.a.bb.e;
import com.a.a.bc.d;
import com.a.a.bc.k;
import com.a.a.bc.n;
import com.app.lib.model.CloudFolder;
import com.app.lib.cloud.AbstractCloudProvider;
import com.app.lib.storage.CloudFile;
import com.app.lib.storage.CloudUploader;
import com.app.lib.util.IoUtils;
import com.app.lib.util.Logger;
import com.onegravity.sudoku.setting.SettingKey;
import com.onegravity.sudoku.setting.Settings;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.KeyGenerator;

public final class OneDriveProvider extends AbstractCloudProvider {

    /**
     * Null until the sign-in callback succeeds, and set back to null by revokeToken.
     */
    private final AtomicReference<k> client = new AtomicReference<>();
    private static OneDriveProvider instance;

    public static OneDriveProvider getInstance() {
        if (instance == null) {
            instance = new OneDriveProvider();
        }
        return instance;
    }

    @Override
    public String getName() {
        return "ONE_DRIVE";
    }

    @Override
    protected void startSignIn(final Activity activity, boolean interactive, final Callback callback) {

        final OneDriveScopeConfig scopeConfig = new OneDriveScopeConfig();
        final OneDriveClientConfig clientConfig = new OneDriveClientConfig();

        // When a key store exists, no key is set here and this step is skipped.
        if (!IoUtils.hasKeyStore()) {
            // derive the key from a seed kept in the preferences
            byte[] encryptionKey = deriveKey();
            // set the key
            com.microsoft.aad.adal.k.INSTANCE.a(encryptionKey);
        }

        final e config = com.a.a.bb.c.a(scopeConfig, clientConfig);

        config.e().a(com.a.a.bf.c.Error);

        // Exceptions thrown while starting sign-in are reported here; errors that occur later
        // arrive through OneDriveSignInCallback instead.
        try {
            new com.a.a.bc.v.a()
                    .a(config)
                    .a(activity, new OneDriveSignInCallback(callback));
        }
        catch (Exception ex) {
            Log.e("TAG", "Failed to sign-in", ex);
            callback.onFailure("Failed to sign-in: " + ex.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean revokeToken() {
        if (client.get() != null) {
            try {
                // If this call throws, the client stays set and false is returned.
                client.get().a().e();
                client.set(null);
                return true;
            } catch (com.a.a.bb.b e) {
                Logger.error("CloudSync");
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<? extends CloudFile> listFiles() throws IOException {
        List<OneDriveFile> filesList = new ArrayList<>();
        // Without a signed-in client, an empty list is returned.
        if (client != null && client.get() != null) {
            try {
                d collectionPage = client.get()
                        .b()
                        .b("approot")
                        .b()
                        .a()
                        .a();

                // Each page's items are added, and the next page is requested while
                // collectionPage.a() is non-null. Three pages mean three addItems calls and two
                // extra requests.
                while (collectionPage != null) {
                    addItems(filesList, collectionPage);
                    if (collectionPage.a() != null){
                        // fetch the next page
                        collectionPage =
                                ((com.a.a.bc.f)collectionPage.a())
                                        .a()
                                        .a();
                    } else {
                        // we're done with iterating all pages
                        collectionPage = null;
                    }
                }

            } catch (com.a.a.bb.b e) {
                // Items already collected are discarded, and the caller gets only the IOException.
                throw new IOException(e);
            }
        }
        return filesList;
    }

    /**
     * Add only files (no folders) to files
     */
    private void addItems(final List<OneDriveFile> files, final d  collectionPage) {
        for (final n item : (List<n>) collectionPage.b()) {
            if (item.e == null) {
                // Every file shares the provider's current client; closing a file clears only that
                // file's reference.
                OneDriveFile file = new OneDriveFile(client.get(), item);
                files.add(file);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CloudUploader createUploader(CloudFolder folder) {
        // When not signed in, client.get() is null, so the OneDriveFileWriter constructor throws
        // IllegalArgumentException.
        return new OneDriveFileWriter(client.get(), folder);
    }

    /**
     * Derive a key from a seed stored in the preferences, creating and saving the seed if needed
     */
    private static byte[] deriveKey() {
        // check if the seed is in the preferences
        String seed = Settings.getString(SettingKey.CLOUD_SYNC_SEED4ONEDRIVE);
        // The seed is created once, as 32 characters from IoUtils.randomString, saved, and read
        // back on later calls.
        if (seed.isEmpty()) {
            // the seed is not in the preferences, create a random seed and save it
            seed = IoUtils.randomString(32);
            Settings.putString(SettingKey.CLOUD_SYNC_SEED4ONEDRIVE, seed, true);
        }

        // derive an encryptionKey from the seed
        byte[] encryptionKey;
        try {
            KeyGenerator key = KeyGenerator.getInstance("AES");
            // Needs the provider named "Crypto"; if it is missing, the fallback below uses the raw
            // seed.
            SecureRandom rand = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            rand.setSeed(seed.getBytes());
            // A 256-bit key gives 32 encoded bytes.
            key.init(256, rand);
            encryptionKey = key.generateKey().getEncoded();
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException ex2) {
            // no encryption support on this device -> use the seed itself
            encryptionKey = seed.getBytes();
        }
        // In the fallback case, a seed of 32 single-byte characters also gives 32 bytes.
        return encryptionKey;
    }

    private static final class OneDriveClientConfig extends com.a.a.ay.b {

        @Override
        public String a() {
            return "YOUR_AAD_CLIENT_ID";
        }

        @Override
        protected String b() {
            return "http://localhost";
        }

    }

    /**
     * Requests the OneDrive app folder scope and offline access.
     */
    private static final class OneDriveScopeConfig extends o {

        @Override
        public String a() {
            return "YOUR_MSA_CLIENT_ID";
        }

        @Override
        public String[] b() {
            return new String[]{"onedrive.appfolder", "wl.offline_access"};
        }

    }

    private final class OneDriveSignInCallback implements com.a.a.ba.c {
        private final Callback callback;

        OneDriveSignInCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void a(Object o) {
            // The client is stored before onSuccess, so the callback can call listFiles or
            // createUploader at once.
            client.set((k) o);
            callback.onSuccess();
        }

        @Override
        public void a(com.a.a.bb.b exception) {
            Logger.exception("CloudSync", "Could not sign in", exception);
            // The failure message passed on is the exception's localized message.
            callback.onFailure(exception.getLocalizedMessage());
        }
    }

}
