package unnamed;

import org.json.JSONObject;

/**
 * Hears the answer of a call made in the background: which call it was, and what it answered.
 */
public interface JsonCallback {

    void doCallback(int methodId, JSONObject data);
}
