/*
 * Opens the MeshLamp.db SQLite database at schema version 1 and creates the DefaultMesh table when
 * the database is first created. That table holds account, password, network, scene, alarm and
 * table-name columns. onUpgrade does nothing.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Создаёт таблицу DefaultMesh
 */

public class MeshDatabaseHelper extends SQLiteOpenHelper {
    public String createSql = "create table if not exists DefaultMesh (_id integer primary key autoincrement,account varchar, real_password varchar, gatewayId text, mesh_scene_data text, mesh_alarm_data text, net_id varchar, day_night text, color_lump text, password varchar, device_table_name varchar, group_table_name varchar, table_time varchar, factory_name varchar, factory_password varchar );";

    public MeshDatabaseHelper(Context context) {
        super(context, "MeshLamp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Because the statement uses "if not exists", running it against an existing table has no
        // effect.
        sqLiteDatabase.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
