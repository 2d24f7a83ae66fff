/*
 * Wraps one Drive file entry so it can be read or deleted through CloudFile, using the drive
 * object it was created with and the entry's d() value. close() drops both references, after which
 * reading and deleting throw IOException.
 */
package com.app.lib.googledrive;

import com.app.lib.storage.CloudFile;

import java.io.IOException;
import java.io.InputStream;

public final class GoogleDriveFile extends CloudFile {

    private com.a.a.aj.a drive;
    private com.a.a.ak.a file;

    public GoogleDriveFile(final com.a.a.aj.a drive, final com.a.a.ak.a file) {
        // super runs before the null check, so a null file throws NullPointerException rather than
        // IllegalArgumentException.
        super(file.e());
        if (drive == null) {
            throw new IllegalArgumentException("Drive parameter can't be Null");
        }
        this.drive = drive;
        this.file = file;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        checkOpen();
        return drive.i().b(file.d()).i();
    }

    @Override
    public void delete() throws IOException {
        checkOpen();
        drive.i().a(file.d()).h();
    }

    @Override
    public void close() {
        drive = null;
        file = null;
    }

    private void checkOpen() throws IOException {
        if (drive == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }

}
