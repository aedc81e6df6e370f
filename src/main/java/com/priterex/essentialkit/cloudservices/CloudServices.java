/*
 * Stores key-value game data in a local copy kept on the device and syncs it with a per-player
 * Google Play Games snapshot. The typed get and set methods only touch localSnapshot. synchronize
 * signs the player in through GoogleAuth, which reports back through onSigninSuccessful or
 * onSigninFailed because this instance registers as its listener. Opening the snapshot compares
 * the server copy with the local one, may replace the local data and reports keys that differ.
 * closeSnapshot later writes dirty local data back with a new tag and the summed played time. Each
 * helper listener is built with this instance.
 */
package com.priterex.essentialkit.cloudservices;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.priterex.essentialkit.socialauth.GoogleAuth;
import com.priterex.essentialkit.socialauth.IAuthenticationListener;
import com.priterex.essentialkit.utilities.ConvertUtil;
import com.priterex.essentialkit.utilities.Logger;
import com.priterex.essentialkit.utilities.StringUtil;
import com.priterex.essentialkit.utilities.common.BytesWrapper;
import com.priterex.essentialkit.utilities.common.annotations.SkipInCodeGenerator;
import com.priterex.essentialkit.utilities.common.interfaces.IFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Key-value cloud storage backed by Google Play Games snapshots.
 */
public class CloudServices implements IFeature, IAuthenticationListener {
  /**
  * Signs in to GooglePlayGamesServices if not done already and synchronizes the snapshot.
  *
  * @param listener : Listener for Synchronization process.
  */

  public synchronized void synchronize(ICloudServices.ISyncronizeListener listener) {
    // Defaults to withUI = true, so a signed-out player is shown the sign-in flow.
    synchronize(listener, true);
  }

  /**
   * @param withUI If true, sign-in may be started with UI; otherwise a missing sign-in fails.
   */
  public synchronized void synchronize(ICloudServices.ISyncronizeListener listener, boolean withUI) {
    // allow multiple callbacks
    if (listener != null) {
      // Every caller's listener is queued, even one that arrives while a sync is running;
      // onSyncronizeFinished notifies and empties the whole queue.
      syncronizeListeners.add(listener);
    }

    // Only the first call starts work, so two overlapping calls share one sign-in and both
    // listeners get the same result.
    if (isSyncronizing) {
      Logger.debug("Scynronize is already progresss...");
      return;
    }

    // isSyncronizing is cleared only in onSyncronizeFinished; until then every further call only
    // queues its listener.
    isSyncronizing = true;
    Logger.debug("Started syncronizing...");

    initialise(new CloudInitialiseListener(this), withUI);
  }


  /**
   * Each player's snapshot name is this prefix, a dash and the player id; see getSnapshotName.
   */
  private final String snapshotPrefixName = "cpnp-snapshot";
  private final String TAG = "CloudServices";
  /**
   * Written into the snapshot data each time closeSnapshot commits dirty changes.
   */
  private final int CLOUD_SERVICES_VERSION_CODE = 2;
  /**
   * Marks strings written by setByteArray so that getByteArray knows to Base64-decode them.
   */
  private final String BASE_64_PREFIX = "BASE64";
  Context context;
  private SnapshotLoader snapshotLoader;
  /**
   * openSnapshot sets this before each open, and continueOpeningSnapshot reads it to decide
   * whether to overwrite local data and which reason to report.
   */
  private ExternalChangeReason changeReason;
  private ICloudServices.IInitialiseListener currentInitialiseListener;
  private ICloudServices.IExternalDataChangedListener externalDataChangedListener;
  private ICloudServices.IOnUserChangedListener userChangedListener;
  SnapshotData localSnapshot;
  /**
   * The snapshot that is open but not yet committed; closeSnapshot commits it and resets this to
   * null, and openSnapshot reuses it while it is set.
   */
  private Snapshot currentOpenedSnapshot = null;
  long lastSyncTimestamp = 0;
  private GoogleAuth auth;
  /**
   * The player id from the last openSnapshot call; a different current id means the local data
   * belongs to someone else and is reset.
   */
  private String previousPlayerId = null;
  private List<ICloudServices.ISyncronizeListener> syncronizeListeners = new ArrayList<>();
  private boolean isSyncronizing;
  boolean fetchedBakcups;
  String backupData = null;
  /**
   * Set by onSigninSuccessful and cleared on sign-in failure or sign-out; openSnapshot refuses to
   * run while it is null.
   */
  private String currentPlayerId = null;


