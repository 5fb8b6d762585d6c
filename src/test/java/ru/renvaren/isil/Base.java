package ru.renvaren.isil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

// what the tests share: the stub server, AsyncTasks run in place, a signed-in user, clicks and waits
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    static double area;

    // a free place on the earth for each test, so that no test finds another's locations or users
    static double[] place() {
        area += 1;
        return new double[]{-60 + area, area};
    }

    // a square location around lat, lng, its corners d degrees off, created as MapsActivity creates it
    static void location(String name, double lat, double lng, double d, String owner, String tip) {
        location(name, lat, lng, new double[][]{{-d, -d}, {-d, d}, {d, d}, {d, -d}}, owner, tip);
    }

    // a location with these corners, given as offsets from its centre lat, lng
    static void location(String name, double lat, double lng, double[][] corners, String owner, String tip) {
        String koord = "";
        for (double[] c : corners) {
            koord += (lat + c[0]) + "," + (lng + c[1]) + "i";
        }
        zapros_sozdanie request = new zapros_sozdanie();
        request.start(name, koord, "" + lat, "" + lng, owner, tip);
        join(request);
    }

    static Intent at(Class<?> type, double[] place) {
        return new Intent(context(), type).putExtra("X", place[0]).putExtra("Y", place[1]);
    }

    @BeforeClass
    public static void stub() throws Exception {
        StubServer.start();
    }

    @Before
    public void inPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    // a new user, registered on the stub and signed in as the app saves it
    static String signIn(String name) {
        String login = name + System.nanoTime();
        zapros_login request = new zapros_login();
        request.start(login, "pw", login + "@mail.example");
        join(request);
        context().getSharedPreferences("v", Context.MODE_PRIVATE).edit().putString("v", login).commit();
        return login;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        idle(0);
        return activity;
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context(), type));
    }

    // runs what is due on the main thread, and what the app's own threads (its requests, and the waits
    // for their answers) hand to it once they are done
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        boolean waited;
        do {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getClass().getName().startsWith("ru.renvaren.isil.")) {
                    join(thread);
                    waited = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (waited);
    }

    // the action returns while the server holds its answers to page, as on a slow network: the screen
    // doesn't wait for them; then they come
    static void slow(String page, Runnable action) {
        StubServer.hold(page);
        action.run();
        assertFalse("the main thread waited for " + page, StubServer.letGo());
        idle(0);
    }

    static void slowClick(Activity activity, int id, String page) {
        slow(page, () -> activity.findViewById(id).performClick());
    }

    // a dialog's button runs its action from the main looper
    static void slowPress(int button, String page) {
        slow(page, () -> {
            dialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    static <T extends Activity> T open(Class<T> type, Intent intent, String slowPage) {
        List<T> opened = new ArrayList<>();
        slow(slowPage, () -> opened.add(Robolectric.buildActivity(type, intent).setup().get()));
        return opened.get(0);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    // a click as a user's tap: first the view must be laid out inside the window, wide enough to tap
    static void tap(Activity activity, int id) {
        idle(50);
        View view = activity.findViewById(id);
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.isShown() && at[0] >= 0 && at[1] >= 0 && view.getWidth() >= 48 * view.getResources().getDisplayMetrics().density
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        click(activity, id);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickItem(ListView list, int position) {
        list.performItemClick(item(list, position), position, position);
        idle(0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static CharSequence dialogTitle() {
        return shadowOf(dialog()).getTitle();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    static long showingDialogs() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    // the device's GPS reports this position
    static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
