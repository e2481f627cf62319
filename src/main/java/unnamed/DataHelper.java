/*
 * Reads and writes network rows of the DefaultMesh table through MeshDbManager.db(): loadMeshes
 * maps each row to a Mesh, removeMesh deletes by account, and saveAlarms writes one account's
 * alarm JSON.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.braralor.meshlamp.model.Mesh;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The networks: rows of the DefaultMesh table.
 */
public class DataHelper {

    /** Every network, keyed by Mesh.name, in the order they were added. */
    public Map<String, Mesh> loadMeshes() {
        Map<String, Mesh> meshes = new LinkedHashMap<>();
        // Sorting by _id and filling a LinkedHashMap keeps the insertion order; a repeated account
        // keeps its first position but takes the later row's data.
        Cursor cursor = MeshDbManager.db().query("DefaultMesh", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            Mesh mesh = new Mesh();
            mesh.name = cursor.getString(cursor.getColumnIndexOrThrow("account"));
            // The display name is the account with its verify bytes removed, while the full
            // account stays the map key and the database key.
            mesh.showName = VerifyCodec.stripVerifyBytes(mesh.name);
            mesh.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            mesh.deviceTable = cursor.getString(cursor.getColumnIndexOrThrow("device_table_name"));
            mesh.groupTable = cursor.getString(cursor.getColumnIndexOrThrow("group_table_name"));
            mesh.factoryName = cursor.getString(cursor.getColumnIndexOrThrow("factory_name"));
            mesh.factoryPassword = cursor.getString(cursor.getColumnIndexOrThrow("factory_password"));
            mesh.mAlarmStr = cursor.getString(cursor.getColumnIndexOrThrow("mesh_alarm_data"));
            // Every network starts with an empty, ordered gateway map.
            mesh.gatewayData = new LinkedHashMap<>();
            meshes.put(mesh.name, mesh);
        }
        cursor.close();
        return meshes;
    }

    public void removeMesh(String name) {
        MeshDbManager.db().delete("DefaultMesh", "account = ?", new String[]{name});
    }

    /** Saves the network alarms; returns the number of rows written, -1 on failure. */
    public int saveAlarms(String meshName, String json) {
        ContentValues values = new ContentValues();
        values.put("mesh_alarm_data", json);
        try {
            return MeshDbManager.db().update("DefaultMesh", values, "account = ?", new String[]{meshName});
        } catch (RuntimeException e) {
            // A database error becomes -1 instead of propagating.
            return -1;
        }
    }
}
