/*
 * Handles the result of SnapshotsClient.open started by SnapshotLoader.openSnapshot. A plain
 * result is passed straight to the caller. A conflict is resolved by keeping the snapshot with
 * more played time and is reported through ConflictResolvedOpenListener once resolving completes.
 * A failed task is logged and its message forwarded.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.priterex.essentialkit.utilities.Logger;

public final class SnapshotOpenListener
    implements OnCompleteListener
{

    public final SnapshotsClient client;
    public final ICloudServices.IOpenSnapshotListener listener;

    public SnapshotOpenListener(SnapshotsClient snapshotsClient, ICloudServices.IOpenSnapshotListener iopensnapshotlistener)
    {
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

                // Resolve the conflict by keeping the snapshot with the longer played time
                if (snapshotA.getMetadata().getPlayedTime() <= snapshotB.getMetadata().getPlayedTime()) {
                    snapshotA = snapshotB;
                }

                // Unlike the load path, this reads no snapshot contents, and the chosen snapshot
                // goes straight to the caller's listener.
                client.resolveConflict(snapshotconflict.getConflictId(), snapshotA).addOnCompleteListener(new ConflictResolvedOpenListener(this, snapshotA));
            } else
            {
                // Just a snapshot open
                Snapshot snapshot = (Snapshot)dataorconflict.getData();
                listener.onSuccess(snapshot);
            }
        } else
        {
            Logger.error("Error while loading: " + task.getException().getMessage());
            listener.onFailure(task.getException().getMessage());
        }
    }
}
