/*
 * Drives the scan screen against virtual lamps and checks what provisioning leaves behind. It
 * checks the lamps' new network name and password, their distinct addresses, the stored light
 * records and the on-screen count. Once the screen closes, it checks that every lamp is connected.
 * Each test builds a "Home" network through the shared driver, adds lamps to VirtualMesh, then
 * opens the scan screen from the main page with the Bluetooth adapter on. The driver is closed
 * after every test.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.ScanDeviceActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LightAppState;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Idles the main page first and switches the shadow Bluetooth adapter on before the scan
     * screen starts, so the screen already sees Bluetooth enabled when it is created.
     */
    private ScanDeviceActivity openScan(MainActivity main) {
        driver.idle(2100);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return driver.start(ScanDeviceActivity.class, new Intent(main, ScanDeviceActivity.class));
    }

    @Test
    public void scanProvisionsEveryFactoryLampToAFreeAddress() throws Exception {
        driver.network("Home");
        VirtualLamp[] found = {VirtualMesh.add(0xA101), VirtualMesh.add(0xA401), VirtualMesh.add(0xA501)};
        MainActivity main = driver.mainPage();
        ScanDeviceActivity scan = openScan(main);
        // The stored light records are polled because provisioning completes asynchronously; the
        // exact size check of 3 below then shows that no lamp was stored twice.
        driver.idleUntil(() -> LightAppState.getLightInfoHelper().loadLightInfos().size() >= 3);

        for (VirtualLamp lamp : found) {
            assertEquals("Home", lamp.meshName);
            assertEquals("2846", lamp.password);
        }
        assertNotEquals(found[0].meshAddress, found[1].meshAddress);
        assertNotEquals(found[1].meshAddress, found[2].meshAddress);
        assertEquals("3", ((TextView) scan.findViewById(R.id.add_device_success_num)).getText().toString());
        assertEquals(3, LightAppState.getLightInfoHelper().loadLightInfos().size());
        // The value a lamp was added to VirtualMesh with is what ends up as its recorded device
        // type, looked up by the address the scan assigned.
        assertEquals(0xA401, LightAppState.lightStates.get(found[1].meshAddress).deviceType);

        // After the scan screen is finished and the main page idles, every provisioned lamp must
        // be reported ON.
        scan.finish();
        driver.idle(2100);
        for (VirtualLamp lamp : found) {
            assertEquals(ConnectionStatus.ON, LightAppState.lightStates.get(lamp.meshAddress).connectionStatus);
        }
    }

    @Test
    public void twoSwitchesAtTheSwitchAddressAreBothListed() throws Exception {
        driver.network("Home");
        VirtualMesh.add(0xC001);
        VirtualMesh.add(0xC001);
        ScanDeviceActivity scan = openScan(driver.mainPage());
        TextView added = scan.findViewById(R.id.add_device_success_num);
        // Two lamps of the same type must each be counted; the wait ends as soon as the success
        // count reads 2.
        driver.idleUntil(() -> added.getText().toString().equals("2"));
        assertEquals("2", added.getText().toString());
    }

    @Test
    public void aScanThatFindsNothingAsksToContinueAndNoClosesTheScreen() throws Exception {
        driver.network("Home");
        ScanDeviceActivity scan = openScan(driver.mainPage());
        // Mode 2: the background worker has started the scan.
        driver.idleUntil(() -> TelinkLightService.Instance().getMode() == 2);
        // With no lamps in the mesh, the test idles past the scan's run; the latest dialog must
        // then be the continue prompt, and its add_new_device_ok button finishes the screen.
        driver.idle(10100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(driver.app().getString(R.string.continue_add),
                ((TextView) dialog.findViewById(R.id.custom_dialog_tip_message)).getText().toString());
        dialog.findViewById(R.id.add_new_device_ok).performClick();
        assertTrue(scan.isFinishing());
    }
}
