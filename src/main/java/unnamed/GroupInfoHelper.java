/*
 * Reads and writes the group table named by tableName. loadGroupInfos turns each row into a
 * GroupInfo keyed by address, the update methods rewrite one column for a given address, and
 * removeDevice reloads all groups and rewrites the ones that hold a lamp. Addresses are passed as
 * decimal strings because that is how the rows store them.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The current network's group table.
 */
public class GroupInfoHelper extends TableHelper {

    public SparseArray<GroupInfo> loadGroupInfos() {
        SparseArray<GroupInfo> groups = new SparseArray<>();
        Cursor cursor = rows();
        while (cursor.moveToNext()) {
            GroupInfo group = new GroupInfo();
            group.name = text(cursor, "name");
            // The address must parse as an integer, otherwise this throws NumberFormatException;
            // when two rows share an address, the later row replaces the earlier one in the array.
            group.meshAddress = Integer.parseInt(text(cursor, "address"));
            String icon = text(cursor, "icon");
            // An empty icon or status column reads as 0 instead of failing to parse.
            group.iconIndex = TextUtils.isEmpty(icon) ? 0 : Integer.parseInt(icon);
            group.bindKeys = AlarmParser.stringToList(text(cursor, "bind_keys"));
            for (int member : AlarmParser.stringToList(text(cursor, "members"))) {
                // Members stored as "3,7" load with each address as both key and value, giving
                // {3:3, 7:7}.
                group.deviceIds.put(member, member);
            }
            String status = text(cursor, "status");
            group.status = TextUtils.isEmpty(status) ? 0 : Integer.parseInt(status);
            groups.put(group.meshAddress, group);
        }
        cursor.close();
        return groups;
    }

    public String getGroupName(String address) {
        Cursor cursor = MeshDbManager.db().query(tableName, new String[]{"name"}, "address = ?", new String[]{address},
                null, null, null);
        // Returns the first matching row's name, or null when no group has that address.
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    public int updateGroupName(String name, String address) {
        return update("name", name, address);
    }

    public int updateGroupIcon(String address, String iconIndex) {
        return update("icon", iconIndex, address);
    }

    public int updateGroupKeys(String keys, String address) {
        return update("bind_keys", keys, address);
    }

    /** Saves the group's member lamps. */
    public int updateGroupMembers(SparseArray<Integer> members, String address) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            // Saves the values, which equal the keys in arrays built by loadGroupInfos, so {3:3,
            // 7:7} is saved as "3,7".
            list.add(members.valueAt(i));
        }
        return update("members", AlarmParser.listToString(list), address);
    }

    public void addGroup(String name, String address, String icon, String bindKeys, String members, String status,
                         String extra1, String extra2) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", address);
        values.put("icon", icon);
        values.put("bind_keys", bindKeys);
        values.put("members", members);
        values.put("status", status);
        values.put("extra1", extra1);
        values.put("extra2", extra2);
        // Every column is stored as the string given, and loadGroupInfos expects address, icon and
        // status to parse as integers.
        MeshDbManager.db().insert(tableName, null, values);
    }

    public void removeGroup(String address) {
        MeshDbManager.db().delete(tableName, "address = ?", new String[]{address});
    }

    /** Removes a deleted lamp from every group's members. */
    public void removeDevice(int lampAddress) {
        SparseArray<GroupInfo> groups = loadGroupInfos();
        for (int i = 0; i < groups.size(); i++) {
            GroupInfo group = groups.valueAt(i);
            // Only the groups that hold the lamp are rewritten; the others keep their rows
            // untouched.
            if (group.deviceIds.get(lampAddress) != null) {
                group.deviceIds.remove(lampAddress);
                updateGroupMembers(group.deviceIds, Integer.toString(group.meshAddress));
            }
        }
    }
}
