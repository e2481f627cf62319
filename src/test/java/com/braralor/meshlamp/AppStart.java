/*
 * Drives a first launch of the app under Robolectric and reaches the main page. The launcher is
 * started from the package's launch intent and the "Home" network is confirmed in its dialog. The
 * test then prints the main page's class, the current network's showName, whether the service
 * reports a login, and each virtual lamp's MAC, device type and network name. It asserts nothing,
 * so its printed lines are its only result.
 */
package com.braralor.meshlamp;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.ws.mesh.custom.kewazi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LightAppState;

/**
 * The app's start (README): a new install started from the manifest's launcher intent, the first
 * network "Home" created in the launcher's dialog, and the main page reached. The virtual lamps
 * come from the setting meshlamp.virtual.lamps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppDriver driver = new AppDriver();
        driver.grantLocation();
        // Taking the intent from the package manager starts whichever activity the manifest marks
        // as launcher, instead of naming the class directly.
        Intent intent = driver.app().getPackageManager().getLaunchIntentForPackage(driver.app().getPackageName());
        LauncherActivity launcher = driver.start(LauncherActivity.class, intent);
        // Idling 1.1 s lets the launcher show its dialog before the latest dialog is read.
        driver.idle(1100);
        // The latest dialog is taken to be the new-network dialog, so another dialog shown later
        // would break the two lookups below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText("Home");
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        // follow returns the MainActivity that the launcher started after the dialog was
        // confirmed.
        MainActivity main = driver.follow(launcher, MainActivity.class);
        driver.idle(2100);
        System.out.println("Main page: " + main.getClass().getSimpleName() + ", network "
                + LightAppState.getInstance().getMesh().showName + ", logged in: " + TelinkLightService.Instance().isLogin());
        // The lamp type is printed in hex, in the same form the tests use when they pass lamp
        // types to the driver.
        for (VirtualLamp lamp : VirtualMesh.lamps()) {
            System.out.println("Virtual lamp " + lamp.mac + " type " + Integer.toHexString(lamp.deviceType)
                    + " in network " + lamp.meshName);
        }
        driver.close();
    }
}
