/*
 * Drives CloudServices as a host would, under Robolectric: it builds an Activity, picks a
 * signed-in player and registers listeners that print changes. It then synchronizes, writes one
 * value of each supported type, synchronizes again and prints the snapshot. Each synchronize step
 * idles the main looper so that callbacks queued there run before the next step starts.
 */
package com.priterex.essentialkit.cloudservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.PlayGames;
import com.priterex.essentialkit.utilities.common.BytesWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the host's part: starts CloudServices with the game's Activity and synchronizes twice.
 * Not a test; run it with: mvn -q test -Dtest=CloudServicesExample
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesExample {
  @Test
  public void run() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Play Games clients read this player when they are obtained, and null would make sign-in and
    // the player lookup fail.
    PlayGames.setSignedInPlayer("example-player");

    CloudServices services = new CloudServices(activity);
    services.setUserChangedListener(playerId -> System.out.println("User changed : " + playerId));
    services.setExternalDataChangedListener((reason, keys) ->
      System.out.println("External data changed : " + reason + " " + Arrays.toString(keys)));

    synchronize(services, "First");
    // Each typed setter is called once between the two synchronizations, and the byte array goes
    // in through BytesWrapper.
    services.setBool("sound", true);
    services.setLong("coins", 120);
    services.setDouble("progress", 0.75);
    services.setString("name", "Ada");
    services.setByteArray("state", new BytesWrapper(new byte[] {1, 2, 3}));
    synchronize(services, "Second");

    System.out.println("Snapshot : " + services.getSnapshot());
  }

  private static void synchronize(CloudServices services, String name) {
    services.synchronize(new ICloudServices.ISyncronizeListener() {
      @Override
      public void onFailure(String error) {
        System.out.println(name + " synchronize failed : " + error);
      }

      @Override
      public void onSuccess() {
        System.out.println(name + " synchronize succeeded");
      }
    });
    // Runs everything queued on the main looper so that callbacks posted there print before this
    // helper returns.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
