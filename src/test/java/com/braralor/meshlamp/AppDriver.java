package com.braralor.meshlamp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.bluetooth.light.VirtualMesh;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.LightAppState;

/**
 * Plays Android's part for the tests: starts the services the app asks for, runs the main
 * looper and opens the activities the app starts.
 */
public class AppDriver {
    private final List<ServiceController<?>> services = new ArrayList<>();
    private final List<ActivityController<?>> activities = new ArrayList<>();

    public AppDriver() {
        VirtualMesh.clear();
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

    /** Creates the services that the app has started since the last call. */
    public void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (TelinkLightService.class.getName().equals(intent.getComponent().getClassName())
                    && TelinkLightService.Instance() == null) {
                services.add(Robolectric.buildService(TelinkLightService.class, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Runs the main looper for the given time, starting services on the way. */
    public void idle(long ms) {
        startServices();
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            startServices();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        startServices();
        return controller.get();
    }

    /** Opens the activity that the given one started last, which must be of the given type. */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return start(type, next);
    }

    /** The item view at a position of a list, after a layout pass. */
    public View itemAt(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    public void close() {
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
