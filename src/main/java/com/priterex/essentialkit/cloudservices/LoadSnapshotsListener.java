/*
 * Bridges the metadata load to the contents load while backups are fetched. On success it asks
 * CloudServices to load the contents of the listed snapshots into a fresh JSON object, which
 * BackupContentsListener receives. On failure it logs the error and still marks backups as fetched
 * before signalling completion.
 */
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

    public final void onFailure(String error)
    {
        Logger.error("Failed fetching backups with error : " + error);
        services.fetchedBakcups = true;
        listener.onComplete();
    }

    public final void onSuccess(List metadata)
    {
        services.loadSnapshotContents(new JSONObject(), metadata, new BackupContentsListener(this));
    }
}
