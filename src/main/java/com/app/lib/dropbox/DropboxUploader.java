/*
 * Uploads a stream in one request to the Dropbox root under the uploader's file name, wrapping
 * Dropbox errors as IOException.
 */
package com.app.lib.dropbox;

import com.app.lib.storage.CloudFolder;
import com.app.lib.files.CloudUploader;
import com.app.lib.util.IoUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.UploadUploader;

import java.io.IOException;
import java.io.InputStream;

public final class DropboxUploader extends CloudUploader {
    private UploadUploader uploader; private boolean closed;

    public DropboxUploader(CloudFolder cloudFolder) { super(cloudFolder); }

    /**
     * Once close has been called, further uploads throw.
     */
    @Override public void upload(InputStream stream) throws IOException {
        if (closed) throw new IOException(getClass().getSimpleName() + " has already been closed.");
        try {
            uploader = DropboxClient.getFiles()
                    .uploadBuilder("/" + getFileName())
                    .start();
            uploader.uploadAndFinish(stream);
        } catch (DbxException e) {
            throw new IOException(e);
        } finally {
            // The Dropbox upload handle is closed even when the upload fails.
            IoUtils.closeQuietly(uploader);
        }
    }

    @Override public void close() { closed = true; }
}
