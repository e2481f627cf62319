/*
 * Base class for the scanning screens that must react when the device's location setting is turned
 * on. A receiver for location-provider changes is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the activity. On each change it checks the
 * LocationManager and calls the subclass's onLocationEnable only while location is enabled.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Base of the scanning screens: scanning needs location, so once location is switched on the
 * screen is told through onLocationEnable().
 */
public abstract class TelinkMeshErrorDealActivity extends BaseActivity {

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Provider changes fire for switching off as well, so the check keeps only the enabled
            // case; several broadcasts while location stays on each call onLocationEnable again.
            if (manager != null && manager.isLocationEnabled()) {
                onLocationEnable();
            }
        }
    };

    public abstract void onLocationEnable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onDestroy() {
        // Must match the registration in onCreate; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }
}
