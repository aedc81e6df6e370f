/*
 * Reports the outcome of a commit-and-close started by SnapshotLoader.commitSnapshot to the
 * caller's close listener. Unlike CommitCompleteListener, it changes no shared CloudServices
 * state. On failure it discards and closes the snapshot before forwarding the exception message.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.priterex.essentialkit.utilities.Logger;

public final class CommitSnapshotListener
    implements OnCompleteListener
{

    public final ICloudServices.ICloseSnapshotListener listener;
    public final SnapshotsClient client;
    public final Snapshot snapshot;

    public CommitSnapshotListener(ICloudServices.ICloseSnapshotListener icloseSnapshotListener, SnapshotsClient snapshotsClient, Snapshot snapshotToCommit)
    {
        listener = icloseSnapshotListener;
        client = snapshotsClient;
        snapshot = snapshotToCommit;
    }

    public final void onComplete(Task task)
    {
        Logger.debug("Finished closing snapshot...");
        if(task.isSuccessful())
        {
            listener.onSuccess();
        } else
        {
            Logger.debug("Error committing to snapshot");
            // The discard is started without waiting for its result, and the failure is reported
            // straight after.
            client.discardAndClose(snapshot);
            listener.onFailure(task.getException().getMessage());
        }
    }
}
