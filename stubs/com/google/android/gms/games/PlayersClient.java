// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
  private final String playerId;

  PlayersClient(String playerId) {
    this.playerId = playerId;
  }

  public Task<Player> getCurrentPlayer() {
    if (playerId == null) {
      return Tasks.forException(new IllegalStateException("Not signed in."));
    }
    return Tasks.forResult(new Player(playerId));
  }
}
