/*
 * Drives a cold start through the screens: SplashActivity finishes itself and hands over to
 * WelcomeActivity, whose enter button opens LoginActivity, and signing in with the parent's phone
 * field and password must start MainActivity. Each next screen is taken with follow() after the
 * step before it.
 */
package com.gc.gamemonitor.parent.jobs;

import android.app.Activity;

import com.gc.gamemonitor.parent.AppHarness;
import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.SplashActivity;
import com.gc.gamemonitor.parent.ui.activities.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppHarness {

    @Test
    public void launcherOpensWelcomeThenLoginThenHome() {
        Activity splash = launch(SplashActivity.class);
        assertTrue(splash.isFinishing());
        Activity welcome = follow();
        assertEquals(WelcomeActivity.class, welcome.getClass());
        click(welcome, R.id.tv_into_app);
        Activity login = follow();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_phone_num, "parent");
        type(login, R.id.et_password_or_pin, "parent2024");
        click(login, R.id.tv_login);
        // Compared by class name, since waitForStart reports the started activity that way.
        assertEquals(MainActivity.class.getName(), waitForStart());
    }
}
