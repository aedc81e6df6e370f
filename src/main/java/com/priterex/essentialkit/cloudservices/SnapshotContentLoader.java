package com.priterex.essentialkit.cloudservices;

import android.util.Base64;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.priterex.essentialkit.utilities.Logger;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one step of a chain. Every outcome calls loadSnapshotContents with the remaining list,
 * so one bad snapshot never stops the rest.
 */
public final class SnapshotContentLoader
    implements ICloudServices.IOpenSnapshotListener
{


    public final CloudServices services;
    public final SnapshotMetadata metadata;
    public final JSONObject contents;
    public final List remainingMetadata;
    public final ICloudServices.ILoadSnapshotsContentsListener listener;

    public SnapshotContentLoader(CloudServices cloudservices, SnapshotMetadata snapshotmetadata, JSONObject jsonobject, List remainingMetadata, ICloudServices.ILoadSnapshotsContentsListener iloadsnapshotslistener)
    {
        services = cloudservices;
        metadata = snapshotmetadata;
        contents = jsonobject;
        this.remainingMetadata = remainingMetadata;
        listener = iloadsnapshotslistener;
    }

    /**
     * A snapshot that fails to open is skipped and adds no key.
     */
    public final void onFailure(String error)
    {
        services.loadSnapshotContents(contents, remainingMetadata, listener);
    }

    public final void onSuccess(Snapshot snapshot)
    {
        try
        {
            // Base64 lets arbitrary bytes live in JSON. For example, bytes 0x01 0x02 become "AQI="
            // plus a trailing newline under DEFAULT.
            String valueString = Base64.encodeToString(snapshot.getSnapshotContents().readFully(), Base64.DEFAULT);
            Logger.debug("Byte value : " + valueString);
            Logger.debug("Contents of : " + metadata.getUniqueName() + " => (Base64 encoded : ) " + valueString);
            contents.put(metadata.getUniqueName(), valueString);
            services.loadSnapshotContents(contents, remainingMetadata, listener);
        }
        catch (JSONException |IOException exception)
        {
            exception.printStackTrace();
            services.loadSnapshotContents(contents, remainingMetadata, listener);
        }

    }
}
