/*
 * Serializes a message as the UTF-8 bytes of the JSON object its subclass builds in toJson(); any
 * failure there is rethrown unchecked as an IllegalStateException wrapping the cause.
 */
package com.tapsdk.tapad.protobuf;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A message of the SDK's wire format. toByteArray() gives the bytes sent: the message as JSON
 * text, the plainest encoding both ends can read.
 */
public abstract class AbstractMessageLite {
    protected abstract JSONObject toJson() throws Exception;

    public byte[] toByteArray() {
        try {
            return toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
