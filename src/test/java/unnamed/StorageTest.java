/*
 * Stores one network's devices, groups, alarms and colour presets through the app's SQLite
 * helpers, reloads them as the launcher does, then deletes the network. Each network has its own
 * device and group tables, named from its show name. The light and group helpers work on whichever
 * table was last set. The test checks that another network shows none of this data, that every
 * value comes back intact, and that deletion drops only that network's tables.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.SparseArray;

import com.braralor.meshlamp.AppDriver;
import com.braralor.meshlamp.model.Mesh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Points both helpers at one network's tables, so later adds and reloads act on that network
     * only.
     */
    private static void useNetwork(String showName) {
        LightAppState.getLightInfoHelper().setTableName(MeshDbManager.getInstance().getDeviceTableName(showName));
        LightAppState.getGroupInfoHelper().setTableName(MeshDbManager.getInstance().getGroupTableName(showName));
    }

    /**
     * Queries sqlite_master, SQLite's schema catalogue, with the name bound as an argument. Any
     * row means the table exists.
     */
    private static boolean tableExists(String name) {
        Cursor cursor = MeshDbManager.db().rawQuery("select name from sqlite_master where type = 'table' and name = ?",
                new String[]{name});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    @Test
    public void networkDevicesGroupsAlarmsAndPresetsSurviveAReload() {
        MeshDbManager.getInstance().addMesh("Home", "Home", "2846", "");
        MeshDbManager.getInstance().addMesh("Office", "Office", "2846", "");
        useNetwork("Home");
        // 41217 is 0xA101 in decimal. The device is read back by mesh address 3.
        LightAppState.getLightInfoHelper().addDevice("Desk", "3", "", "", 0, 0, 0, 0, 0, "41217", "", 0xA101,
                "1.40", "", "", "", "");
        // 32785 is 0x8011, the key the group is read back under.
        LightAppState.getGroupInfoHelper().addGroup("Kitchen", "32785", "", "", "", "0", "", "");
        LightAppState.getGroupInfoHelper().updateGroupKeys(AlarmParser.listToString(Arrays.asList(0x8001, 0x8003)), "32785");
        AlarmEvent alarm = new AlarmEvent();
        alarm.id = 2;
        alarm.hour = 7;
        alarm.minute = 30;
        // 0x3E sets bits 1 to 5 of the week mask.
        alarm.week = 0x3E;
        alarm.mode = 1;
        alarm.enabled = true;
        SparseArray<AlarmEvent> alarms = new SparseArray<>();
        alarms.put(2, alarm);
        // The alarms are saved twice: once in the device's row and once for the whole network. The
        // second copy comes back through home.mAlarmStr.
        LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(alarms).toString(), "3");
        LightAppState.getDataHelper().saveAlarms("Home", AlarmParser.toJson(alarms).toString());
        SparseArray<ColorLump> presets = new SparseArray<>();
        ColorLump preset = new ColorLump();
        preset.id = 3;
        preset.name = "Reading";
        // A negative int, checked below to survive storage unchanged.
        preset.value = 0xFF00FF00;
        presets.put(3, preset);
        // Saved under type 4. Type 5 is checked later to stay empty, so each type keeps its own
        // set.
        LightAppState.saveStates(presets, 4);

        // LauncherActivity's load path
        Mesh home = LightAppState.getDataHelper().loadMeshes().get("Home");
        // Reloading with Office selected must find no devices, which shows that Home's device
        // stayed in Home's table.
        useNetwork("Office");
        LightAppState.getInstance().reloadLightStates();
        assertEquals(0, LightAppState.lightStates.size());
        // Tables now come from the names stored with the loaded Mesh rather than from useNetwork.
        LightAppState.getLightInfoHelper().setTableName(home.deviceTable);
        LightAppState.getGroupInfoHelper().setTableName(home.groupTable);
        LightAppState.getInstance().setMeshAlarms(AlarmParser.parse(home.mAlarmStr));
        LightAppState.getInstance().reloadLightStates();
        LightAppState.getInstance().reloadGroupStates();

        LightInfo desk = LightAppState.lightStates.get(3);
        assertEquals("Desk", desk.name);
        assertEquals(0xA101, desk.deviceType);
        AlarmEvent read = desk.alarms.get(2);
        assertEquals(7, read.hour);
        assertEquals(30, read.minute);
        assertEquals(0x3E, read.week);
        assertTrue(read.enabled);
        assertEquals(7, LightAppState.getInstance().getMeshAlarms().get(2).hour);
        GroupInfo kitchen = LightAppState.groupStates.get(32785);
        assertEquals("Kitchen", kitchen.name);
        assertEquals(Arrays.asList(0x8001, 0x8003), kitchen.bindKeys);
        ColorLump readPreset = LightAppState.getStatesByType(4).get(3);
        assertEquals("Reading", readPreset.name);
        assertEquals(0xFF00FF00, readPreset.value);
        assertEquals(0, LightAppState.getStatesByType(5).size());

        // After both removal calls, Home is no longer loaded and its two tables are gone, while
        // Office's device table remains.
        LightAppState.getDataHelper().removeMesh("Home");
        MeshDbManager.getInstance().deleteMesh("Home");
        assertNull(LightAppState.getDataHelper().loadMeshes().get("Home"));
        assertFalse(tableExists(home.deviceTable));
        assertFalse(tableExists(home.groupTable));
        assertTrue(tableExists(MeshDbManager.getInstance().getDeviceTableName("Office")));
    }
}
