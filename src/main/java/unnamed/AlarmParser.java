/*
 * Converts alarms, day/night schedules and integer lists between objects and the text kept in
 * database columns, using fastjson for objects and comma-joined text for lists; each parse method
 * reads back what its matching writer produced.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarms, day/night schedules and key lists to and from the text stored in the tables.
 */
public final class AlarmParser {

    /** Alarms keyed by id; null or "" gives an empty array. */
    public static SparseArray<AlarmEvent> parse(String json) {
        SparseArray<AlarmEvent> alarms = new SparseArray<>();
        if (TextUtils.isEmpty(json)) {
            return alarms;
        }
        JSONObject object = JSON.parseObject(json);
        // Each key is the alarm id as decimal text, as toJson writes it; a non-numeric key makes
        // parseInt throw NumberFormatException.
        for (String key : object.keySet()) {
            alarms.put(Integer.parseInt(key), object.getObject(key, AlarmEvent.class));
        }
        return alarms;
    }

    public static JSONObject toJson(SparseArray<AlarmEvent> alarms) {
        JSONObject object = new JSONObject();
        // A null array gives an empty object; alarms with ids 2 and 5 give keys "2" and "5".
        for (int i = 0; alarms != null && i < alarms.size(); i++) {
            object.put(Integer.toString(alarms.keyAt(i)), JSON.toJSON(alarms.valueAt(i)));
        }
        return object;
    }

    public static JSONObject toJson(DeviceStateInfo info) {
        return (JSONObject) JSON.toJSON(info);
    }

    /** The schedule saved by toJson(DeviceStateInfo); null or "" gives an unset one. */
    public static DeviceStateInfo parseStateInfo(String json) {
        return TextUtils.isEmpty(json) ? new DeviceStateInfo() : JSON.parseObject(json, DeviceStateInfo.class);
    }

    /**
     * Joins with commas and no spaces, so [3, 7] gives "3,7", which stringToList splits back.
     */
    public static String listToString(List<Integer> list) {
        return TextUtils.join(",", list);
    }

    public static List<Integer> stringToList(String text) {
        List<Integer> list = new ArrayList<>();
        // A null or empty string gives an empty list, and any item that is not an integer makes
        // parseInt throw.
        if (!TextUtils.isEmpty(text)) {
            for (String item : text.split(",")) {
                list.add(Integer.parseInt(item));
            }
        }
        return list;
    }
}
