/*
 * Wraps a JSONObject so that lookups return a fallback instead of throwing. A missing key or a bad
 * parse gives null for strings and objects. For arrays, a missing key gives null and a failed
 * parse gives an empty array.
 */
package in.selrilia.attendance;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHandler {

    private JSONObject jsonObject;

    public JsonHandler(JSONObject inputJsonObject) {
        jsonObject = inputJsonObject;
    }

    /**
     * Text that fails to parse leaves jsonObject null. Every later lookup then fails inside its
     * try and returns its fallback.
     */
    public JsonHandler(String jsonString) {
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
    }

    /**
     * A missing key or a null wrapped object gives null. Non-string values come back as their
     * string form.
     */
    public String getKeyValue(String key) {
        try {
            return jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getChild(String key) {
        try {
            return jsonObject.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optJSONArray gives null when the key is missing or is not an array. The catch, reached when
     * jsonObject is null, gives an empty array instead.
     */
    public JSONArray getChildArray(String key) {
        try {
            return jsonObject.optJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
            // Return empty JSON array
            return new JSONArray();
        }
    }

}
