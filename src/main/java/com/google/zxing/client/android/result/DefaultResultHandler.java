/*
 * Handles a scanned result that has no specific actions. It offers one button labelled from
 * R.string.button_2, and pressing it toasts the result's display text. The title comes from
 * R.string.button_3.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.widget.Toast;

import com.gc.gamemonitor.parent.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public class DefaultResultHandler extends ResultHandler {

  public DefaultResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);
  }

  @Override
  public int getButtonCount() {
    return 1;
  }

  @Override
  public int getButtonText(int index) {
    return R.string.button_2;
  }

  @Override
  public void handleButtonPress(int index) {
    // index is ignored since getButtonCount reports a single button.
    Toast.makeText(getActivity(), getResult().getDisplayResult(), Toast.LENGTH_SHORT).show();
  }

  @Override
  public int getDisplayTitle() {
    return R.string.button_3;
  }
}
