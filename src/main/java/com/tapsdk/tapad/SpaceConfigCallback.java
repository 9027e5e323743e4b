/*
 * Turns an OkHttp call into one of the listener's two outcomes. onFail covers a transport error, a
 * non-2xx status, and a body that cannot be read or parsed. onSuccess gets the parsed response in
 * every other case.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.group.entities.DirichletSdk$SpaceConfigResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Reads the space config server's answer and hands it, or the failure, to the listener. */
public final class SpaceConfigCallback implements Callback {

    public interface SpaceConfigListener {
        void onSuccess(DirichletSdk$SpaceConfigResponse response);

        void onFail(Exception e);
    }

    private final SpaceConfigListener listener;

    public SpaceConfigCallback(SpaceConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onFail(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        DirichletSdk$SpaceConfigResponse parsed;
        try (Response r = response) {
            if (!r.isSuccessful()) {
                throw new IOException("space config: HTTP " + r.code());
            }
            // A null body throws here, and the catch turns that into onFail.
            parsed = DirichletSdk$SpaceConfigResponse.parseFrom(r.body().bytes());
        } catch (Exception e) {
            listener.onFail(e);
            return;
        }
        // onSuccess runs after the response is closed and outside the try, so an exception from
        // the listener does not come back through onFail.
        listener.onSuccess(parsed);
    }
}
