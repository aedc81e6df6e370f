/*
 * A thin layer over the Play Games SnapshotsClient for opening, committing, discarding and listing
 * saved games. Each call gets a client for the stored context, which must be an Activity. It then
 * starts the asynchronous task and attaches a listener class that turns the task result into calls
 * on the caller's interface.
 */
package com.priterex.essentialkit.cloudservices;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

public class SnapshotLoader {
    private Context context;

    public SnapshotLoader(Context context) {
        this.context = context;
    }

    private SnapshotsClient getSnapshotClient() {
        return    PlayGames.getSnapshotsClient((Activity)context);
    }

    public void commitSnapshot(final Snapshot snapshotToCommit, SnapshotMetadataChange metadataChange, byte[] snapshotData, final ICloudServices.ICloseSnapshotListener listener) {
        final SnapshotsClient client = getSnapshotClient();

        // Set the data payload for the snapshot
        if (snapshotData != null) {
            snapshotToCommit.getSnapshotContents().writeBytes(snapshotData);
        }

        // Save the snapshot
        Task<SnapshotMetadata> task = client.commitAndClose(snapshotToCommit, metadataChange);
        task.addOnCompleteListener(new CommitSnapshotListener(listener, client, snapshotToCommit));
    }

    public void discardSnapshot(Snapshot snapshot, final ICloudServices.ICloseSnapshotListener listener) {
        final SnapshotsClient client = getSnapshotClient();
        Task<Void> task = client.discardAndClose(snapshot);
        task.addOnCompleteListener(new DiscardSnapshotListener(listener));
    }

    /**
     * Load all the snapshots for the current user
     */
    public void loadSnapshots(final String[] references, final ICloudServices.ILoadSnapshotsListener listener) {
        // load(true) forces a fresh fetch from the server rather than cached data; names listed in
        // references are filtered out of the result.
        getSnapshotClient().load(true).addOnCompleteListener(new LoadSnapshotsCompleteListener(references, listener));
    }

    public void openSnapshot(String filename, boolean createIfNotExists, int conflictPolicy, final ICloudServices.IOpenSnapshotListener listener) {
        // Errors thrown while getting the client or starting the open, such as a failed Activity
        // cast, are reported through the listener instead of escaping.
        try
        {
            SnapshotsClient client = getSnapshotClient();
            // Open the saved game using its name.
            client.open(filename, createIfNotExists, conflictPolicy).addOnCompleteListener(new SnapshotOpenListener(client, listener));
        } catch (Exception e) {
            listener.onFailure(e.getMessage());
        }
    }
}
