/*
 * Handles the result of loading the metadata of every saved-game snapshot. On success it walks the
 * metadata buffer and drops entries whose unique name is in the ignore list. It freezes the rest
 * into a new list, passes that list to the caller, and then closes the buffer. On failure it
 * forwards the exception message instead.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.priterex.essentialkit.utilities.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadSnapshotsCompleteListener
        implements OnCompleteListener {

    public final String[] ignoredNames;
    public final ICloudServices.ILoadSnapshotsListener listener;

    public LoadSnapshotsCompleteListener(String[] ignores, ICloudServices.ILoadSnapshotsListener iloadsnapshotslistener)
    {
        ignoredNames = ignores;
        listener = iloadsnapshotslistener;
    }

    public final void onComplete(Task task)
    {
        if(task.isSuccessful())
        {
            SnapshotMetadataBuffer buffer = (SnapshotMetadataBuffer)((AnnotatedData)task.getResult()).get();
            // Wraps the array so contains can be used; each unique name must match an ignored name
            // exactly to be skipped.
            List ignoredList = Arrays.asList(ignoredNames);
            ArrayList loadedMetadata = new ArrayList();
            for (SnapshotMetadata metadata : buffer) {
                if (ignoredList.contains(metadata.getUniqueName()))
                {
                    Logger.debug("Skipping the snapshotmeta as its ignored : " + metadata.getUniqueName());
                    continue;
                }
                // freeze copies the metadata out of the buffer, so the list stays usable after the
                // buffer is closed below.
                loadedMetadata.add(metadata.freeze());
            }

            // The listener runs before the buffer is closed; it receives only frozen copies, so
            // closing does not affect them.
            listener.onSuccess(loadedMetadata);
            buffer.close();
            return;
        }
        else
        {
            listener.onFailure(task.getException().getMessage());
            return;
        }
    }
}
