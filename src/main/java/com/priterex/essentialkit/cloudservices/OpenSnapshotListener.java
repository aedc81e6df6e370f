/*
 * Continues a sync once the snapshot is open. It asks CloudServices to close the snapshot, passing
 * the milliseconds since the last successful sync. An open failure ends the sync with that error.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.snapshot.Snapshot;

public final class OpenSnapshotListener
    implements ICloudServices.IOpenSnapshotListener
{

    public final CloudServices services;

    public OpenSnapshotListener(CloudServices cloudservices)
    {
        services = cloudservices;
    }

    public final void onFailure(String error)
    {
        services.onSyncronizeFinished(error);
    }

    public final void onSuccess(Snapshot snapshot)
    {
        services.closeSnapshot(System.currentTimeMillis() - services.lastSyncTimestamp, new SyncFinishedCloseListener(this));
    }
}
