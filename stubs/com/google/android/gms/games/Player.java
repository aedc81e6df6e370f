// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

public class Player {
  private final String playerId;

  Player(String playerId) {
    this.playerId = playerId;
  }

  public String getPlayerId() {
    return playerId;
  }
}
