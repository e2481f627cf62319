/*
 * Reads and writes the rows of the device table named by setTableName, which must be called before
 * any method here. loadLightInfos turns every row into a LightInfo keyed by mesh address. The
 * update methods each set one text column of the row whose address text matches, and return the
 * number of rows written.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

/**
 * The current network's device table.
 */
public class LightInfoHelper extends TableHelper {

    /**
     * Rows come in _id order and are put by mesh address, so when two rows share an address the
     * later one wins.
     */
    public SparseArray<LightInfo> loadLightInfos() {
        SparseArray<LightInfo> lights = new SparseArray<>();
        Cursor cursor = rows();
        while (cursor.moveToNext()) {
            LightInfo light = new LightInfo();
            light.name = text(cursor, "name");
            // Address and version are stored as text; a row whose text is not a decimal integer
            // makes parseInt throw and stops the whole load.
            light.meshAddress = Integer.parseInt(text(cursor, "address"));
            light.macAddress = text(cursor, "mac_address");
            light.productUuid = text(cursor, "product_uuid");
            light.version = Integer.parseInt(text(cursor, "version"));
            light.modelName = text(cursor, "model_name");
            light.deviceType = cursor.getInt(cursor.getColumnIndexOrThrow("device_type"));
            light.firmwareName = text(cursor, "firmware");
            light.extraData = text(cursor, "extra_data");
            light.remark = text(cursor, "remark");
            light.attribute = text(cursor, "attribute");
            // The alarm and day/night columns hold the JSON that updateAlarms and saveValue wrote,
            // which AlarmParser turns back into objects.
            light.alarms = AlarmParser.parse(text(cursor, "alarms"));
            light.dayNight = AlarmParser.parseStateInfo(text(cursor, "day_night"));
            // Every lamp loads as OFFLINE, and updateStatusCode runs only after that, so it works
            // from this state.
            light.connectionStatus = ConnectionStatus.OFFLINE;
            light.updateStatusCode();
            lights.put(light.meshAddress, light);
        }
        cursor.close();
        return lights;
    }

    /**
     * Writes one row with every column except alarms and day_night, which stay null until
     * updateAlarms or saveValue sets them.
     */
    public void addDevice(String name, String address, String macAddress, String productUuid, int state1, int state2,
                          int state3, int state4, int state5, String version, String modelName, int deviceType,
                          String firmware, String extraData, String meshName, String remark, String attribute) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        values.put("mac_address", macAddress);
        values.put("product_uuid", productUuid);
        values.put("state1", state1);
        values.put("state2", state2);
        values.put("state3", state3);
        values.put("state4", state4);
        values.put("state5", state5);
        values.put("version", version);
        values.put("model_name", modelName);
        values.put("device_type", deviceType);
        values.put("firmware", firmware);
        values.put("extra_data", extraData);
        values.put("mesh_name", meshName);
        values.put("remark", remark);
        values.put("attribute", attribute);
        MeshDbManager.db().insert(tableName, null, values);
    }

    public int updateName(String name, String address) {
        return update("name", name, address);
    }

    /** Deletes the lamp's row; returns the number of rows deleted, -1 on failure. */
    public int deleteMeshArrange(String address) {
        try {
            return MeshDbManager.db().delete(tableName, "address = ?", new String[]{address});
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public int updateAlarms(String json, String address) {
        return update("alarms", json, address);
    }

    /** Saves the lamp's day/night schedule. */
    public int saveValue(String address, String json) {
        return update("day_night", json, address);
    }
}
