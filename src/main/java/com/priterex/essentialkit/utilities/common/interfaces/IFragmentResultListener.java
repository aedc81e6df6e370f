/*
 * Callback that receives a fragment's result code, returned intent and success flag.
 */
package com.priterex.essentialkit.utilities.common.interfaces;

import android.content.Intent;

public interface IFragmentResultListener {
  void onResult(int resultCode, Intent data, boolean isSuccess);
}
