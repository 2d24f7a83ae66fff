/*
 * A Dropbox file at the root path, addressed as "/" plus its name; openStream starts a download
 * and keeps it so close can release it, and after close both openStream and delete throw
 * IOException.
 */
package com.app.lib.dropbox;

import com.app.lib.files.CloudFile;
import com.app.lib.util.IoUtils;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.IOException;
import java.io.InputStream;

public final class DropboxFile extends CloudFile {
    private DbxDownloader<FileMetadata> download; private boolean closed;

    public DropboxFile(Metadata metadata) { super(metadata.getName()); }

    @Override public InputStream openStream() throws IOException {
        ensureOpen();
        try {
            // Dropbox errors are wrapped in IOException so callers handle one exception type.
            download = DropboxClient.getFiles()
                    .download("/" + getName());
            return download.getInputStream();
        } catch (DbxException e) {
            throw new IOException(e);
        }
    }

    @Override public void delete() throws IOException {
        ensureOpen();
        try {
            DropboxClient.getFiles()
            .delete("/" + getName());
        } catch (DbxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Quietly closes the last download, if any, and marks the file closed so later calls fail in
     * ensureOpen.
     */
    @Override public void close() {
        IoUtils.closeQuietly(download);
        closed = true;
    }

    private void ensureOpen() throws IOException {
        if (closed) throw new IOException(getClass().getSimpleName() + " has already been closed.");
    }
}
