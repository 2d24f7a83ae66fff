/*
 * Wraps one OneDrive item so it can be read or deleted through CloudFile. Reading takes the item's
 * "@content.downloadUrl" property and fetches that URL with a new t instance, returning the
 * response stream. Deleting goes through the client using the item's a field. close() drops only
 * the client, after which both operations throw IOException.
 */
package com.app.lib.onedrive;

import com.a.a.bc.k;
import com.a.a.bc.n;
import com.a.a.cz.t;
import com.a.a.cz.w;
import com.a.a.cz.y;
import com.app.lib.storage.CloudFile;

import java.io.IOException;
import java.io.InputStream;

public final class OneDriveFile extends CloudFile {

    private final n item;
    private k client;

    public OneDriveFile(final k client, final n item) {
        // super runs before the null checks, so a null item throws NullPointerException rather
        // than IllegalArgumentException.
        super(item.b);
        if (client == null) {
            throw new IllegalArgumentException("Client parameter can't be Null");
        }
        if (item == null) {
            throw new IllegalArgumentException("Item parameter can't be Null");
        }
        this.client = client;
        this.item = item;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        checkOpen();
        // The download itself does not use the client, but checkOpen still blocks reads after
        // close().
        final String url = item.a().b("@content.downloadUrl").c();
        w request = new w.a().a(url).a();
        t downloader = new t();
        y response = downloader.a(request).a();
        return response.e().c();
    }

    @Override
    public void delete() throws IOException {
        checkOpen();
        // Errors from the delete request are thrown as IOException, so the caller sees the file
        // was not removed.
        try {
            client.b().a(item.a).a().a();
        } catch (com.a.a.bb.b e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        client = null;
    }

    private void checkOpen() throws IOException {
        if (client == null) {
            throw new IOException(getClass().getSimpleName() + " has already been closed.");
        }
    }

}
