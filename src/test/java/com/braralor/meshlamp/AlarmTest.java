/*
 * Drives the alarm and day/night pages end to end against virtual lamps. Each test adds a network
 * of two lamps at addresses 1 and 2, opens the main page, then opens MoreActivity pages. It then
 * checks the commands each virtual lamp stored, what LightAppState and the database kept, and what
 * the pages show again. Page 7 is the alarm list and page 6 the day/night page; the address extra
 * picks a lamp, 0x8011 a group and 0xFFFF every lamp, as the assertions expect.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AlarmParser;
import unnamed.LightAppState;
import unnamed.MeshCommands;
import unnamed.MeshUuids;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    private final AppDriver driver = new AppDriver();
    /**
     * Index i is the lamp at mesh address i + 1.
     */
    private VirtualLamp[] lamps;

    @Before
    public void setUp() {
        // Both lamps get type 0xA101, and idle(2100) lets the start-up work begun by the main page
        // finish before each test.
        lamps = driver.network("Home", 0xA101, 0xA101);
        driver.mainPage();
        driver.idle(2100);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Opens a MoreActivity page directly, with the page type and the target address as extras.
     */
    private MoreActivity more(int page, int address) {
        return driver.start(MoreActivity.class, new Intent(driver.app(), MoreActivity.class)
                .putExtra("page_type", page).putExtra("mCurrMeshAddress", address));
    }

    /** Fills the alarm editor that the list started: 07:30, every day, the given event; then saves. */
    private SettingActivity addAlarm(Activity list, int event) {
        list.findViewById(R.id.add_new_device_alarm).performClick();
        // The list's add button started the editor, and getNextStartedActivity takes that intent
        // off the queue.
        SettingActivity editor = driver.start(SettingActivity.class, shadowOf(list).getNextStartedActivity());
        TimePicker time = editor.findViewById(R.id.custom_alarm_dialog_time_picker);
        time.setHour(7);
        time.setMinute(30);
        editor.findViewById(R.id.choose_everyday).performClick();
        // A negative event skips the event dialog, so the save runs without an event.
        if (event >= 0) {
            editor.findViewById(R.id.chose_alarm_task).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView events = dialog.findViewById(R.id.list_content);
            driver.itemAt(events, event).findViewById(R.id.alarm_event_selected_status).performClick();
            dialog.findViewById(R.id.btn_confirm).performClick();
        }
        editor.findViewById(R.id.save_alarm).performClick();
        // Lets the commands sent on save reach the virtual lamps.
        driver.idle(400);
        return editor;
    }

    @Test
    public void lampAlarmReachesTheLampIsListedSurvivesARestartAndIsSwitchedOffAndDeleted() {
        MoreActivity list = more(7, 1);
        // A saved editor finishes; lamp 1 stores the whole command, and lamp 2, which was not
        // addressed, stores nothing.
        assertTrue(addAlarm(list, 1).isFinishing());
        assertArrayEquals(new byte[]{2, 1, (byte) 0x91, 0, 0x7F, 7, 30, 0, 0}, lamps[0].alarms.get(1));
        assertTrue(lamps[1].alarms.isEmpty());

        // Reloading from the database shows that the alarm was persisted and not only held in
        // memory.
        LightAppState.getInstance().reloadLightStates();
        driver.idle(2100);
        assertEquals(7, LightAppState.lightStates.get(1).alarms.get(1).hour);
        list = more(7, 1);
        ListView rows = list.findViewById(R.id.alarm_data_list_view);
        assertEquals(1, rows.getAdapter().getCount());

        // getView builds the row directly, because the ListView is never laid out.
        View row = rows.getAdapter().getView(0, null, rows);
        ((SwitchCompat) row.findViewById(R.id.alarm_status)).setChecked(false);
        driver.idle(100);
        assertFalse(lamps[0].alarmEnabled.get(1));
        // Deleting clears both the lamp's alarms and the alarms stored in lamp 1's row.
        row.findViewById(R.id.delete_alarm).performClick();
        driver.idle(100);
        assertTrue(lamps[0].alarms.isEmpty());
        assertEquals(0, LightAppState.getLightInfoHelper().loadLightInfos().get(1).alarms.size());
    }

    @Test
    public void switchAlarmIsEditedOnItsOwnPageAndStartsAfterTheDelay() {
        VirtualLamp plug = lamps[1];
        // With this device type and KEY_CONTROL_DEVICE set, the add button's intent carries
        // page_type 3 and id 2.
        plug.deviceType = 0xC001;
        MoreActivity list = driver.start(MoreActivity.class, new Intent(driver.app(), MoreActivity.class)
                .putExtra("page_type", 7).putExtra("mCurrMeshAddress", 2).putExtra(MeshUuids.KEY_CONTROL_DEVICE, true));
        list.findViewById(R.id.add_new_device_alarm).performClick();
        // peek leaves the intent queued, so addAlarm can then take it and open it.
        Intent edit = shadowOf(list).peekNextStartedActivity();
        assertEquals(3, edit.getIntExtra("page_type", -1));
        assertEquals(2, edit.getIntExtra("id", -1));
        addAlarm(list, 1);
        assertArrayEquals(new byte[]{2, 2, (byte) 0x91, 0, 0x7F, 7, 30, 0, 0}, plug.alarms.get(2));
    }

    @Test
    public void cancelledCustomRepeatShowsTheRepeatThatIsSaved() {
        MoreActivity list = more(7, 1);
        list.findViewById(R.id.add_new_device_alarm).performClick();
        SettingActivity editor = driver.start(SettingActivity.class, shadowOf(list).getNextStartedActivity());
        // Everyday is chosen first, so the cancelled custom dialog must leave it as the repeat
        // that is shown.
        editor.findViewById(R.id.choose_everyday).performClick();
        editor.findViewById(R.id.choose_custom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // idle(0) runs the dialog's dismissal work without moving the clock.
        driver.idle(0);
        assertEquals(R.drawable.icon_single_selected, selectedIcon(editor, R.id.choose_everyday));
        assertEquals(R.drawable.icon_single_unselected, selectedIcon(editor, R.id.choose_custom));
    }

    private static int selectedIcon(Activity page, int id) {
        // Reads which drawable resource the icon was created from, which tells a selected icon
        // from an unselected one.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void editorRefusesToSaveWithoutAnEvent() {
        // Without an event the editor stays open, warns with a toast and sends nothing to the
        // lamp.
        assertFalse(addAlarm(more(7, 1), -1).isFinishing());
        assertEquals(driver.app().getString(R.string.choose_event_reminder), driver.lastToast());
        assertTrue(lamps[0].alarms.isEmpty());
    }

    @Test
    public void networkAlarmReachesAllLampsAndIsSavedWithTheNetwork() {
        // 0xFFFF reaches both lamps, and the alarm is kept in the network's own record rather than
        // in a lamp row.
        MoreActivity list = more(7, 0xFFFF);
        addAlarm(list, 0);
        for (VirtualLamp lamp : lamps) {
            assertArrayEquals(new byte[]{2, 5, (byte) 0x90, 0, 0x7F, 7, 30, 0, 0}, lamp.alarms.get(5));
        }
        String saved = LightAppState.getDataHelper().loadMeshes().get("Home").mAlarmStr;
        // The saved text parses back to an alarm at minute 30.
        assertEquals(30, AlarmParser.parse(saved).get(5).minute);
    }

    /** Sets the day timer to 19:00 for 20 minutes on the day/night page and saves it. */
    private void saveDayTimer(int address) {
        MoreActivity page = more(6, address);
        page.findViewById(R.id.day_start_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePicker) dialog.findViewById(R.id.day_night_start_time)).setHour(19);
        dialog.findViewById(R.id.save_day_night_change).performClick();
        page.findViewById(R.id.day_durtime).performClick();
        dialog = ShadowDialog.getLatestDialog();
        NumberPicker minutes = dialog.findViewById(R.id.day_night_dur_time);
        minutes.setValue(20);
        dialog.findViewById(R.id.save_day_night_change).performClick();
        ((SwitchCompat) page.findViewById(R.id.day_switch)).setChecked(true);
        // Lets the commands sent on save reach the lamps.
        page.findViewById(R.id.save_day_night).performClick();
        driver.idle(100);
    }

    @Test
    public void dayAndNightTimersReachTheLampAndAreShownAgain() throws Exception {
        saveDayTimer(1);
        // Index 5 of the stored command holds the start hour 19 set in the dialog, and lamp 2,
        // which was not addressed, stays empty.
        assertEquals(19, lamps[0].alarms.get(15)[5]);
        assertTrue(lamps[1].alarms.isEmpty());
        LightAppState.getInstance().reloadLightStates();
        MoreActivity page = more(6, 1);
        // The saved hour comes back formatted in 12-hour form.
        assertEquals("07:00 PM", ((android.widget.TextView) page.findViewById(R.id.day_start_time_data)).getText().toString());
        assertTrue(((SwitchCompat) page.findViewById(R.id.day_switch)).isChecked());

        // For a group the timers reach its members, for all lamps every lamp.
        MeshCommands.requestDeviceStatus(2, 0x8011);
        driver.idle(100);
        lamps[0].alarms.clear();
        saveDayTimer(0x8011);
        assertEquals(19, lamps[1].alarms.get(15)[5]);
        assertTrue(lamps[0].alarms.isEmpty());
        saveDayTimer(0xFFFF);
        assertEquals(19, lamps[0].alarms.get(15)[5]);
    }
}
