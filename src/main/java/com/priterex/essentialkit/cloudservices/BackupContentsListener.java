/*
 * Stores the JSON gathered from the loaded snapshots as a string on the shared CloudServices
 * instance. It then sets fetchedBakcups and signals the completion listener held by the
 * LoadSnapshotsListener that created it.
 */
package com.priterex.essentialkit.cloudservices;

import com.priterex.essentialkit.utilities.Logger;

import org.json.JSONObject;

public final class BackupContentsListener
    implements ICloudServices.ILoadSnapshotsContentsListener
{

    public final LoadSnapshotsListener loader;

    public BackupContentsListener(LoadSnapshotsListener loadsnapshotslistener)
    {
        loader = loadsnapshotslistener;
    }

    public final void onSuccess(JSONObject backupJson)
    {
        Logger.debug("Setting ESSENTIAL_KIT_CLOUD_SERVICES_OTHER_SNAPSHOTS_BACKUP to " + backupJson.toString());
        // The flag is set before onComplete, so CloudInitialiseListener skips reloading backups on
        // a later success.
        loader.services.backupData = backupJson.toString();
        loader.services.fetchedBakcups = true;
        loader.listener.onComplete();
    }
}
