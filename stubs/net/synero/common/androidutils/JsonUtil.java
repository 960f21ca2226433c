// Stand-in for JsonUtil of the maker's utility library net.synero.common.androidutils (no registry
// serves it): a small working replacement of the members this app calls, written for this build.
package net.synero.common.androidutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /** Parses text as an object; bad or empty text gives an empty object, never null. */
    public static JSONObject toJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Parses text as an array; bad or empty text gives an empty array, never null. */
    public static JSONArray toJSONArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Length of the array, 0 for null. */
    public static int getLength(JSONArray array) {
        return array == null ? 0 : array.length();
    }

    /** The key's text, "" when the object or the key is missing or the value is a JSON null. */
    public static String getString(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    /** Appends every item of src to dest; a null src adds nothing. */
    public static void joinJSONArray(JSONArray dest, JSONArray src) {
        for (int i = 0; i < getLength(src); i++) {
            dest.put(src.opt(i));
        }
    }
}
