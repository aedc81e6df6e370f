/*
 * Handles the open result on the load path. A plain result goes straight to
 * CloudServices.continueOpeningSnapshot. A conflict is logged, resolved in favour of the snapshot
 * with more played time, and continued through ConflictResolvedLoadListener once resolving
 * completes. A failed task is logged and its message passed to the open listener.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.priterex.essentialkit.utilities.Logger;

public final class SnapshotLoadListener
    implements OnCompleteListener
{

    public final CloudServices services;
    public final SnapshotsClient client;
    public final ICloudServices.IOpenSnapshotListener listener;

    public SnapshotLoadListener(CloudServices cloudservices, SnapshotsClient snapshotsClient, ICloudServices.IOpenSnapshotListener iopensnapshotlistener)
    {
        services = cloudservices;
        client = snapshotsClient;
        listener = iopensnapshotlistener;
    }

    public final void onComplete(Task task)
    {
        if(task.isSuccessful())
        {
            SnapshotsClient.DataOrConflict dataorconflict = (SnapshotsClient.DataOrConflict)task.getResult();
            if(dataorconflict.isConflict())
            {
                // Snapshot conflict
                SnapshotsClient.SnapshotConflict snapshotconflict = dataorconflict.getConflict();
                Snapshot snapshotA = snapshotconflict.getConflictingSnapshot();
                Snapshot snapshotB = snapshotconflict.getSnapshot();

                try
                {
                    // All three contents are read only for debug logging; a read error is printed
                    // and does not stop resolution.
                    Logger.debug("SnapshotA :" + new String(snapshotA.getSnapshotContents().readFully()));
                    Logger.debug("SnapshotB :" + new String(snapshotB.getSnapshotContents().readFully()));
                    Logger.debug("SnapshotConflict :" + new String(snapshotconflict.getResolutionSnapshotContents().readFully()));
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }

                // Resolve the conflict by keeping the snapshot with the longer played time
                if (snapshotA.getMetadata().getPlayedTime() <= snapshotB.getMetadata().getPlayedTime()) {

                    snapshotA = snapshotB;
                }

                // The chosen snapshot is captured, so loading continues with it after resolving
                // without reading the task result.
                client.resolveConflict(snapshotconflict.getConflictId(), snapshotA).addOnCompleteListener(new ConflictResolvedLoadListener(this, snapshotA));

            } else
            {
                // Just a snapshot load
                Snapshot snapshot = (Snapshot)dataorconflict.getData();
                services.continueOpeningSnapshot(snapshot, listener);
            }
        } else
        {
            Logger.error("Error while loading: " + task.getException().getMessage());
            listener.onFailure(task.getException().getMessage());
        }
    }
}
