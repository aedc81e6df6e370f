// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
  private static String signedInPlayerId;

  private PlayGames() {}

  /** Stand-in only: chooses the account signed in on this device, or none with null. */
  public static void setSignedInPlayer(String playerId) {
    signedInPlayerId = playerId;
  }

  public static GamesSignInClient getGamesSignInClient(Activity activity) {
    return new GamesSignInClient(signedInPlayerId);
  }

  public static PlayersClient getPlayersClient(Activity activity) {
    return new PlayersClient(signedInPlayerId);
  }

  public static SnapshotsClient getSnapshotsClient(Activity activity) {
    return new SnapshotsClient(signedInPlayerId);
  }
}
