/*
 * Uploads a stream as a new Drive file named by getFileName(), sent with the generic binary MIME
 * type, and asks for only the "id" field back. close() drops the drive reference, so any later
 * upload throws IOException.
 */
package com.app.lib.googledrive;

import com.a.a.aa.w;
import com.app.lib.model.CloudFolder;
import com.app.lib.storage.CloudUploader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class GoogleDriveFileWriter extends CloudUploader {

    private List<String> parents;
    private com.a.a.aj.a drive;

    public GoogleDriveFileWriter(final com.a.a.aj.a drive, final CloudFolder folder) {
        super(folder);
        // The parent is always the app data folder, whatever folder is passed to the constructor.
        parents = Collections.singletonList("appDataFolder");
        if (drive == null) {
            throw new IllegalArgumentException("Drive parameter can't be Null");
        }
        this.drive = drive;
    }

    @Override
    public void upload(final InputStream data) throws IOException {
        if (drive == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
        com.a.a.ak.a file = new com.a.a.ak.a().a(getFileName()).a(parents);
        w mediaContent = new w("application/octet-stream", data);
        drive.i().a(file, mediaContent).a("id").h();
    }

    @Override
    public void close() {
        drive = null;
    }

}
