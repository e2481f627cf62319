/*
 * Sets up the process-wide state in LightAppState when the app starts: the application itself as
 * app and context, a handler on the main thread, and a handler on a background thread named
 * "work". Screens later call doInit to start TelinkLightService. getConnectDevice reads the
 * service's static instance, so it returns null before that service has been created.
 */
package com.braralor.meshlamp.application;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.TelinkApplication;
import com.telink.bluetooth.light.DeviceInfo;

import unnamed.LightAppState;
import unnamed.MeshPrefs;
import unnamed.MeshUtils;

/**
 * The application: the event bus of the mesh, and the shared state every screen reads.
 */
public class MeshLampApplication extends TelinkApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        LightAppState.app = this;
        LightAppState.appContext = this;
        // Posts to mainHandler run on the UI thread; posts to workHandler run in order on the one
        // worker thread started below.
        LightAppState.mainHandler = new Handler(Looper.getMainLooper());
        HandlerThread worker = new HandlerThread("work");
        worker.start();
        LightAppState.workHandler = new Handler(worker.getLooper());
        // Both objects are built with the application as context and their references are dropped,
        // so whatever they keep lives in their own code.
        new MeshPrefs(this);
        new MeshUtils(this);
    }

    /** Starts the light service; TelinkLightService.Instance() returns it once it is created. */
    public void doInit() {
        startService(new Intent(this, TelinkLightService.class));
    }

    /** The lamp the app is logged in through, or null. */
    public DeviceInfo getConnectDevice() {
        TelinkLightService service = TelinkLightService.Instance();
        return service == null ? null : service.getConnectDevice();
    }
}
