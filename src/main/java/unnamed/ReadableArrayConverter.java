package unnamed;

import com.facebook.react.bridge.ReadableArray;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns an array from JS into JSON, to hand it on as text.
 */
public final class ReadableArrayConverter {

    private ReadableArrayConverter() {
    }

    public static JSONArray toJsonArray(ReadableArray array) throws JSONException {
        return new JSONArray(array.toArrayList());
    }
}
