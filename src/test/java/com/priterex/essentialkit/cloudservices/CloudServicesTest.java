package com.priterex.essentialkit.cloudservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.priterex.essentialkit.socialauth.GoogleAuth;
import com.priterex.essentialkit.utilities.common.BytesWrapper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {
  /**
   * Holds a millisecond write time in the saved JSON; a later time written elsewhere wins on the
   * next synchronize. hasKey finds it, yet getSnapshot leaves it out.
   */
  private static final String TAG_KEY = "cpnp-snapshot-tag-key";
  /**
   * The first synchronize stores the player's other saves here as a JSON object mapping save name
   * to Base64 contents.
   */
  private static final String BACKUP_KEY = "ESSENTIAL_KIT_CLOUD_SERVICES_OTHER_SNAPSHOTS_BACKUP";

  private ActivityController<Activity> controller;
  private Activity activity;
  private SnapshotLoader loader;
  private final List<String> changes = new ArrayList<>();

  @Before
  public void setUp() {
    // The controller is kept so tests can recreate the Activity.
    controller = Robolectric.buildActivity(Activity.class).setup();
    activity = controller.get();
    // Reaches the same saved games as CloudServices, so tests plant and read saves directly.
    loader = new SnapshotLoader(activity);
  }

  @Test
  public void synchronizeStoresLocalChangesAndTellsEveryListener() throws Exception {
    CloudServices services = signedInAndSynchronized("sync-player");
    services.setString("name", "Ada");

    List<String> heard = new ArrayList<>();
    // Both calls are made before idling; each listener still gets its own success.
    services.synchronize(new Recorder(heard));
    services.synchronize(new Recorder(heard));
    idle();

    assertEquals(List.of("success", "success"), heard);
    // A player's save is named cpnp-snapshot- followed by the player id.
    assertEquals("Ada", savedGame("cpnp-snapshot-sync-player").getString("name"));

    // The host makes a new CloudServices for its recreated Activity; that one signs in again.
    CloudServices recreated = new CloudServices(controller.recreate().get());
    assertEquals("success", synchronize(recreated, true));
    assertEquals("Ada", recreated.getString("name"));
  }

  @Test
  public void synchronizeFailsWhenNobodyCanSignIn() {
    PlayGames.setSignedInPlayer(null);
    CloudServices services = new CloudServices(activity);

    List<String> heard = new ArrayList<>();
    // With UI off and on, the failures carry different messages, checked below by their endings.
    services.synchronize(new Recorder(heard), false);
    idle();
    services.synchronize(new Recorder(heard), true);
    idle();

    assertEquals(2, heard.size());
    assertTrue(heard.get(0), heard.get(0).endsWith("Not allowed to force relogin."));
    assertTrue(heard.get(1), heard.get(1).endsWith("No Google account is signed in on this device."));
    // A failed synchronize creates no save.
    assertEquals(List.of(), loadSnapshots(new String[0]));
  }

  @Test
  public void keyValueStoreKeepsEachKindLocally() throws Exception {
    CloudServices services = signedInAndSynchronized("kv-player");
    services.setBool("bool", true);
    services.setLong("long", 42L);
    services.setDouble("double", 2.5);
    services.setString("string", "text");
    services.setByteArray("bytes", new BytesWrapper(new byte[] {1, 2, 3}));
    assertEquals("success", synchronize(services, true));

    assertTrue(services.getBool("bool"));
    assertEquals(42L, services.getLong("long"));
    assertEquals(2.5, services.getDouble("double"), 0);
    assertEquals("text", services.getString("string"));
    assertArrayEquals(new byte[] {1, 2, 3}, services.getByteArray("bytes").getBytes());
    // A new instance reads the value without synchronizing, so values outlive the instance that
    // set them.
    assertEquals("text", new CloudServices(activity).getString("string"));

    JSONObject snapshot = new JSONObject(services.getSnapshot());
    // Five values were set; the tag key is not counted although hasKey finds it.
    assertEquals(5, snapshot.length());
    assertTrue(services.hasKey(TAG_KEY));

    services.removeKey("string");
    assertFalse(services.hasKey("string"));
    assertNull(services.getString("string"));
    services.removeAllKeys();
    assertEquals("{}", services.getSnapshot());
    // removeAllKeys empties the values but keeps the tag key.
    assertTrue(services.hasKey(TAG_KEY));
  }

  @Test
  public void anotherWritersTagReplacesLocalCopyOnNextSynchronize() throws Exception {
    CloudServices services = signedInAndSynchronized("ext-player");
    services.setString("level", "1");
    services.setString("coins", "10");
    assertEquals("success", synchronize(services, true));

    String name = "cpnp-snapshot-ext-player";
    // A tag one second ahead of now makes this copy newer than the local one.
    JSONObject other = savedGame(name).put("level", "2").put(TAG_KEY, System.currentTimeMillis() + 1000);
    commit(open(name, false), 1, other.toString());
    assertEquals("success", synchronize(services, true));

    // Only changed keys are reported: level went from 1 to 2, while coins stayed 10.
    assertEquals(List.of("ServerSync [level]"), changes);
    assertEquals("2", services.getString("level"));
  }

  @Test
  public void secondPlayerSignInSwitchesToThatPlayersSave() throws Exception {
    CloudServices services = signedInAndSynchronized("first-player");
    services.setString("owner", "first");
    services.setString("firstOnly", "yes");
    assertEquals("success", synchronize(services, true));

    PlayGames.setSignedInPlayer("second-player");
    commit(open("cpnp-snapshot-second-player", true), 1, "{\"owner\":\"second\"}");
    // The same Activity gives the same GoogleAuth instance as before, so this sign-in reaches the
    // user-changed listener.
    GoogleAuth.getInstance(activity).Authenticate();
    idle();
    assertEquals(List.of("user second-player"), changes);

    changes.clear();
    assertEquals("success", synchronize(services, true));
    // Keys of the new save are reported; firstOnly vanishes without being listed.
    assertEquals(List.of("UserChange [owner]"), changes);
    assertEquals("second", services.getString("owner"));
    assertFalse(services.hasKey("firstOnly"));
  }

  @Test
  public void firstSynchronizeBacksUpThePlayersOtherSaves() throws Exception {
    PlayGames.setSignedInPlayer("backup-player");
    // The contents are plain text, not JSON; the backup keeps the raw bytes, Base64-encoded.
    commit(open("slot-1", true), 1, "one");
    commit(open("slot-2", true), 1, "two");
    CloudServices services = new CloudServices(activity);
    assertEquals("success", synchronize(services, true));

    JSONObject backup = new JSONObject(services.getString(BACKUP_KEY));
    assertEquals(2, backup.length());
    assertEquals("one", new String(Base64.decode(backup.getString("slot-1"), Base64.DEFAULT), StandardCharsets.UTF_8));
    assertEquals("two", new String(Base64.decode(backup.getString("slot-2"), Base64.DEFAULT), StandardCharsets.UTF_8));

    services.removeKey(BACKUP_KEY);
    assertNull(services.getString(BACKUP_KEY));
  }

  @Test
  public void conflictKeepsTheSnapshotWithLongerPlayedTime() throws Exception {
    CloudServices services = signedInAndSynchronized("conflict-player");
    String name = "cpnp-snapshot-conflict-player";
    String tag = "\"" + TAG_KEY + "\":" + (System.currentTimeMillis() + 1000);
    // Played time decides, not commit order: 5000 ms beats 10 ms here, and below 9000 ms beats 100
    // ms although it was committed first.
    makeConflict(name, "{\"choice\":\"short\"," + tag + "}", 10, "{\"choice\":\"long\"," + tag + "}", 5000);
    assertEquals("success", synchronize(services, true));
    assertEquals("long", services.getString("choice"));
    // The chosen copy is also written back to the save.
    assertEquals("long", savedGame(name).getString("choice"));

    makeConflict("slot", "longer", 9000, "shorter", 100);
    // Opening through the loader alone resolves the conflict the same way.
    assertEquals("longer", read(open("slot", false)));
  }

  @Test
  public void snapshotLoaderLoadsCommitsAndDiscards() throws Exception {
    PlayGames.setSignedInPlayer("loader-player");
    commit(open("kept", true), 1, "stored");
    commit(open("ignored", true), 1, "stored");

    List<String> names = new ArrayList<>();
    // Names in the ignored list are left out of the result.
    for (SnapshotMetadata metadata : loadSnapshots(new String[] {"ignored"})) {
      names.add(metadata.getUniqueName());
    }
    assertEquals(List.of("kept"), names);

    Snapshot snapshot = open("kept", false);
    snapshot.getSnapshotContents().writeBytes("discarded".getBytes(StandardCharsets.UTF_8));
    List<String> heard = new ArrayList<>();
    loader.discardSnapshot(snapshot, new Recorder(heard));
    idle();
    assertEquals(List.of("success"), heard);
    // Discarding drops the unsaved write; the stored contents stay.
    assertEquals("stored", read(open("kept", false)));
  }

  @Test
  public void savedGamesScreenIsStartedForResultThroughConnectorFragment() {
    PlayGames.setSignedInPlayer("screen-player");
    PlayGames.getSnapshotsClient(activity).getSelectSnapshotIntent("Saved Slots", true, true, 5)
      .addOnSuccessListener(new LaunchIntentListener(new CloudServices(activity)));
    idle();

    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT", started.getAction());
    assertTrue(activity.getFragmentManager().findFragmentByTag("ConnectorFragment") != null);

    // The result arrives at the recreated Activity; the retained ConnectorFragment handles it and
    // removes itself.
    activity = controller.recreate().get();
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
    idle();
    assertNull(activity.getFragmentManager().findFragmentByTag("ConnectorFragment"));
  }

  private CloudServices signedInAndSynchronized(String playerId) {
    PlayGames.setSignedInPlayer(playerId);
    CloudServices services = new CloudServices(activity);
    services.setUserChangedListener(id -> changes.add("user " + id));
    services.setExternalDataChangedListener((reason, keys) -> changes.add(reason + " " + List.of(keys)));
    assertEquals("success", synchronize(services, true));
    // Drops the notice from this first sign-in, so changes holds only later events.
    changes.remove("user " + playerId);
    return services;
  }

  private static String synchronize(CloudServices services, boolean withUI) {
    List<String> heard = new ArrayList<>();
    services.synchronize(new Recorder(heard), withUI);
    idle();
    // Returns the first reply; throws IndexOutOfBoundsException if none arrived while idling.
    return heard.get(0);
  }

  /** Records what a synchronize or close listener hears: "success" or the error. */
  private static class Recorder implements ICloudServices.ISyncronizeListener, ICloudServices.ICloseSnapshotListener {
    private final List<String> heard;

    Recorder(List<String> heard) {
      this.heard = heard;
    }

    @Override
    public void onFailure(String error) {
      heard.add(error);
    }

    @Override
    public void onSuccess() {
      heard.add("success");
    }
  }

  /**
   * Both handles are opened before either commit, so the second commit conflicts with the first.
   */
  private void makeConflict(String name, String stored, long storedTime, String conflicting, long conflictingTime) {
    Snapshot first = open(name, true);
    Snapshot second = open(name, true);
    commit(first, storedTime, stored);
    commit(second, conflictingTime, conflicting);
  }

  /**
   * Returns null if the open did not finish while idling; a failure fails the test.
   */
  private Snapshot open(String name, boolean create) {
    Snapshot[] opened = new Snapshot[1];
    loader.openSnapshot(name, create, 1, new ICloudServices.IOpenSnapshotListener() {
      @Override
      public void onFailure(String error) {
        throw new AssertionError(error);
      }

      @Override
      public void onSuccess(Snapshot snapshot) {
        opened[0] = snapshot;
      }
    });
    idle();
    return opened[0];
  }

  private void commit(Snapshot snapshot, long playedTime, String contents) {
    List<String> heard = new ArrayList<>();
    loader.commitSnapshot(snapshot, new SnapshotMetadataChange.Builder().setPlayedTimeMillis(playedTime).build(),
      contents.getBytes(StandardCharsets.UTF_8), new Recorder(heard));
    idle();
    assertEquals(List.of("success"), heard);
  }

  private List<SnapshotMetadata> loadSnapshots(String[] ignored) {
    List<SnapshotMetadata> loaded = new ArrayList<>();
    loader.loadSnapshots(ignored, new ICloudServices.ILoadSnapshotsListener() {
      @Override
      public void onFailure(String error) {
        throw new AssertionError(error);
      }

      @Override
      public void onSuccess(List<SnapshotMetadata> metadata) {
        loaded.addAll(metadata);
      }
    });
    idle();
    return loaded;
  }

  /**
   * Throws JSONException for saves that are not JSON, such as the slot saves.
   */
  private JSONObject savedGame(String name) throws Exception {
    return new JSONObject(read(open(name, false)));
  }

  private static String read(Snapshot snapshot) throws Exception {
    return new String(snapshot.getSnapshotContents().readFully(), StandardCharsets.UTF_8);
  }

  /**
   * Callbacks wait on the main looper; nothing is heard until this runs them.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
