/*
 * Ends a sync after the snapshot is closed. Success reports a null error to
 * CloudServices.onSyncronizeFinished, and failure reports the close error message.
 */
package com.priterex.essentialkit.cloudservices;

public final class SyncFinishedCloseListener
    implements ICloudServices.ICloseSnapshotListener
{

    public final OpenSnapshotListener openListener;

    public SyncFinishedCloseListener(OpenSnapshotListener opensnapshotlistener)
    {
        openListener = opensnapshotlistener;
    }

    public final void onFailure(String error)
    {
        openListener.services.onSyncronizeFinished(error);
    }

    public final void onSuccess()
    {
        openListener.services.onSyncronizeFinished(null);
    }
}
