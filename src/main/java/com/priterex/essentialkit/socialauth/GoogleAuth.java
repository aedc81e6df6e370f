package com.priterex.essentialkit.socialauth;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.priterex.essentialkit.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in to Google Play Games Services; one for the current Activity.
 */
public class GoogleAuth {
  private static GoogleAuth instance;

  private final Context context;
  private final List<IAuthenticationListener> listeners = new ArrayList<>();
  private Player player;

  private GoogleAuth(Context context) {
    this.context = context;
  }

  /**
   * A different Context gets a fresh instance, dropping the old listeners and player; callers
   * holding the old instance keep using it.
   */
  public static synchronized GoogleAuth getInstance(Context context) {
    if (instance == null || instance.context != context) {
      instance = new GoogleAuth(context);
    }
    return instance;
  }

  /**
   * Duplicates are kept, so a listener added twice hears each result twice.
   */
  public void AddListener(IAuthenticationListener listener) {
    listeners.add(listener);
  }

  public boolean isSignedIn() {
    return player != null;
  }

  public String getPlayerId() {
    return player != null ? player.getPlayerId() : null;
  }

  public void Authenticate() {
    // The context must be an Activity, or this cast throws ClassCastException.
    Activity activity = (Activity) context;
    PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(signInTask -> {
      if (!signInTask.isSuccessful()) {
        onSigninFailed(signInTask.getException().getMessage());
      } else if (!signInTask.getResult().isAuthenticated()) {
        onSigninFailed("User is not authenticated.");
      } else {
        PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(playerTask -> {
          if (playerTask.isSuccessful()) {
            // Set before the listeners run, so isSignedIn and getPlayerId already answer inside
            // onSigninSuccessful.
            player = playerTask.getResult();
            Logger.debug("Signed in as " + player.getPlayerId());
            for (IAuthenticationListener listener : listeners) {
              listener.onSigninSuccessful(player);
            }
          } else {
            onSigninFailed(playerTask.getException().getMessage());
          }
        });
      }
    });
  }

  /**
   * A failure leaves player as it was, so an earlier sign-in is still reported.
   */
  private void onSigninFailed(String error) {
    Logger.error("Sign-in failed : " + error);
    for (IAuthenticationListener listener : listeners) {
      listener.onSigninFailed(error);
    }
  }
}
