/*
 * Groups the callbacks used across the cloud-services flow: sign-in setup, synchronizing, opening
 * and closing the snapshot, listing snapshots and loading their contents, plus notices for
 * external data changes and player switches. Failure callbacks receive a message string.
 * ILoadSnapshotsContentsListener and IActionCompleteListener have no failure callback.
 */
package com.priterex.essentialkit.cloudservices;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.List;

import org.json.JSONObject;

public interface ICloudServices {
  interface IExternalDataChangedListener {
    void onChange(ExternalChangeReason externalChangeReason, String[] keys);
  }

  interface IOnUserChangedListener {
    void onChange(String playerId);
  }

  interface IInitialiseListener {
    void onFailed(String message);

    void onSuccess();
  }


  interface ISyncronizeListener {
    void onFailure(String error);

    void onSuccess();

  }

  interface ICloseSnapshotListener {

    void onFailure(String error);

    void onSuccess();

  }

  interface IOpenSnapshotListener {

    void onFailure(String error);

    void onSuccess(Snapshot snapshotInstance);

  }

  interface ILoadSnapshotsContentsListener {
    void onSuccess(JSONObject backupJSON);
  }

  interface ILoadSnapshotsListener {
    void onFailure(String error);

    void onSuccess(List<SnapshotMetadata> metadata);
  }

  interface IActionCompleteListener {
    void onComplete();
  }

}
