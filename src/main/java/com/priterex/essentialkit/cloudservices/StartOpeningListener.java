/*
 * When a completed action is signalled, starts opening the snapshot on the CloudServices held by
 * the initialise listener.
 */
package com.priterex.essentialkit.cloudservices;

public final class StartOpeningListener
    implements ICloudServices.IActionCompleteListener
{

    public final CloudInitialiseListener initialiser;

    public StartOpeningListener(CloudInitialiseListener cloudinitialiselistener)
    {
        initialiser = cloudinitialiselistener;
    }

    public final void onComplete()
    {
        initialiser.services.startOpeningSnapshot();
    }
}
