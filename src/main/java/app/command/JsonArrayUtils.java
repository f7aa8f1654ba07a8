/*
 * Provides JSONArray helpers: prepend copies into a new array with value first, and removeAt
 * changes the given array in place and returns it.
 */
package app.command;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUtils {
    public static final JSONArray prepend(JSONArray array, Object value) {
        JSONArray prepend = new JSONArray();
        prepend.put(value);
        // An element that fails to read is skipped, so the result can hold fewer than length()+1
        // items.
        for (int i=0; i<array.length(); ++i) {
            try {
                prepend.put(array.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return prepend;
    }

    public static final JSONArray removeAt(JSONArray array, int index) {
        array.remove(index);
        return array;
    }
}
