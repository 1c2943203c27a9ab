package charity.givo.com.givo_charity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import charity.givo.com.givo_charity.startup.HomeActivity;
import charity.givo.com.givo_charity.startup.Login;
import givo.standin.StandInServer;

/** Shared by the tests: the server stand-in on 127.0.0.1 and waiting for the app's background work. */
public final class AppTestSupport {

    private static StandInServer server;

    private AppTestSupport() {
    }

    /**
     * A freshly seeded server stand-in. The app reads its address once (URL's static fields), so every
     * server after the first takes the same port.
     */
    public static StandInServer freshServer() throws java.io.IOException {
        int port = 0;
        if (server != null) {
            port = server.port();
            server.stop();
        }
        server = StandInServer.start(port);
        System.setProperty("givo.base_url", server.baseUrl());
        return server;
    }

    /** The server stand-in that freshServer() or signIn() started last. */
    public static StandInServer server() {
        return server;
    }

    /** The seeded charity that signs in (stubs/server/resources/standin-seed.json). */
    public static final String EMAIL = "hello@cleanwater.example";
    public static final String PASSWORD = "CleanWater2024";

    /**
     * Signs in through the launcher as a person would, against a fresh server stand-in, and returns the
     * HomeActivity that Login opens (started, resumed and visible).
     */
    public static HomeActivity signIn() throws java.io.IOException {
        freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEt)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor("sign-in", login::isFinishing);
        Intent home = nextStarted(login);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (and the fake clock) until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every visible TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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

    /** The next activity that the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of every row of the list, as its adapter draws them. */
    public static List<String> rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Scrolls the list to its last row, as a person flinging to the bottom. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its top, as a person pulling to refresh. */
    public static void pull(PullToRefreshListView view) {
        view.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x, step[1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue("the pull starts a refresh", view.isRefreshing());
    }
}
