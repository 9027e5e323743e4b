/*
 * Checks that decoding a Gid from JSON holding only an id stamps updatedAt with the current time,
 * and that encoding writes the id alone, leaving updatedAt out.
 */
package com.taptap.sdk.gid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taptap.sdk.gid.data.response.Gid;

import kotlinx.serialization.json.Json;

import org.junit.Test;

public class GidTest {

    @Test
    public void decodesTheIdAndStampsUpdatedAtAtDecoding() {
        long before = System.currentTimeMillis();
        Gid gid = Json.Default.decodeFromString(Gid.Companion.serializer(), "{\"id\":\"g-1\"}");
        assertEquals("g-1", gid.getId());
        assertTrue(gid.getUpdatedAt() >= before && gid.getUpdatedAt() <= System.currentTimeMillis());
        assertEquals("{\"id\":\"g-1\"}", Json.Default.encodeToString(Gid.Companion.serializer(), gid));
    }
}
