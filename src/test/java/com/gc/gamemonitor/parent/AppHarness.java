package com.gc.gamemonitor.parent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.engine.LoginManager;
import com.gc.gamemonitor.parent.ui.activities.LoginActivity;
import com.gc.gamemonitor.parent.ui.activities.MainActivity;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.utils.SpUtils;
import com.gc.gamemonitor.parent.utils.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: a fresh server stand-in, the serverUrl setting pointing at it, the
 * phone on the router's Wi-Fi, and helpers to drive screens and wait for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Every test starts on a Wi-Fi with this BSSID, unless it calls onRouterWifi itself.
     */
    public static final String ROUTER_MAC = "aa:bb:cc:dd:ee:01";

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // Written before any screen is launched, so the app's requests in this test go to this
        // test's server.
        SpUtils.setString("serverUrl", server.url());
        // Statics outlive a test in the same JVM. They are reset so each test starts logged out
        // with no tracked screens.
        LoginManager.clearLoginInfo();
        BaseActivity.stackActivity.clear();
        BaseActivity.topActivity = null;
        // An earlier test may have left the toast guard closed.
        allowNextToast();
        // a fresh app process: FileProvider keeps the roots of the first test's app folders
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear();
        onRouterWifi(ROUTER_MAC);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Puts the phone on a Wi-Fi whose access point has this BSSID (null: no Wi-Fi). */
    protected void onRouterWifi(String bssid) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Zero when there is no Wi-Fi, and a nonzero gateway address otherwise.
        dhcp.serverAddress = bssid == null ? 0 : 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume. idle then runs whatever those
        // steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Opens the screen the app last started (from any activity), as the system would. */
    protected Activity follow() {
        // getNextStartedActivity consumes the intent, so each call opens the next screen in order.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no screen was started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the screen that caller last started for a result, with caller as its calling activity
     * (as the system does); returnResult hands its result back.
     */
    protected Activity followForResult(Activity caller) {
        ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        if (next == null) {
            throw new AssertionError("no screen was started for a result");
        }
        // The same start is also recorded on the application. It is consumed here so that follow()
        // and nextStarted() do not see this screen again.
        shadowOf(app).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next.intent);
            // Set before setup, so the screen already sees its caller in onCreate.
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
            controller.setup();
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a screen that finished to the caller's onActivityResult. */
    protected void returnResult(Activity caller, Activity finished) {
        // A screen that has not called finish has no final result to hand back.
        if (!finished.isFinishing()) {
            throw new AssertionError("the screen did not finish");
        }
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /** The class name of the screen the app last started, without opening it (null: none). */
    protected String nextStarted() {
        // Only peeks, so a later follow() still opens this screen.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, e.g. past ToastUtils' two-second guard. */
    protected void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Idles the main looper until the condition holds (server answers arrive on OkHttp threads). */
    protected void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 20000);
    }

    /** waitFor with its own bound, for answers slower than the server's (e.g. an outside SDK). */
    protected void waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                idle();
                // The condition is checked after each idle, and the deadline only after that. A
                // condition that holds at the deadline still passes.
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // A real sleep gives the network threads time to post their answers to the main
                // looper.
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Rethrown as it is, so assertions inside the condition and the timeout are not
            // wrapped.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through LoginActivity as the seeded parent and opens the home screen it starts. */
    protected MainActivity loginAsParent() {
        return login("parent", "parent2024");
    }

    protected MainActivity login(String username, String password) {
        submitLogin(username, password);
        return (MainActivity) follow();
    }

    /** Logs in through LoginActivity until it starts the home screen, without opening that screen. */
    protected void submitLogin(String username, String password) {
        Activity login = launch(LoginActivity.class);
        type(login, R.id.et_phone_num, username);
        type(login, R.id.et_password_or_pin, password);
        click(login, R.id.tv_login);
        // waitForStart only peeks, so login() can still open the started screen with follow().
        if (!MainActivity.class.getName().equals(waitForStart())) {
            throw new AssertionError("login did not open the home screen");
        }
    }

    /** Idles the main looper for this long in real time, so that answers on their way are handled. */
    protected void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        // Bounded by waitFor's 20 seconds, so a longer settle fails as a timeout.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * The phone turns while the system asks for the screen's last requested permissions; the user
     * grants them, and the answer goes to the screen made anew, which is returned.
     */
    protected Activity grantToTurnedScreen(Activity screen) {
        // Read before recreate, because the new instance has not asked for anything.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.recreate();
        idle();
        Activity turned = BaseActivity.topActivity;
        // Fails unless topActivity now holds a new instance of the same screen class.
        if (turned == screen || turned.getClass() != screen.getClass()) {
            throw new AssertionError("the screen was not made anew: " + turned);
        }
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED
        turned.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        idle();
        return turned;
    }

    /** Forgets the toasts shown so far and lets ToastUtils show the next one at once. */
    protected void clearToasts() {
        // Runs past the 2000 ms guard first, so pending toasts and guard resets are handled before
        // the flag is forced.
        idleFor(2100);
        allowNextToast();
        // Cleared last, so waitForToast sees only toasts shown from here on.
        ShadowToast.reset();
    }

    /** Ends ToastUtils' two-second guard, also when a late answer's toast has just restarted it. */
    private static void allowNextToast() {
        try {
            Field toastFlag = ToastUtils.class.getDeclaredField("isToastHide");
            toastFlag.setAccessible(true);
            toastFlag.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast shown after the last clearToasts() and returns its text. */
    protected String waitForToast() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Null right after ShadowToast.reset, until some toast is shown.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the app starts another screen and returns its class name. */
    protected String waitForStart() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nextStarted() != null;
            }
        });
        return nextStarted();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(View view) {
        // performClick returns false when the view has no click listener, which means the screen
        // ignored the click.
        if (!view.performClick()) {
            throw new AssertionError("not clickable: " + view);
        }
        idle();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Pulls a SwipeRefreshLayout down from its top as a finger does. Robolectric draws no frames,
     * so the end of the spinner's animation, where the layout calls its OnRefreshListener, is
     * reported to the layout here.
     */
    protected void pullToRefresh(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Moves down 600px in ten 60px steps over 200 ms, then lifts at y 610.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 610, 0));
        try {
            Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
            animationEnd.setAccessible(true);
            ((Animation.AnimationListener) animationEnd.get(layout)).onAnimationEnd(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Drags a view sideways by dx pixels as a finger does: touch down, move, lift. */
    protected void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
        idle();
    }

    /** Scrolls the list row by row and returns every row's texts. */
    protected List<List<String>> everyRow(ListView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A ListView has children only for rows on screen, so each row is scrolled into view
            // before it is read.
            out.add(texts(rowAt(list, i)));
        }
        return out;
    }

    protected View rowAt(ListView list, int position) {
        list.setSelection(position);
        idle();
        // Children are indexed from the first visible row, not from the start of the list.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Flings the list to its last row again and again, as a finger does, until no more rows come. */
    protected void flingToEnd(ListView list) throws InterruptedException {
        int rows = -1;
        // Stops once the row count has stayed the same for 50 passes in a row. Because rows starts
        // at -1, the first pass never counts.
        for (int still = 0; still < 50; Thread.sleep(10)) {
            still = list.getAdapter().getCount() == rows ? still + 1 : 0;
            rows = list.getAdapter().getCount();
            for (int i = 0; i < 3; i++) {
                list.setSelection(rows - 1);
                idle();
            }
        }
    }

    /** Every text shown on the screen (visible text views), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped together with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so a blank label adds no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The main screen's page (a child of its ViewPager) that holds this view id. */
    protected static View page(MainActivity main, int id) {
        // Only pages the ViewPager currently holds as children are searched. The first one that
        // contains the id wins.
        ViewGroup pager = main.findViewById(R.id.vp_pagers);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(id) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page holds the view");
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
