// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
// Saved games are kept in memory for the process, apart for each player; a commit from a snapshot opened
// before a later commit of the same name is kept as a conflict that the next open answers.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SnapshotsClient {
  private static final Map<String, Map<String, SavedGame>> savedGamesByPlayer = new HashMap<>();
  private static final Map<Snapshot, Integer> openedAtVersion = new WeakHashMap<>();
  private static int conflictCount;

  private final String playerId;

  SnapshotsClient(String playerId) {
    this.playerId = playerId;
  }

  /**
   * The conflictPolicy argument is ignored here, so a stored conflict is always handed back as
   * under the real manual policy, whereas the real client resolves conflicts itself under its
   * automatic policies.
   */
  public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
    SavedGame game = savedGames().get(fileName);
    if (game == null) {
      if (!createIfNotFound) {
        return Tasks.forException(new IllegalStateException("Snapshot not found: " + fileName));
      }
      game = new SavedGame(new SnapshotMetadata(fileName, 0), new byte[0]);
      savedGames().put(fileName, game);
    }
    Snapshot snapshot = openCopy(game, game.metadata, game.data);
    if (game.conflict == null) {
      return Tasks.forResult(new DataOrConflict<>(snapshot, null));
    }
    Snapshot conflicting = openCopy(game, game.conflict.metadata, game.conflict.data);
    return Tasks.forResult(new DataOrConflict<>(null, new SnapshotConflict(game.conflictId, snapshot, conflicting,
      new SnapshotContents(game.data))));
  }

  /**
   * Only the played time is taken from metadataChange here; the real client also applies its
   * description, progress value and cover image.
   */
  public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
    Integer version = openedAtVersion.remove(snapshot);
    if (version == null) {
      return Tasks.forException(new IllegalStateException("Snapshot is already closed."));
    }
    String name = snapshot.getMetadata().getUniqueName();
    Long playedTime = metadataChange.getPlayedTimeMillis();
    SnapshotMetadata metadata = new SnapshotMetadata(name,
      playedTime != null ? playedTime : snapshot.getMetadata().getPlayedTime());
    SavedGame committed = new SavedGame(metadata, readContents(snapshot));
    SavedGame game = savedGames().get(name);
    if (version == game.version) {
      game.store(committed);
    } else {
      game.conflict = committed;
      game.conflictId = name + "-conflict-" + (++conflictCount);
    }
    return Tasks.forResult(metadata);
  }

  public Task<Void> discardAndClose(Snapshot snapshot) {
    openedAtVersion.remove(snapshot);
    return Tasks.forResult(null);
  }

  /**
   * The forceReload flag is ignored here; the real client uses it to bypass its local cache.
   */
  public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
    List<SnapshotMetadata> metadata = new ArrayList<>();
    for (SavedGame game : savedGames().values()) {
      metadata.add(game.metadata);
    }
    return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(metadata)));
  }

  public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
    SavedGame game = savedGames().get(snapshot.getMetadata().getUniqueName());
    if (game == null || !conflictId.equals(game.conflictId)) {
      return Tasks.forException(new IllegalStateException("No such conflict: " + conflictId));
    }
    game.store(new SavedGame(snapshot.getMetadata(), readContents(snapshot)));
    openedAtVersion.put(snapshot, game.version);
    return Tasks.forResult(new DataOrConflict<>(snapshot, null));
  }

  /**
   * The allowAddButton, allowDelete and maxSnapshots arguments are ignored here, unlike the real
   * client, whose selection screen obeys them.
   */
  public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
    return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT").putExtra("title", title));
  }

  private Map<String, SavedGame> savedGames() {
    return savedGamesByPlayer.computeIfAbsent(playerId, id -> new LinkedHashMap<>());
  }

  private static Snapshot openCopy(SavedGame game, SnapshotMetadata metadata, byte[] data) {
    Snapshot snapshot = new Snapshot(metadata, new SnapshotContents(data));
    openedAtVersion.put(snapshot, game.version);
    return snapshot;
  }

  private static byte[] readContents(Snapshot snapshot) {
    try {
      return snapshot.getSnapshotContents().readFully();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private static class SavedGame {
    SnapshotMetadata metadata;
    byte[] data;
    int version;
    SavedGame conflict;
    String conflictId;

    SavedGame(SnapshotMetadata metadata, byte[] data) {
      this.metadata = metadata;
      this.data = data;
    }

    void store(SavedGame other) {
      metadata = other.metadata;
      data = other.data;
      version++;
      conflict = null;
      conflictId = null;
    }
  }

  public static class DataOrConflict<T> {
    private final T data;
    private final SnapshotConflict conflict;

    DataOrConflict(T data, SnapshotConflict conflict) {
      this.data = data;
      this.conflict = conflict;
    }

    public boolean isConflict() {
      return conflict != null;
    }

    public T getData() {
      return data;
    }

    public SnapshotConflict getConflict() {
      return conflict;
    }
  }

  public static class SnapshotConflict {
    private final String conflictId;
    private final Snapshot snapshot;
    private final Snapshot conflictingSnapshot;
    private final SnapshotContents resolutionSnapshotContents;

    SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot, SnapshotContents resolutionSnapshotContents) {
      this.conflictId = conflictId;
      this.snapshot = snapshot;
      this.conflictingSnapshot = conflictingSnapshot;
      this.resolutionSnapshotContents = resolutionSnapshotContents;
    }

    public String getConflictId() {
      return conflictId;
    }

    public Snapshot getSnapshot() {
      return snapshot;
    }

    public Snapshot getConflictingSnapshot() {
      return conflictingSnapshot;
    }

    public SnapshotContents getResolutionSnapshotContents() {
      return resolutionSnapshotContents;
    }
  }
}
