/*
 * Every screen extending this class is added to a shared static list on create and removed from it
 * on destroy. topActivity follows the most recently created or resumed screen. When the top screen
 * is destroyed, the last screen still in the list becomes top, or null when none remain.
 */
package com.gc.gamemonitor.parent.ui.activities.base;

import android.app.Activity;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * 所有界面的基类：记录当前最上层的界面和所有未销毁的界面
 */
public class BaseActivity extends Activity {

    public static Activity topActivity;
    public static List<Activity> stackActivity = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stackActivity.add(this);
        topActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        topActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stackActivity.remove(this);
        if (topActivity == this) {
            topActivity = stackActivity.isEmpty() ? null : stackActivity.get(stackActivity.size() - 1);
        }
    }
}
