/*
 * Lists the cloud files that belong to one folder and deletes single snapshot files, logging I/O
 * failures instead of passing them on.
 */
package com.onegravity.sudoku.cloudsync.sync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.app.shared.providers.CloudFolder;
import com.app.shared.files.CloudFile;
import com.app.lib.cloud.CloudProvider;
import com.app.shared.util.Logger;

/**
 * Helper methods to list and delete snapshot files at a cloud provider.
 */
public abstract class CloudSyncSnapshots {

    protected static List<CloudFile> listSnapshots(CloudFolder folder, CloudProvider provider) {
        List<CloudFile> snapshots = new ArrayList<>();
        // A null provider or a failed listing gives an empty list, never null, so callers can
        // iterate the result directly.
        if (provider != null) {
            try {

                List<CloudFile> files = provider.listFiles();
                for (CloudFile f : files) {
                    // Folders are compared by reference, so only the same folder object matches.
                    if (f.getFolder() == folder) {
                        new StringBuilder("Found snapshot:   ").append(f.getName());
                        Logger.debug("CloudSync");
                        snapshots.add(f);
                    }
                }

            } catch (IOException e) {
                Logger.logException("CloudSync", "Can't list files", e);
            }
        }
        return snapshots;
    }

    protected static void deleteSnapshot(CloudFile snapshot) {
        try {

            new StringBuilder("Deleting snapshot: ").append(snapshot.getName());
            Logger.debug("CloudSync");
            // An IOException here is caught and logged as a warning, and the caller gets no signal
            // that the file is still there.
            snapshot.delete();

        } catch (IOException e) {
            new StringBuilder("Could not delete snapshot ").append(snapshot.getName()).append(": ").append(e.getMessage());
            Logger.warn("CloudSync");
        }
    }

}
