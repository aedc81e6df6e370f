/*
 * When a task yields an intent, launches it through ConnectorFragment and ignores the result. The
 * shared CloudServices context must be an Activity for the cast to succeed.
 */
package com.priterex.essentialkit.cloudservices;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.priterex.essentialkit.utilities.common.ConnectorFragment;

public final class LaunchIntentListener
    implements OnSuccessListener
{

    public final CloudServices services;

    public final void onSuccess(Object intent)
    {
        ConnectorFragment.launchIntent((Intent)intent, (Activity)services.context, new EmptyResultListener());
    }

    public LaunchIntentListener(CloudServices cloudservices)
    {
        services = cloudservices;
    }
}
