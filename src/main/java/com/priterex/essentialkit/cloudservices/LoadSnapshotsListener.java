package com.priterex.essentialkit.cloudservices;

import com.priterex.essentialkit.utilities.Logger;

import java.util.List;

import org.json.JSONObject;

public final class LoadSnapshotsListener
    implements ICloudServices.ILoadSnapshotsListener
{

    public final CloudServices services;
    public final ICloudServices.IActionCompleteListener listener;

    public LoadSnapshotsListener(CloudServices cloudservices, ICloudServices.IActionCompleteListener iactioncompletelistener)
    {
        services = cloudservices;
        listener = iactioncompletelistener;
    }

    public final void onFailure(String s)
    {
        Logger.error("Failed fetching backups with error : " + s);
        services.fetchedBakcups = true;
        listener.onComplete();
    }

    public final void onSuccess(List list)
    {
        JSONObject jsonobjectLocal = new JSONObject();
        services.loadSnapshotContents(jsonobjectLocal, list, new BackupContentsListener(this));
    }
}
