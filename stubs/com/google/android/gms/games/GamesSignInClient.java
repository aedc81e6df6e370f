// Stand-in for Google Play Games Services v2, which no registry here serves: only the members that the project calls.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
  private final String playerId;

  GamesSignInClient(String playerId) {
    this.playerId = playerId;
  }

  public Task<AuthenticationResult> signIn() {
    if (playerId == null) {
      return Tasks.forException(new IllegalStateException("No Google account is signed in on this device."));
    }
    return Tasks.forResult(new AuthenticationResult(true));
  }
}
