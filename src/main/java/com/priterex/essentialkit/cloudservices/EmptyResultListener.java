/*
 * A fragment result callback that does nothing with the result; it is used where an intent is
 * launched with no follow-up.
 */
package com.priterex.essentialkit.cloudservices;

import android.content.Intent;

import com.priterex.essentialkit.utilities.common.interfaces.IFragmentResultListener;

public final class EmptyResultListener
    implements IFragmentResultListener
{

    public final void onResult(int resultCode, Intent data, boolean isSuccess)
    {
    }
}
