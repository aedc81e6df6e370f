/*
 * Finishes the open path after a conflict is resolved. It passes the snapshot chosen in
 * SnapshotOpenListener to that listener's caller, using the snapshot captured at construction
 * rather than the task result.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ConflictResolvedOpenListener
    implements OnCompleteListener
{

    public final SnapshotOpenListener loader;
    public final Snapshot snapshot;

    public ConflictResolvedOpenListener(SnapshotOpenListener snapshotopenlistener, Snapshot resolvedSnapshot)
    {
        loader = snapshotopenlistener;
        snapshot = resolvedSnapshot;
    }

    public final void onComplete(Task task)
    {
        loader.listener.onSuccess(snapshot);
    }
}
