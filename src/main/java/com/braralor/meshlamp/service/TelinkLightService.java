/*
 * Runs as a LightService and keeps a static reference to itself for the rest of the app. Every
 * status change, notification and scan result from the mesh layer is wrapped in the app's own
 * event type and passed to the application's dispatch method, with this service as the source.
 * Service creation and destruction are announced the same way, using the PREFIX-based connected
 * and disconnected names.
 */
package com.braralor.meshlamp.service;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightService;
import com.telink.bluetooth.light.NotificationInfo;

import unnamed.DeviceEvent;
import unnamed.DeviceInfoRecord;
import unnamed.MeshBinderHolder;
import unnamed.NotificationEvent;

/**
 * The app's light service: it turns what the mesh reports into the app's events on the
 * application's event bus.
 */
public class TelinkLightService extends LightService {
    /**
     * Set in onCreate and cleared in onDestroy, so callers must handle null before creation and
     * after teardown.
     */
    private static TelinkLightService instance;

    /** The running service, or null until it has been created. */
    public static TelinkLightService Instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the connected event is sent, so listeners reacting to that event already
        // find the service through Instance().
        instance = this;
        app().dispatch(MeshBinderHolder.create(this, PREFIX + "EVENT_SERVICE_CONNECTED", null));
    }

    @Override
    public void onDestroy() {
        // Cleared before the disconnected event, so listeners see no instance while handling it.
        instance = null;
        app().dispatch(MeshBinderHolder.create(this, PREFIX + "EVENT_SERVICE_DISCONNECTED", null));
        super.onDestroy();
    }

    private MeshLampApplication app() {
        return (MeshLampApplication) getApplication();
    }

    @Override
    protected void onStatusChanged(DeviceInfo info) {
        app().dispatch(new DeviceEvent(this, DeviceEvent.STATUS_CHANGED, info));
    }

    @Override
    protected void onNotify(String type, NotificationInfo info) {
        app().dispatch(new NotificationEvent(this, type, info));
    }

    @Override
    protected void onLeScan(String type, DeviceInfo info) {
        app().dispatch(new DeviceInfoRecord(this, type, info));
    }
}
