/*
 * Parses the space config answer from UTF-8 JSON bytes into one AdSpaceBitConfig per entry of
 * ad_space_configs, kept in the order of the answer.
 */
package com.tapsdk.tapad.group.entities;

import com.tapsdk.tapad.protobuf.Internal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** The space config answer: one entry per space asked for. */
public final class DirichletSdk$SpaceConfigResponse {
    private final Internal.ProtobufList<DirichletSdk$AdSpaceBitConfig> adSpaceConfigs = new Internal.ProtobufList<>();

    public static DirichletSdk$SpaceConfigResponse parseFrom(byte[] data) throws Exception {
        // Bytes that are not a JSON object make the JSONObject constructor throw, and parseFrom
        // passes that exception to the caller.
        JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        DirichletSdk$SpaceConfigResponse response = new DirichletSdk$SpaceConfigResponse();
        JSONArray spaces = json.optJSONArray("ad_space_configs");
        // A missing ad_space_configs array gives an empty list; one malformed entry fails the
        // whole parse.
        for (int i = 0; spaces != null && i < spaces.length(); i++) {
            response.adSpaceConfigs.add(new DirichletSdk$AdSpaceBitConfig(spaces.getJSONObject(i)));
        }
        return response;
    }

    public Internal.ProtobufList<DirichletSdk$AdSpaceBitConfig> getAdSpaceConfigsList() {
        return adSpaceConfigs;
    }
}
