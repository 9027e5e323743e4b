/*
 * Parses a JSON call into module, function and data; a missing name becomes an empty string, while
 * unparsable input leaves all three fields null.
 */
package app.bridge;

import org.json.JSONObject;

public class CallMessage {

    public String module;
    public String function;
    public JSONObject data;

    public CallMessage(String json) {
        JSONObject j = null;
        try {
            j = new JSONObject(json);
        } catch (Exception ignored) {
        }

        if (j != null) {
            module = j.optString("module", "");
            function = j.optString("function", "");
            data = j.optJSONObject("data");
        }
    }

}