  /**
   * The local copy lives in the SharedPreferences file CloudServicesLocalCopy, so values not yet
   * synced survive restarts.
   */
  public CloudServices(Context context) {
    this.context = context;
    this.lastSyncTimestamp = System.currentTimeMillis();
    localSnapshot = new SnapshotData(new PersistentDataStore(context, "CloudServicesLocalCopy"));
    snapshotLoader = new SnapshotLoader(context);
    this.auth = GoogleAuth.getInstance(context);
    auth.AddListener(this);
  }

  /**
   * Needs a snapshot opened through openSnapshot; otherwise the listener fails at once and nothing
   * is committed.
   */
  final void closeSnapshot(long playedTimeThisSession, ICloudServices.ICloseSnapshotListener listener) {
    if (currentOpenedSnapshot != null) {


      Logger.debug("Preparing to commit snapshot...");

      // Important to keep the play time correct.
      long pastPlayedTime = currentOpenedSnapshot.getMetadata().getPlayedTime();
      Logger.debug("Past played Time : " + pastPlayedTime + " Current Session Time : " + playedTimeThisSession);

      // A negative played time from Play Games means it is unknown; clamping it stops it lowering
      // the sum, so -1 plus a 5000 ms session stores 5000, not 4999.
      if (pastPlayedTime < 0) {
        pastPlayedTime = 0;
      }

      // Example: 60000 ms from earlier sessions plus 5000 ms this session commits 65000.
      pastPlayedTime = pastPlayedTime + playedTimeThisSession;

      Snapshot snapshotInstance = currentOpenedSnapshot;
      // The tag from before this commit goes to CommitCompleteListener, because the block below
      // replaces it when there are changes.
      long oldLocalTag = localSnapshot.getTag(); // take backup before chaning
      // Change the local tag and save it to snapshot before closing.
      if (localSnapshot.isWriteDirty()) {
        Logger.debug("New changes found... committing..." + localSnapshot.toString());
        // A fresh timestamp tag marks this commit; continueOpeningSnapshot treats a server tag
        // that differs from the local one as a change made elsewhere.
        long newLocalTag = System.currentTimeMillis();
        localSnapshot.setTag(newLocalTag);
        localSnapshot.setVersionCode(CLOUD_SERVICES_VERSION_CODE);
        // Contents are overwritten with the full serialized local data only when something was
        // written; otherwise the old contents stay and only the played time changes.
        snapshotInstance.getSnapshotContents().writeBytes(localSnapshot.toString(true).getBytes(StringUtil.CHAR_SET));


        Logger.debug("Committed : " + localSnapshot.toString(true));
      }

      SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
        .setPlayedTimeMillis(pastPlayedTime)
        .build();

      Logger.debug("Total Played Time - " + pastPlayedTime + "" +
        "Played time for this session - " + playedTimeThisSession);


      Logger.debug("Closing snapshot...");
      final SnapshotsClient snapshotsClient = getSnapshotClient();
      snapshotsClient.commitAndClose(snapshotInstance, metadataChange)
        .addOnCompleteListener(new CommitCompleteListener(this,
          listener, oldLocalTag, snapshotsClient, snapshotInstance));
      // Cleared as soon as the commit starts, so the next openSnapshot fetches a fresh snapshot
      // from the server.
      currentOpenedSnapshot = null;
    } else {
      // listener is dereferenced directly here, so it must be non-null.
      listener.onFailure("Open snapshot before saving.");
    }
  }

