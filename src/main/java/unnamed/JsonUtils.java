/*
 * Converts between preset slots and a JSON object whose keys are the slot ids as decimal text, so
 * slot 3 is stored under "3".
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Preset slots (SparseArray of ColorLump) to and from JSON keyed by slot id.
 */
public final class JsonUtils {

    /** "" gives an empty array, never null. */
    @SuppressWarnings("unchecked")
    public static <T> SparseArray<T> fromJson(String json) {
        SparseArray<T> array = new SparseArray<>();
        if (TextUtils.isEmpty(json)) {
            return array;
        }
        JSONObject object = JSON.parseObject(json);
        for (String key : object.keySet()) {
            // Every value is read as ColorLump whatever T is, and a key that is not an integer
            // makes parseInt throw NumberFormatException.
            array.put(Integer.parseInt(key), (T) object.getObject(key, ColorLump.class));
        }
        return array;
    }

    public static String toJson(SparseArray<?> array) {
        JSONObject object = new JSONObject();
        // A null array yields an empty JSON object.
        for (int i = 0; array != null && i < array.size(); i++) {
            object.put(Integer.toString(array.keyAt(i)), JSON.toJSON(array.valueAt(i)));
        }
        return object.toJSONString();
    }
}
