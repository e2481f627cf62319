/*
 * Keeps the database side of each network. addMesh records the network's credentials in
 * DefaultMesh and creates its device and group tables, whose names getDeviceTableName and
 * getGroupTableName derive from the shown name; deleteMesh drops those tables again. Every method
 * goes through db(), which asks LightAppState's helper for the writable database on each call.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Adds and deletes networks: the DefaultMesh row and the network's device and group tables.
 */
public class MeshDbManager {
    private static final MeshDbManager INSTANCE = new MeshDbManager();

    public static MeshDbManager getInstance() {
        return INSTANCE;
    }

    static SQLiteDatabase db() {
        return LightAppState.getDatabaseHelper(LightAppState.appContext).getWritableDatabase();
    }

    /** Table names are the network name in hex, so any name gives a valid identifier. */
    public String getGroupTableName(String showName) {
        // For "Home" the bytes 48 6F 6D 65 give "group_486F6D65"; the default charset decides the
        // bytes of non-ASCII names.
        return "group_" + HexUtils.toHexString(showName.getBytes());
    }

    public String getDeviceTableName(String showName) {
        return "device_" + HexUtils.toHexString(showName.getBytes());
    }

    /**
     * Table names come from showName while the account column gets name, and the same password
     * fills both password columns.
     */
    public void addMesh(String showName, String name, String password, String extra) {
        String deviceTable = getDeviceTableName(showName);
        String groupTable = getGroupTableName(showName);
        ContentValues values = new ContentValues();
        values.put("account", name);
        values.put("password", password);
        values.put("real_password", password);
        values.put("device_table_name", deviceTable);
        values.put("group_table_name", groupTable);
        values.put("factory_name", "Fulife");
        values.put("factory_password", "2846");
        values.put("gatewayId", extra);
        // Stores the creation time as decimal milliseconds text.
        values.put("table_time", Long.toString(System.currentTimeMillis()));
        SQLiteDatabase db = db();
        db.insert("DefaultMesh", null, values);
        // With "if not exists", calling addMesh again for the same shown name keeps the tables and
        // their rows.
        db.execSQL("create table if not exists " + deviceTable + " (_id integer primary key autoincrement, name text,"
                + " address text, mac_address text, product_uuid text, state1 integer, state2 integer, state3 integer,"
                + " state4 integer, state5 integer, version text, model_name text, device_type integer, firmware text,"
                + " extra_data text, mesh_name text, remark text, attribute text, alarms text, day_night text)");
        db.execSQL("create table if not exists " + groupTable + " (_id integer primary key autoincrement, name text,"
                + " address text, icon text, bind_keys text, members text, status text, extra1 text, extra2 text)");
    }

    /** Drops the network's two tables. */
    public void deleteMesh(String name) {
        // The tables are found only if the stripped name equals the showName that addMesh was
        // given.
        String showName = VerifyCodec.stripVerifyBytes(name);
        SQLiteDatabase db = db();
        db.execSQL("drop table if exists " + getDeviceTableName(showName));
        db.execSQL("drop table if exists " + getGroupTableName(showName));
    }
}
