/*
 * Base for the per-network tables. The caller sets tableName once, and every query, name check and
 * single-column update then runs against that table through MeshDbManager's writable database.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table of the current network, rows keyed by the text of a mesh address and carrying a name.
 */
public abstract class TableHelper {
    protected String tableName;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isNameExist(String name) {
        // An exact, case-sensitive match on the name column; the cursor is read only for its
        // count.
        Cursor cursor = MeshDbManager.db().query(tableName, null, "name = ?", new String[]{name}, null, null, null);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /** Sets one column of the row at the address; returns the rows written, -1 on failure. */
    protected int update(String column, String value, String address) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        try {
            return MeshDbManager.db().update(tableName, values, "address = ?", new String[]{address});
        } catch (RuntimeException e) {
            return -1;
        }
    }

    protected Cursor rows() {
        // Returns all columns of all rows, ordered by _id, and the caller must close the cursor.
        return MeshDbManager.db().query(tableName, null, null, null, null, null, "_id");
    }

    protected static String text(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the column is absent, via getColumnIndexOrThrow.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
