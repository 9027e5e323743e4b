/*
 * Immutable response created through ResponseBuilder. toJson renders it as an object with code,
 * and with data only when data is set.
 */
package com.gg.hp;

import org.json.JSONObject;

import app.util.JsonBuilders;

public class JsbResponse {

    private final int code;
    private final JSONObject data;

    public JSONObject toJson() {
        JsonBuilders.JsonBuilder builder = JsonBuilders.builder();
        builder.put("code", code);
        if (data != null) {
            builder.put("data", data);
        }
        return builder.build();
    }

    private JsbResponse(ResponseBuilder builder) {
        this.code = builder.code;
        this.data = builder.data;
    }

    /**
     * builder() starts from code 104; other codes come from calling the ResponseBuilder
     * constructor directly.
     */
    public static ResponseBuilder builder() {
        return new ResponseBuilder(104);
    }

    public static class ResponseBuilder {

        private final int code;
        private JSONObject data;

        public ResponseBuilder(int code) {
            this.code = code;
        }

        public JsbResponse build() {
            return new JsbResponse(this);
        }

    }

}
