/*
 * Handles the result of committing the local snapshot to the cloud. On success it records the sync
 * time, clears the local store's dirty flags and reports success. On failure it puts back the tag
 * the local snapshot had before the commit, discards and closes the cloud snapshot, and passes the
 * exception message on.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.priterex.essentialkit.utilities.Logger;

public final class CommitCompleteListener
    implements OnCompleteListener
{

    public final CloudServices services;
    public final ICloudServices.ICloseSnapshotListener listener;
    public final long tag;
    public final SnapshotsClient client;
    public final Snapshot snapshot;

    public CommitCompleteListener(CloudServices cloudservices, ICloudServices.ICloseSnapshotListener icloseSnapshotListener, long oldLocalTag, SnapshotsClient snapshotsClient, Snapshot snapshotInstance)
    {
        services = cloudservices;
        listener = icloseSnapshotListener;
        tag = oldLocalTag;
        client = snapshotsClient;
        snapshot = snapshotInstance;
    }

    public final void onComplete(Task task)
    {
        Logger.debug("Finished closing snapshot...");
        if(task.isSuccessful())
        {
            // The timestamp is taken only after a successful commit, so OpenSnapshotListener
            // measures elapsed time from the last sync that actually succeeded.
            services.lastSyncTimestamp = System.currentTimeMillis();
            services.localSnapshot.clearDirtyFlags();
            listener.onSuccess();
        } else
        {
            Logger.debug("Error committing to snapshot");
            // Restores the tag saved by the caller before the commit, so a failed commit leaves
            // the local tag as it was.
            services.localSnapshot.setTag(tag);
            client.discardAndClose(snapshot);
            listener.onFailure(task.getException().getMessage());
        }
    }
}
