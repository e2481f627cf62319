/*
 * Tests group, lamp, firmware and switch management against four virtual lamps at addresses 1 to
 * 4, the fourth driven through the switch page. setUp builds the network, opens the main page,
 * creates a group from the device list's header and keeps that group's address. manager() opens a
 * new group page each time, and rename() taps a row, fills the latest dialog's name field and
 * confirms. Results are read from the lamps' fields, LightAppState and the stored light infos.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.GroupEditDevActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceAdapter;
import unnamed.DeviceSettingsFragment;
import unnamed.GroupListAdapter;
import unnamed.LightInfo;
import unnamed.LightAppState;
import unnamed.MeshCommands;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    private final AppDriver driver = new AppDriver();
    private VirtualLamp[] lamps;
    private MainActivity main;
    private int group;

    @Before
    public void setUp() {
        lamps = driver.network("Home", 0xA101, 0xA101, 0xA101, 0xC001);
        main = driver.mainPage();
        RecyclerView list = main.findViewById(R.id.device_list);
        driver.itemAt(list, 0).findViewById(R.id.main_item_add_group).performClick();
        driver.idle(2100);
        // keyAt(0) is taken as the group just added, because it is the first key of groupStates.
        group = LightAppState.groupStates.keyAt(0);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * A new page is opened each time, so after a rename it shows the name as it was stored.
     */
    private GroupManagerActivity manager() {
        return driver.start(GroupManagerActivity.class,
                new Intent(main, GroupManagerActivity.class).putExtra("mCurrMeshAddress", group));
    }

    private Dialog rename(android.view.View row, String name) {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return dialog;
    }

    @Test
    public void groupRenameIsKeptAndAUsedNameIsRefused() {
        GroupManagerActivity page = manager();
        // "lamp-2" is refused with the name_exist toast, which shows that the name is already in
        // use.
        rename(page.findViewById(R.id.llayout_group_name), "lamp-2");
        assertEquals(driver.app().getString(R.string.name_exist), driver.lastToast());
        rename(page.findViewById(R.id.llayout_group_name), "Kitchen");
        page = manager();
        assertEquals("Kitchen", ((TextView) page.findViewById(R.id.tv_manager_group_name)).getText().toString());
    }

    @Test
    public void membersGetTheGroupsCommandsAndOthersDoNot() {
        GroupEditDevActivity edit = driver.start(GroupEditDevActivity.class,
                new Intent(main, GroupEditDevActivity.class).putExtra("mCurrMeshAddress", group));
        // This local variable hides the field of the same name, so the lamps below are reached
        // through this.lamps.
        ListView lamps = edit.findViewById(R.id.group_member_list);
        // Tapping rows 0 and 1 makes the first two lamps members of the group.
        lamps.performItemClick(null, 0, 0);
        lamps.performItemClick(null, 1, 0);
        driver.idle(100);
        // Power off sent to the group turns off only the two members; the third lamp stays on.
        MeshCommands.setPowerFlag(group, false);
        driver.idle(100);
        assertFalse(this.lamps[0].on || this.lamps[1].on);
        assertTrue(this.lamps[2].on);
        // Reloading from storage shows that the two members were saved, not just held in memory.
        LightAppState.getInstance().reloadGroupStates();
        assertEquals(2, LightAppState.groupStates.get(group).deviceIds.size());
    }

    @Test
    public void keyBoundToAGroupShowsOnItsMembersSettings() {
        // The key check below needs the lamp at address 1 to be a member of the group.
        MeshCommands.requestDeviceStatus(1, group);
        GroupManagerActivity page = manager();
        page.findViewById(R.id.llayout_bind_key).performClick();
        // Key 2 is bound, so the member's settings must show key two on and key one off.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_key2).performClick();
        driver.idle(100);
        InfoChangeActivity settings = driver.start(InfoChangeActivity.class, new Intent(main, InfoChangeActivity.class)
                .putExtra("page_type", 2).putExtra("mCurrMeshAddress", 1));
        // Idling 1.1 s lets the settings page load the key state before its fields are read.
        driver.idle(1100);
        DeviceSettingsFragment fragment = (DeviceSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.activity_info_change);
        assertTrue(fragment.keyTwoOn);
        assertFalse(fragment.keyOneOn);
    }

    @Test
    public void renamedAndDeletedLampLeavesTheListTheTableAndTheNetwork() {
        RecyclerView list = main.findViewById(R.id.device_list);
        driver.itemAt(list, 1);
        driver.idle(2100);
        DeviceAdapter devices = ((GroupListAdapter) list.getAdapter()).deviceAdapter;
        // The device section lists all four lamps before the delete.
        assertEquals(4, devices.getItemCount());
        // A firmware reply that is not a number does not stop the page.
        lamps[2].firmware = "1.4a";
        // page_type 2 opens the settings of the lamp at address 3, which is lamps[2].
        InfoChangeActivity settings = driver.start(InfoChangeActivity.class, new Intent(main, InfoChangeActivity.class)
                .putExtra("page_type", 2).putExtra("mCurrMeshAddress", 3));
        rename(settings.findViewById(R.id.rl_change_device_name), "Desk");
        assertTrue(LightAppState.getLightInfoHelper().isNameExist("Desk"));
        settings.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        driver.idle(2100);
        // A delete must remove the lamp from the in-memory state and from storage, and return the
        // virtual lamp to the factory network name.
        assertNull(LightAppState.lightStates.get(3));
        assertNull(LightAppState.getLightInfoHelper().loadLightInfos().get(3));
        assertEquals(VirtualMesh.FACTORY_NAME, lamps[2].meshName);
        assertTrue(settings.isFinishing());
        // Back on the main page the lamp is gone from the device section.
        driver.returnTo(main);
        driver.idle(2100);
        assertEquals(3, devices.getItemCount());
        for (LightInfo lamp : devices.devices) assertNotEquals(3, lamp.meshAddress);
    }

    @Test
    public void firmwareUpdateReachesTheEndAndTheLampReportsTheNewVersion() {
        DeviceOTAActivity ota = driver.start(DeviceOTAActivity.class, new Intent(main, DeviceOTAActivity.class)
                .putExtra("mCurrMeshAddress", 1).putExtra("firmware", 1.40f));
        ota.findViewById(R.id.startOta).performClick();
        driver.idle(3000);
        assertEquals(driver.app().getString(R.string.Done), ((TextView) ota.findViewById(R.id.startOta)).getText().toString());
        assertEquals("1.41", lamps[0].firmware);

        // No lamp in range: after three scans the page waits for the user to try again.
        for (VirtualLamp lamp : lamps) lamp.inRange = false;
        ota = driver.start(DeviceOTAActivity.class, new Intent(main, DeviceOTAActivity.class)
                .putExtra("mCurrMeshAddress", 2).putExtra("firmware", 1.40f));
        ota.findViewById(R.id.startOta).performClick();
        driver.idle(65000);
        assertEquals(driver.app().getString(R.string.try_again), ((TextView) ota.findViewById(R.id.startOta)).getText().toString());
    }

    @Test
    public void switchPageTogglesTheSwitchAndADelaySetsItsAlarm() {
        ThirdContentActivity page = driver.start(ThirdContentActivity.class, new Intent(main, ThirdContentActivity.class)
                .putExtra("page_type", ThirdContentActivity.SWITCH).putExtra("mCurrMeshAddress", 4)
                .putExtra("connect_status", 1).putExtra("is_switch", true));
        page.findViewById(R.id.img_main_switch).performClick();
        driver.idle(400);
        assertFalse(lamps[3].on);
        page.findViewById(R.id.ll_delay).performClick();
        // The delay popup's done button sends the delay as alarm 1 and stores it in the lamp's
        // saved infos; byte 2 of the alarm must be 0x81.
        PopupWindow popup = shadowOf(driver.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_done).performClick();
        driver.idle(100);
        byte[] delay = lamps[3].alarms.get(1);
        assertNotNull(delay);
        assertEquals((byte) 0x81, delay[2]);
        assertFalse(popup.isShowing());
        assertNotNull(LightAppState.getLightInfoHelper().loadLightInfos().get(4).alarms.get(1));

        // The delay is alarm 1 in the switch's alarm list: off, on and delete reach the switch.
        page.findViewById(R.id.ll_timing).performClick();
        MoreActivity alarms = driver.follow(page, MoreActivity.class);
        ListView rows = alarms.findViewById(R.id.alarm_data_list_view);
        // The row is built straight from the adapter without being attached, and setChecked still
        // fires the switch's listener.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        ((SwitchCompat) row.findViewById(R.id.alarm_status)).setChecked(false);
        driver.idle(100);
        // Switching the row off and on disables and enables alarm 1 on the switch, and deleting
        // the row removes it from the switch.
        assertFalse(lamps[3].alarmEnabled.get(1));
        ((SwitchCompat) row.findViewById(R.id.alarm_status)).setChecked(true);
        driver.idle(400);
        assertTrue(lamps[3].alarmEnabled.get(1));
        row.findViewById(R.id.delete_alarm).performClick();
        driver.idle(100);
        assertNull(lamps[3].alarms.get(1));
    }
}
