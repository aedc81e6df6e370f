package com.priterex.essentialkit.utilities.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.priterex.essentialkit.utilities.common.interfaces.IFragmentResultListener;

/**
 * Headless fragment that starts an intent for a result and hands the result to its listener.
 */
public class ConnectorFragment extends Fragment {
  private static final String TAG = "ConnectorFragment";
  private static final int REQUEST_CODE = 1;

  private Intent intent;
  private IFragmentResultListener listener;

  public static void launchIntent(Intent intent, Activity activity, IFragmentResultListener listener) {
    ConnectorFragment fragment = new ConnectorFragment();
    fragment.intent = intent;
    fragment.listener = listener;
    // Retained across Activity recreation, so intent and listener survive and the result still
    // arrives.
    fragment.setRetainInstance(true);
    activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A retained fragment is created once, so the intent is not started again after recreation.
    startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode is not checked; any result is passed on, then the fragment removes itself.
    listener.onResult(resultCode, data, resultCode == Activity.RESULT_OK);
    getFragmentManager().beginTransaction().remove(this).commit();
  }
}
