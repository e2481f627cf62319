/*
 * Checks start-up and the main page. This covers the launcher logging in to the stored network,
 * lamps shown online, offline or off as they change, and the first-start dialog that creates a
 * network. It also covers a device type fetched for a lamp stored without one, and creating,
 * switching and deleting groups. Most tests build a two-lamp "Home" network through mainPage(),
 * which keeps the virtual lamps in lamps. In the main list, row 0 holds groups and row 1 holds
 * devices.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GroupInfo;
import unnamed.GroupListAdapter;
import unnamed.LightAppState;
import unnamed.LightInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Filled by mainPage(); index i holds the lamp the tests expect at mesh address i + 1.
     */
    private final VirtualLamp[] lamps = new VirtualLamp[2];

    @After
    public void tearDown() {
        driver.close();
    }

    private MainActivity mainPage() {
        VirtualLamp[] home = driver.network("Home", 0xA101, 0xA101);
        lamps[0] = home[0];
        lamps[1] = home[1];
        return driver.mainPage();
    }

    /**
     * The groups grid lives inside the first row of the main list, so that row is bound before its
     * nested RecyclerView is returned.
     */
    private RecyclerView groupsGrid(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.device_list);
        return driver.itemAt(list, 0).findViewById(R.id.specific_data_recyclerView);
    }

    @Test
    public void launcherLoadsTheNetworkAndTheMainPageShowsBothLampsOnline() {
        MainActivity main = mainPage();

        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals("Home", LightAppState.getInstance().getMesh().name);
        RecyclerView list = main.findViewById(R.id.device_list);
        // Row 1 is bound so the devices section exists; the idle then lets both lamps report in.
        driver.itemAt(list, 1);
        driver.idle(2100);
        GroupListAdapter adapter = (GroupListAdapter) list.getAdapter();
        assertEquals(2, adapter.deviceAdapter.getItemCount());
        for (LightInfo lamp : adapter.deviceAdapter.devices) {
            assertEquals(ConnectionStatus.ON, lamp.connectionStatus);
        }

        // A tap on a lamp's icon switches that lamp off and shows its off icon; another, on.
        RecyclerView devices = driver.itemAt(list, 1).findViewById(R.id.specific_data_recyclerView);
        // Mesh addresses map to lamps with an offset of one: a first device at address 2 is
        // lamps[1].
        VirtualLamp tapped = lamps[adapter.deviceAdapter.devices.get(0).meshAddress - 1];
        driver.tap(driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon));
        assertFalse(tapped.on);
        assertTrue((tapped == lamps[0] ? lamps[1] : lamps[0]).on);
        // The icon is read again from the holder at position 0 after the tap and must show the
        // bulb's off drawable.
        ImageView icon = driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon);
        assertEquals(R.drawable.icon_device_a_bulb_light_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        driver.tap(driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon));
        assertTrue(tapped.on);
    }

    @Test
    public void launcherClosedDuringItsDelayOpensNothing() {
        driver.network("Home", 0xA101);
        driver.grantLocation();
        LauncherActivity launcher = driver.start(LauncherActivity.class,
                driver.app().getPackageManager().getLaunchIntentForPackage(driver.app().getPackageName()));
        // Back is pressed during the launcher's delay; after idling past it, no other activity may
        // have been started.
        launcher.onBackPressed();
        driver.idle(1100);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void lampsLeavingRangeAreShownOfflineAndAllDevicesKeepsFollowingThem() {
        MainActivity main = mainPage();
        RecyclerView list = main.findViewById(R.id.device_list);
        driver.itemAt(list, 1);
        GroupListAdapter adapter = (GroupListAdapter) list.getAdapter();
        // Taking lamp 2 out of range marks it OFFLINE in lightStates, which is keyed by mesh
        // address, and drops it from the list; bringing it back restores the count of 2.
        lamps[1].inRange = false;
        driver.idle(2100);
        assertEquals(ConnectionStatus.OFFLINE, LightAppState.lightStates.get(2).connectionStatus);
        assertEquals(1, adapter.deviceAdapter.getItemCount());
        lamps[1].inRange = true;
        driver.idle(2100);
        assertEquals(2, adapter.deviceAdapter.getItemCount());

        // A group's section, then "All devices" again: every online lamp, still refreshed.
        driver.itemAt(list, 0).findViewById(R.id.main_item_add_group).performClick();
        driver.idle(100);
        // Selecting the new group at grid position 1 filters the list to its members, of which
        // there are none; position 0 brings back every online lamp.
        driver.itemAt(groupsGrid(main), 1).findViewById(R.id.group_item_layout).performClick();
        driver.idle(2100);
        assertEquals(0, adapter.deviceAdapter.getItemCount());
        driver.itemAt(groupsGrid(main), 0).findViewById(R.id.group_item_layout).performClick();
        driver.idle(100);
        assertEquals(2, adapter.deviceAdapter.getItemCount());
        // The list still follows lamp state after switching back: turning lamp 1 off shows as OFF,
        // not OFFLINE.
        lamps[0].on = false;
        driver.idle(2100);
        assertEquals(ConnectionStatus.OFF, LightAppState.lightStates.get(1).connectionStatus);
    }

    @Test
    public void aNetworkOutOfRangeLogsInWhenALampComesIntoRange() {
        VirtualLamp[] home = driver.network("Home", 0xA101);
        // With the only lamp out of range, no login happens; once the lamp is back in range, a
        // later idle finds the login done with no other action.
        home[0].inRange = false;
        driver.mainPage();
        driver.idle(4000);
        assertFalse(TelinkLightService.Instance().isLogin());
        home[0].inRange = true;
        driver.idle(4000);
        assertTrue(TelinkLightService.Instance().isLogin());
    }

    @Test
    public void aLampStoredWithoutItsTypeIsAskedOnceAndShownWithIt() {
        VirtualLamp[] home = driver.network("Home", 0xA501);
        // The stored entry for address 1 is deleted and added again through addDevice, which the
        // test expects to leave the lamp's type still to be asked for.
        LightAppState.getLightInfoHelper().deleteMeshArrange("1");
        LightAppState.getLightInfoHelper().addDevice("lamp-1", "1", "", "", 0, 0, 0, 0, 0, "41215", "", 41215,
                "1.40", "", "", "", "");
        // A one-element array holds the count, because the anonymous listener may only capture
        // effectively final locals.
        final int[] asked = new int[1];
        ((MeshLampApplication) driver.app()).addEventListener("com.telink.bluetooth.light.GET_DEVICE_TYPE",
                new EventListener<String>() {
                    @Override
                    public void performed(Event<String> event) {
                        asked[0]++;
                    }
                });
        MainActivity main = driver.mainPage();
        driver.idle(4100);
        // Exactly one type request is made during start-up. The answer, the 0xA501 the lamp was
        // built with, is stored as its version and selects the table lamp's on icon.
        assertEquals(1, asked[0]);
        assertEquals(0xA501, LightAppState.lightStates.get(1).version);
        RecyclerView list = main.findViewById(R.id.device_list);
        driver.itemAt(list, 1);
        driver.idle(2100);
        LightInfo shown = ((GroupListAdapter) list.getAdapter()).deviceAdapter.devices.get(0);
        assertEquals(R.drawable.icon_device_table_lamp_on, shown.statusCode);
    }

    @Test
    public void firstStartCreatesTheNetworkInTheDialogAfterRefusingBadNames() {
        LauncherActivity launcher = driver.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_network_name);

        // An empty name and an over-long name are each refused with their own toast, and the
        // dialog stays open for the next try.
        name.setText("");
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        assertEquals(driver.app().getString(R.string.name_can_not_null), driver.lastToast());
        name.setText("A network name that is too long");
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        assertEquals(driver.app().getString(R.string.name_too_long), driver.lastToast());

        name.setText("Home");
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        // A valid name closes the dialog, and the launcher moves on to the main page with one
        // stored network.
        MainActivity main = driver.follow(launcher, MainActivity.class);
        assertEquals(1, LightAppState.getDataHelper().loadMeshes().size());
        // The new network's alarm page can add an alarm at once.
        MoreActivity alarms = driver.start(MoreActivity.class, new android.content.Intent(main, MoreActivity.class)
                .putExtra("page_type", 7).putExtra("mCurrMeshAddress", 0xFFFF));
        // On the page opened with type 7 at address 0xFFFF for the new network, the add button
        // must start an activity carrying id 5.
        alarms.findViewById(R.id.add_new_device_alarm).performClick();
        assertEquals(5, org.robolectric.Shadows.shadowOf(alarms).getNextStartedActivity().getIntExtra("id", -1));
        assertEquals("Home", LightAppState.getDataHelper().loadMeshes().get("Home").showName);
    }

    @Test
    public void groupsAreCreatedSwitchedAndDeleted() {
        MainActivity main = mainPage();
        RecyclerView list = main.findViewById(R.id.device_list);
        driver.itemAt(list, 0).findViewById(R.id.main_item_add_group).performClick();
        driver.idle(100);
        // The group just added is the first entry of groupStates; it is kept so its address can be
        // checked after deletion.
        GroupInfo group = LightAppState.groupStates.valueAt(0);
        assertEquals(1, LightAppState.getGroupInfoHelper().loadGroupInfos().size());
        RecyclerView grid = groupsGrid(main);
        // The grid holds two entries: the all-devices entry at 0 and the new group at 1.
        assertEquals(2, grid.getAdapter().getItemCount());

        // The entry at position 0 switches every lamp: off leaves neither lamp on, and on turns
        // both on.
        driver.itemAt(grid, 0).findViewById(R.id.group_off).performClick();
        driver.idle(100);
        assertFalse(lamps[0].on || lamps[1].on);
        driver.itemAt(grid, 0).findViewById(R.id.group_on).performClick();
        driver.idle(100);
        assertTrue(lamps[0].on && lamps[1].on);

        // Deleting the group at position 1 removes it from groupStates, the store and the grid,
        // leaving only entry 0.
        driver.itemAt(grid, 1).findViewById(R.id.group_delete).performClick();
        driver.idle(100);
        assertNull(LightAppState.groupStates.get(group.meshAddress));
        assertEquals(0, LightAppState.getGroupInfoHelper().loadGroupInfos().size());
        assertEquals(1, grid.getAdapter().getItemCount());
    }
}
