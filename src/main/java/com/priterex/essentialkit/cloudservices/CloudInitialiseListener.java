/*
 * Reacts to the sign-in result. Failure ends the sync with a message. Success loads snapshot
 * backups once before opening the snapshot, or opens it directly when fetchedBakcups is already
 * set.
 */
package com.priterex.essentialkit.cloudservices;

public final class CloudInitialiseListener
    implements ICloudServices.IInitialiseListener
{

    public final CloudServices services;

    public CloudInitialiseListener(CloudServices cloudservices)
    {
        services = cloudservices;
    }

    public final void onFailed(String message)
    {
        services.onSyncronizeFinished("Unable to login to google play services : " + message);
    }

    public final void onSuccess()
    {
        if(!services.fetchedBakcups)
        {
            services.loadSnapshotsBackup(new StartOpeningListener(this));
        } else
        {
            services.startOpeningSnapshot();
        }
    }
}
