/*
 * Turns the outcome of a discard-and-close task into a call on the caller's close listener.
 * Success is reported with no arguments, and failure with the exception's message.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class DiscardSnapshotListener
    implements OnCompleteListener
{

    public final ICloudServices.ICloseSnapshotListener listener;

    public DiscardSnapshotListener(ICloudServices.ICloseSnapshotListener icloseSnapshotListener)
    {
        listener = icloseSnapshotListener;
    }

    public final void onComplete(Task task)
    {
        if(task.isSuccessful())
        {
            listener.onSuccess();
        } else
        {
            listener.onFailure(task.getException().getMessage());
        }
    }
}