  /**
   * Parses the opened snapshot into a temporary in-memory SnapshotData and merges it into the
   * local copy.
   */
  final void continueOpeningSnapshot(Snapshot snapshotInstance, ICloudServices.IOpenSnapshotListener listener) {
    // Recorded before reading, so the snapshot stays the open one even when parsing fails and the
    // listener gets onFailure.
    currentOpenedSnapshot = snapshotInstance;
    try {
      // Opening the snapshot was a success and any conflicts have already
      // been resolved.

      byte[] contents = snapshotInstance.getSnapshotContents().readFully();
      IDataStore dataStore = new MemoryDataStore();
      SnapshotData serverSnapshot = new SnapshotData(dataStore);
      serverSnapshot.load(contents);

      // The server copy wins when its tag differs from the local tag, and on every initial sync or
      // player change even if the tags match; otherwise the local copy is left alone.
      if (serverSnapshot.hasSameTag(localSnapshot) == false
        || changeReason == ExternalChangeReason.InitialSync
        || changeReason == ExternalChangeReason.UserChange) {

        Logger.debug(String.format("Server version tag[%d] is different from local version tag[%d]", serverSnapshot.getTag(), localSnapshot.getTag()));

        // The server copy replaces the local one; keys that differ are reported to the listener.
        List<String> conflictingKeys = serverSnapshot.getChangedKeys(localSnapshot, false);
        Logger.debug("External Copy : " + serverSnapshot);
        Logger.debug("Local Copy : " + localSnapshot);
        // This runs after the key comparison above; in the other order the copies would already
        // match and no keys would be reported.
        localSnapshot.updateFrom(serverSnapshot);
        Logger.debug("Updated local Copy with server copy : " + localSnapshot);
        // The listener is called only when at least one key differs, and gets the reason that
        // openSnapshot set.
        if (conflictingKeys.size() > 0) {
          Logger.debug("Found conflicting keys : " + conflictingKeys.size() + " Change reason : " + changeReason);
          if (externalDataChangedListener != null) {
            externalDataChangedListener
              .onChange(changeReason, conflictingKeys.toArray(new String[conflictingKeys.size()]));
          } else {
            Logger.warning("No external data changed listener found. Set one with setExternalDataChangedListener");
          }
        }
      }

      listener.onSuccess(snapshotInstance);
    } catch (Exception e) {
      Logger.error("Error while reading Snapshot. Try again later..." + e);
      // Any read or parse error is passed on as the exception message, which can be null.
      listener.onFailure(e.getMessage());
    }
  }

  private SnapshotsClient getSnapshotClient() {
    // context must be an Activity; any other Context fails here with ClassCastException, and so do
    // the sign-in and saved-games calls.
    return PlayGames.getSnapshotsClient(((Activity) context));
  }

  private String getSnapshotName() {
    // Example: player id p1 gives cpnp-snapshot-p1, so each player has a separate snapshot.
    return this.snapshotPrefixName + "-" + auth.getPlayerId();
  }

  // Do initialization tasks needed before using any other features of game services
  private void initialise(ICloudServices.IInitialiseListener initialiseListener, boolean withUI)
  {
    // Sign in process
    Logger.debug("Connecting...");
    // Kept so the GoogleAuth callbacks can complete it later; each path clears it once it has been
    // called.
    currentInitialiseListener = initialiseListener;

    // Sign-in starts on the UI thread, and its result arrives later through onSigninSuccessful or
    // onSigninFailed.
    if(auth.isSignedIn() == false)
    {

      if(withUI == false)
      {
        // With no UI allowed, a signed-out player fails at once by the same path as a real sign-in
        // failure, which also clears currentPlayerId.
        this.onSigninFailed("Not allowed to force relogin.");
      }
      else
      {
        ((Activity) context).runOnUiThread(() -> auth.Authenticate());
      }

    }
    else if(currentInitialiseListener != null)
    {
      // Already signed in: succeeds at once, leaving currentPlayerId as it was.
      currentInitialiseListener.onSuccess();
      currentInitialiseListener = null;
    }
  }

  /**
   * Takes one entry per call: the first entry is removed from the caller's list and opened, and
   * the shorter list goes to SnapshotContentLoader with the same backupJson. An empty list passes
   * backupJson straight to onSuccess.
   */
  final void loadSnapshotContents(JSONObject backupJson, List<SnapshotMetadata> metadata, final ICloudServices.ILoadSnapshotsContentsListener loadSnapshotsContentsListener) {
    if (metadata.size() > 0) {
      final SnapshotMetadata metadataInstance = metadata.remove(0);
      Logger.debug("Loading snapshot : " + metadataInstance.getUniqueName());
      snapshotLoader.openSnapshot(metadataInstance.getUniqueName(), false, 3,
        new SnapshotContentLoader(this,
          metadataInstance, backupJson, metadata, loadSnapshotsContentsListener));
    } else {
      loadSnapshotsContentsListener.onSuccess(backupJson);
    }
  }

