/*
 * Uploads a stream as a file named getFileName() into the app root folder of the signed-in
 * OneDrive. The whole stream is buffered in memory first. Errors of type com.a.a.bb.b are rethrown
 * as IOException, and close() drops the client so later uploads throw IOException.
 */
package com.app.lib.onedrive;

import com.a.a.bc.k;
import com.app.lib.model.CloudFolder;
import com.app.lib.storage.CloudUploader;
import com.dropbox.core.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

public final class OneDriveFileWriter extends CloudUploader {
    /**
     * Sent with every upload, so an existing file with the same name is not replaced; the request
     * fails instead and reaches the caller as an IOException.
     */
    private static final com.a.a.bg.b CONFLICT_BEHAVIOR = new com.a.a.bg.c("@name.conflictBehavior", "fail");

    private k client;

    public OneDriveFileWriter(final k client, final CloudFolder folder) {
        super(folder);
        if (client == null) {
            throw new IllegalArgumentException("Client parameter can't be Null");
        }
        this.client = client;
    }

    @Override
    public void upload(final InputStream data) throws IOException {
        if (client == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }

        // the upload request takes a byte array, so read the whole stream into memory first
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Memory use grows with the stream. A 5 MB stream needs the 5 MB buffer plus another 5 MB
        // copy from toByteArray.
        IOUtil.copyStreamToStream(data, baos);

        try {
            client.b().b("approot").b().a(getFileName()).c()
                    .a(Collections.singletonList(CONFLICT_BEHAVIOR)).a(baos.toByteArray());
        } catch (com.a.a.bb.b e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        client = null;
    }

}
