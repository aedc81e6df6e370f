/*
 * Continues the load path after a snapshot conflict has been resolved. It hands the chosen
 * snapshot and the original open listener back to CloudServices.continueOpeningSnapshot.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ConflictResolvedLoadListener
    implements OnCompleteListener
{

    public final SnapshotLoadListener loader;
    public final Snapshot snapshot;

    public ConflictResolvedLoadListener(SnapshotLoadListener snapshotloadlistener, Snapshot resolvedSnapshot)
    {
        loader = snapshotloadlistener;
        snapshot = resolvedSnapshot;
    }

    public final void onComplete(Task task)
    {
        // Uses the snapshot captured at construction rather than anything from the task result.
        loader.services.continueOpeningSnapshot(snapshot, loader.listener);
    }
}
