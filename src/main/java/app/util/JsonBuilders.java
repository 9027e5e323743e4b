/*
 * Builds a JSONObject through chained puts; a put that throws is logged and skipped, so the chain
 * still gets the builder back.
 */
package app.util;

import org.json.JSONObject;

public abstract class JsonBuilders {
    public static JsonBuilder builder() {
        return new JsonBuilder();
    }

    public static class JsonBuilder {
        private final JSONObject json = new JSONObject();

        public JsonBuilder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (Throwable t) {
                Logger.logError(t);
            }
            return this;
        }

        public JsonBuilder putString(String key, String value) {
            try {
                json.put(key, value);
            } catch (Throwable t) {
                Logger.logError(t);
            }
            return this;
        }

        private JsonBuilder() {
        }

        /**
         * Returns the builder's own object, so puts made after build still change it.
         */
        public JSONObject build() {
            return json;
        }
    }
}
