package charity.givo.com.givo_charity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import charity.givo.com.givo_charity.common.ChooseImageActivityNew;
import charity.givo.com.givo_charity.common.ImagecropingActivity;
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
    public static StandInServer freshServer() throws IOException {
        // 0 lets the first server take any free port.
        int port = 0;
        if (server != null) {
            port = server.port();
            // Stopped first so the same port is free to bind again.
            server.stop();
        }
        server = StandInServer.start(port);
        // Must be set before the app first touches URL; later values are not read.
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
    public static HomeActivity signIn() throws IOException {
        freshServer();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEt)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordEt)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        // Login finishes only after a successful reply, once it has opened HomeActivity.
        waitFor("sign-in", login::isFinishing);
        // Robolectric records the started intent but does not run it, so HomeActivity is built
        // here from it.
        Intent home = nextStarted(login);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs what HomeActivity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (and the fake clock) until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock limit; the looper's own clock is fake and moves only by idleFor.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each turn moves the fake clock 50 ms, so delayed posts run. The sleep gives
            // background threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last turn made due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when no background task is running: every request the app sent has been answered and its
     * reply posted to the main looper (a second request of a serial chain starts before the first ends).
     */
    public static boolean noTaskRunning() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
    }

    /**
     * Runs the main looper's due tasks one at a time, with the clock standing, until the condition
     * holds (for at most 15 s): it stops right after the task that made it hold, before any layout
     * that task asked for.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // One task at a time, so the condition is checked after each. When nothing is due, the
            // loop waits for background threads instead of moving the clock.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                continue;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every visible TextView under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view is skipped with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. The walk is depth-first, so a parent's text comes before its
        // children's.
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
            // A null convertView makes the adapter build each row afresh, so rows off screen are
            // included.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** Scrolls the list to its last row, as a person flinging to the bottom. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A downward drag from near the top of the view, as a person pulling or swiping to refresh. */
    public static void dragDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down at y 10, moves to 60 and then 400, up at 400: a 390 px drag down the middle of the
        // view.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Every event carries the same down time and event time t.
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x, step[1], 0);
            view.dispatchTouchEvent(e);
            // Returns the event to the pool once it has been dispatched.
            e.recycle();
        }
    }

    /** Pulls the list down from its top, as a person pulling to refresh. */
    public static void pull(PullToRefreshListView view) {
        // The list must sit at its top, or the drag scrolls it instead of pulling.
        view.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        dragDown(view);
        assertTrue("the pull starts a refresh", view.isRefreshing());
    }

    /** A small real PNG of one colour in the app's cache dir, as a gallery holds one. */
    public static File png(Context context, String name, int colour) throws IOException {
        // A real image that BitmapFactory can decode.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Picks the photo in the picker that toPicker starts, as a person would: the gallery, then the crop
     * screen. Hands the picker's answer back to the host and returns it.
     */
    public static Intent pickFromGallery(Activity host, Intent toPicker, File photo) {
        assertEquals(ChooseImageActivityNew.class.getName(), toPicker.getComponent().getClassName());
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseImageActivityNew picker = Robolectric.buildActivity(ChooseImageActivityNew.class, toPicker).setup().get();
        picker.findViewById(R.id.btnFromGallery).performClick();
        Intent toGallery = nextStarted(picker);
        assertEquals(Intent.ACTION_PICK, toGallery.getAction());
        // The gallery answers with the photo's file Uri as its data.
        shadowOf(picker).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent toCrop = nextStarted(picker);
        assertEquals(ImagecropingActivity.class.getName(), toCrop.getComponent().getClassName());
        ImagecropingActivity crop = Robolectric.buildActivity(ImagecropingActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.cropBtn).performClick();
        // The crop screen's result goes back to the picker by hand; Robolectric does not deliver
        // it.
        shadowOf(picker).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // Likewise, the picker's answer goes to the host.
        shadowOf(host).receiveResult(toPicker, shadowOf(picker).getResultCode(), picked);
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    /**
     * Starts the picker with its list's load held, turns it, then lets both loads run: the turned
     * screen's dialog is closed and its load cancelled, and the new screen shows more than minRows
     * rows with its dialog closed.
     */
    public static void turnWhileItsListLoads(Class<? extends Activity> picker, Intent started, int minRows) {
        List<Runnable> downloads = new ArrayList<>();
        // Background tasks are collected, not run, so the first screen's load is held while it
        // turns.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(picker, started).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        Activity turned = controller.get();
        // recreate() destroys the first instance and builds a new one, as a rotation does.
        controller.recreate();
        assertFalse("the turned screen's dialog is closed", loading.isShowing());
        // Both screens' held loads now run on the real pool.
        downloads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        ListView list = (ListView) controller.get().findViewById(R.id.listView_extra_features);
        // Waits for the rows and for every held load to end, so the cancelled load has had its
        // chance to fill its list.
        waitFor("the choices", () -> list.getChildCount() > minRows
                && downloads.stream().allMatch(download -> ((Future<?>) download).isDone()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first screen's list has no adapter, because its load never filled it.
        assertNull("the turned screen's load is cancelled",
                ((ListView) turned.findViewById(R.id.listView_extra_features)).getAdapter());
    }
}