  final void loadSnapshotsBackup(ICloudServices.IActionCompleteListener actionCompleteListener) {
    String[] prefixes = {};
    Logger.debug("LoadSnapshots");
    snapshotLoader.loadSnapshots(prefixes, new LoadSnapshotsListener(this,
      actionCompleteListener));
  }

  private void openSnapshot(ICloudServices.IOpenSnapshotListener listener) {
    Logger.debug("Opening snapshot...");
    // ServerSync is the default, replaced below only when the player has changed.
    changeReason = ExternalChangeReason.ServerSync;
    if (currentPlayerId == null) {
      listener.onFailure("Player not available!");
      return;
    }

    // Example: the first open as A, with previous null, gives InitialSync; a later open as B gives
    // UserChange; opening as B again stays ServerSync.
    if (!currentPlayerId.equals(previousPlayerId)) {

      this.changeReason = ExternalChangeReason.InitialSync;

      if (previousPlayerId != null) {
        this.changeReason = ExternalChangeReason.UserChange;
      }

      // A snapshot left open by the previous player is dropped, and the local copy is reloaded
      // from an empty object so the old player's values are not merged into the new player's data.
      this.currentOpenedSnapshot = null;
      this.localSnapshot.load(new JSONObject());
    }

    // Recorded before opening, so a failed open does not make the next call look like another
    // player change.
    this.previousPlayerId = currentPlayerId;
    String snapShotName = getSnapshotName();
    SnapshotsClient snapshotsClient = getSnapshotClient();

    // A snapshot still open from an earlier call is reused without a server round trip, and its
    // contents are read again.
    if (currentOpenedSnapshot != null) {
      Logger.debug("Already opened the snapshot. Yet to get saved.");
      continueOpeningSnapshot(currentOpenedSnapshot, listener);
    } else {
      try {
        // Creates the snapshot if this player has none; SnapshotLoadListener receives the result.
        snapshotsClient.open(snapShotName,
          true,//create is true, only if that playername snapshot is not present, this will create one and open it.else it will open snapshot only
          1
        ).addOnCompleteListener(new SnapshotLoadListener(this, snapshotsClient, listener));


      } catch (Exception e) {
        // Errors thrown by the client call itself go to the same listener.
        listener.onFailure(e.getMessage());
      }
    }
  }

  private void showSavedGamesUI() {
    // Asks for the saved-games picker titled Saved Slots, with add and delete allowed and at most
    // 5 entries; LaunchIntentListener receives the intent.
    PlayGames.getSnapshotsClient(((Activity) context))
      .getSelectSnapshotIntent("Saved Slots", true, true, 5)
      .addOnSuccessListener(new LaunchIntentListener(this));
  }


  final void startOpeningSnapshot() {
    openSnapshot(new OpenSnapshotListener(this));
  }

  public boolean getBool(String key) {
    Object value = localSnapshot.getValue(key);
    // A missing key reads as false instead of null; getDouble and getLong return 0 in the same
    // case.
    return value != null ? ConvertUtil.ToBoolean(value) : false;
  }

  public BytesWrapper getByteArray(String key) {
    String value = getString(key);
    // A missing value gives a wrapper around null, not a null wrapper.
    if (value == null) // return empty array instead null for better production
      return new BytesWrapper(null);
    byte[] data = null;
    // Values from setByteArray carry the prefix and are Base64-decoded; any other string comes
    // back as its raw bytes in StringUtil.CHAR_SET.
    if (value.startsWith(BASE_64_PREFIX)) {
      data = Base64.decode(value.replace(BASE_64_PREFIX, ""), Base64.DEFAULT);

    } else {
      data = value.getBytes(StringUtil.CHAR_SET);
    }
    return new BytesWrapper(data);
  }

  public double getDouble(String key) {
    Object value = localSnapshot.getValue(key);
    return value != null ? ConvertUtil.ToDouble(value) : 0;
  }

  @Override
  public String getFeatureName() {
    return "Cloud Services";
  }


  public long getLong(String key) {
    Object value = localSnapshot.getValue(key);
    return value != null ? ConvertUtil.ToLong(value) : 0;
  }

  public String getSnapshot() {
    return localSnapshot.toString();
  }

