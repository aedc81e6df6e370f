package com.priterex.essentialkit.cloudservices;

public final class SyncFinishedCloseListener
    implements ICloudServices.ICloseSnapshotListener
{

    public final OpenSnapshotListener openListener;

    public SyncFinishedCloseListener(OpenSnapshotListener opensnapshotlistener)
    {
        openListener = opensnapshotlistener;
    }

    public final void onFailure(String s)
    {
        openListener.services.onSyncronizeFinished(s);
    }

    public final void onSuccess()
    {
        openListener.services.onSyncronizeFinished(null);
    }
}
