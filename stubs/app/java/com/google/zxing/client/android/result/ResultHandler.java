/*
 * Stand-in for the zxing Android client's ResultHandler (the client app is not published to any
 * registry): the abstract base of DefaultResultHandler, with only the members it uses.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public abstract class ResultHandler {

    private final Activity activity;
    private final ParsedResult result;
    private final Result rawResult;

    public ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        this.activity = activity;
        this.result = result;
        this.rawResult = rawResult;
    }

    public ParsedResult getResult() {
        return result;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract int getButtonCount();

    public abstract int getButtonText(int index);

    public abstract void handleButtonPress(int index);

    public abstract int getDisplayTitle();
}