  public String getString(String key) {
    // This key is not looked up in the snapshot; it returns the separate backupData field, which
    // is null until set.
    if (key.equals("ESSENTIAL_KIT_CLOUD_SERVICES_OTHER_SNAPSHOTS_BACKUP")) {
      return backupData;
    }
    Object value = localSnapshot.getValue(key);
    // Other values go through String.valueOf, so a stored number or boolean can also be read as
    // text.
    return value != null ? String.valueOf(value) : null;
  }

  public boolean hasKey(String key){
    return localSnapshot.hasKey(key);
  }

  @Override
  @SkipInCodeGenerator
  public void onSigninFailed(String error) {
    // Clearing the player id makes openSnapshot fail until a later sign-in succeeds.
    currentPlayerId = null;
    if (currentInitialiseListener != null) {
      currentInitialiseListener.onFailed(error);
    }
    currentInitialiseListener = null;

  }

  @Override
  @SkipInCodeGenerator
  public void onSigninSuccessful(Player player) {
    // The user-changed listener fires on every successful sign-in, even for the same player;
    // openSnapshot decides on its own whether the data must be reset.
    currentPlayerId = player.getPlayerId();
    if (userChangedListener != null) {
      userChangedListener.onChange(currentPlayerId);
    }

    if (currentInitialiseListener != null) {
      currentInitialiseListener.onSuccess();
    }
    currentInitialiseListener = null;
  }

  @Override
  @SkipInCodeGenerator
  public void onSignoutSuccessful() {
    // Only the id is cleared, and previousPlayerId is kept, so signing in as another player is
    // detected at the next openSnapshot.
    currentPlayerId = null;
  }

  public void onSyncronizeFinished(String error) {
    synchronized (syncronizeListeners) {
      // Cleared before the callbacks run, so a listener can start a new synchronize from inside
      // its callback.
      isSyncronizing = false;
      // Walks backward so that removing each notified listener does not shift the indices still to
      // visit, which means the newest listener is called first. A null or empty error counts as
      // success.
      for (int index = syncronizeListeners.size() - 1; index >= 0; index--) {
        ICloudServices.ISyncronizeListener listener = syncronizeListeners.get(index);
        if (StringUtil.isNullOrEmpty(error)) {
          listener.onSuccess();
        } else {
          listener.onFailure(error);
        }
        syncronizeListeners.remove(listener);
      }
    }
    Logger.debug("Finished syncronizing...  Error = " + error);
  }

  public void removeAllKeys() {
    // Removes keys one at a time through removeKey, so backupData is reset only if the backup key
    // is among the stored keys.
    Iterator<String> keys = localSnapshot.getKeys(false);
    while (keys.hasNext()) {
      String key = keys.next();
      this.removeKey(key);
    }
  }

  /// <summary>
  ///  Removes the value associated with the key.
  /// </summary>
  /// <param name="key">Key to be removed.</param>
  public void removeKey(String key) {
    // The backup key clears the separate backupData field and is also removed from the local copy.
    if (key.equals("ESSENTIAL_KIT_CLOUD_SERVICES_OTHER_SNAPSHOTS_BACKUP")) {
      this.backupData = null;
    }
    this.localSnapshot.remove(key);
  }

  public void setBool(String key, boolean value) {
    // Setters write only to the local copy; nothing reaches the cloud until closeSnapshot commits
    // it.
    localSnapshot.setValue(key, value);
  }

  public void setByteArray(String key, BytesWrapper value) {
    // Stored as the prefix followed by Base64 text, so bytes {1, 2} become BASE64AQI= with the
    // trailing newline that Base64.DEFAULT adds.
    String base64str = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
    localSnapshot.setValue(key, BASE_64_PREFIX + base64str);
  }

  public void setDouble(String key, double value) {
    localSnapshot.setValue(key, Double.valueOf(value));
  }

  /// <summary>
  /// Set the external data changed listener.
  /// </summary>
  public void setExternalDataChangedListener(ICloudServices.IExternalDataChangedListener externalDataChangedListener) {
    this.externalDataChangedListener = externalDataChangedListener;
  }

  public void setLong(String key, long value) {
    localSnapshot.setValue(key, Long.valueOf(value));
  }

  public void setString(String key, String value) {
    localSnapshot.setValue(key, value);
  }

  public void setUserChangedListener(ICloudServices.IOnUserChangedListener userChangedListener) {
    this.userChangedListener = userChangedListener;
  }
}
