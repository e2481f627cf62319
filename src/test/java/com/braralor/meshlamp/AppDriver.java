/*
 * Plays Android's part around the app under Robolectric. The constructor clears the LightAppState
 * and VirtualMesh statics; network fills the database and the virtual mesh; launch and mainPage
 * start the app; start, follow and returnTo move between activities and keep their controllers.
 * idle advances the main looper in 100 ms steps and creates any TelinkLightService the app asked
 * for, and close tears everything down.
 */
package com.braralor.meshlamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.LightAppState;
import unnamed.MeshDbManager;

/**
 * Plays Android's part for the tests: starts the services the app asks for, runs the main
 * looper and opens the activities the app starts.
 */
public class AppDriver {
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    public AppDriver() {
        VirtualMesh.clear();
        // These statics survive between tests in one process, so without this reset a test would
        // see the previous test's networks, lamps and ready flag.
        LightAppState.instance = null;
        LightAppState.lightStates = null;
        LightAppState.groupStates = null;
        LightAppState.meshes = null;
        LightAppState.databaseHelper = null;
        LightAppState.isReady = false;
        LightAppState.activities.clear();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the app from the manifest's launcher intent with location granted. */
    public LauncherActivity launch() {
        // Permissions are granted before the activity is built, so its first checks already see
        // them.
        grantLocation();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        LauncherActivity launcher = start(LauncherActivity.class, intent);
        idle(1100);
        return launcher;
    }

    /** Adds a network as the network list does, with lamps that already carry its name. */
    public VirtualLamp[] network(String name, int... lampTypes) {
        // The shown name and the account are both the given name, and each lamp below gets the
        // same mesh name and password, so the lamps match the stored network.
        MeshDbManager.getInstance().addMesh(name, name, "2846", "");
        // addDevice writes into whichever table is set, so this points it at the new network's
        // device table first.
        LightAppState.getLightInfoHelper().setTableName(MeshDbManager.getInstance().getDeviceTableName(name));
        VirtualLamp[] lamps = new VirtualLamp[lampTypes.length];
        for (int i = 0; i < lampTypes.length; i++) {
            lamps[i] = VirtualMesh.add(lampTypes[i]);
            lamps[i].meshName = name;
            lamps[i].password = "2846";
            // Lamp i gets mesh address i + 1 and a row with that address, with its type also
            // stored as the version text and firmware "1.40".
            lamps[i].meshAddress = i + 1;
            LightAppState.getLightInfoHelper().addDevice("lamp-" + (i + 1), Integer.toString(i + 1), "", "", 0, 0, 0,
                    0, 0, Integer.toString(lampTypes[i]), "", lampTypes[i], "1.40", "", "", "", "");
        }
        return lamps;
    }

    /** The main page after a start with the saved networks, logged in and refreshed. */
    public MainActivity mainPage() {
        MainActivity main = follow(launch(), MainActivity.class);
        idle(500);
        return main;
    }

    /** Creates the services that the app has started since the last call. */
    public void startServices() {
        Intent intent;
        // Every queued service intent is consumed, but only a TelinkLightService is created, and
        // only while none exists, so a repeated start request does not build a second one.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (TelinkLightService.class.getName().equals(intent.getComponent().getClassName())
                    && TelinkLightService.Instance() == null) {
                // Creates the service, then calls startCommand with flags 0 and start id 1.
                services.add(Robolectric.buildService(TelinkLightService.class, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Runs the main looper for the given time, starting services on the way. */
    public void idle(long ms) {
        startServices();
        // Time moves in whole 100 ms steps, so idle(150) advances 200 ms and idle(0) none;
        // services are created after each step.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
        }
        // Runs whatever is already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As idle, in real time, for work that the app's background worker does. */
    public void idleReal(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            // The real sleep gives the background thread time to work, and idle(50) then moves the
            // looper clock one 100 ms step.
            Thread.sleep(50);
            idle(50);
        }
    }

    /** As idleReal, until the check holds or ten seconds pass. */
    public void idleUntil(BooleanSupplier check) throws InterruptedException {
        // Counts 50 per round, so the limit is 200 rounds of idleReal(50). When they run out it
        // returns without failing, and the test must assert the result.
        for (long t = 0; t < 10000 && !check.getAsBoolean(); t += 50) {
            idleReal(50);
        }
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the activity and makes it visible; the controller is
        // kept for returnTo and close.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        startServices();
        return controller.get();
    }

    /** Opens the activity that the given one started last, which must be of the given type. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Consumes the next started intent and fails, naming that intent, when it is missing or of
        // another class.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return start(type, next);
    }

    /** Stops a started activity and brings it back, as when a page opened over it closes. */
    public void returnTo(Activity activity) {
        for (ActivityController<?> controller : activities) {
            // Activities are matched by identity, and pause through resume mimics coming back to a
            // page.
            if (controller.get() == activity) controller.pause().stop().restart().start().resume();
        }
        idle(0);
    }

    /** A short touch on a view, as a finger's tap, then the looper's work. */
    public void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and the point (1, 1) in the view's coordinates, so the view
        // receives a tap with no hold.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    /** The item view at a position of a list, after a layout pass. */
    public View itemAt(RecyclerView list, int position) {
        // The width is exactly 1080 and the height at most 10000, so only positions laid out
        // within that height have a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public String lastToast() {
        // Runs pending main-looper work first, so a toast posted there is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public void close() {
        for (ActivityController<?> controller : activities) {
            // Skips activities already destroyed; the rest are paused and stopped before being
            // destroyed, in lifecycle order.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) controller.destroy();
        // Runs the work posted during teardown before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
