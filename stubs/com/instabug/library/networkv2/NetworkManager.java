/*
 * Stand-in for the feedback SDK's network manager (not served): sends an app.network.Request with
 * OkHttp to the SDK's server URL (SettingsManager.setEndpoint, pointed at the server stand-in by
 * runs and tests) and answers on OkHttp's thread.
 */
package com.instabug.library.networkv2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.network.Request;
import app.network.RequestParameter;
import app.settings.SettingsManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NetworkManager {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public void doRequest(Request request, Request.Callbacks<RequestResponse, Throwable> callbacks) {
        String base = SettingsManager.getInstance().getServerUrl();
        if (base == null) {
            callbacks.onFailed(new IOException("No server URL is set"));
            return;
        }
        HttpUrl.Builder url = HttpUrl.get(base.replaceAll("/+$", "") + request.getEndpoint()).newBuilder();
        for (RequestParameter<?> parameter : request.getParameters()) {
            url.addQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
        }
        okhttp3.Request.Builder call = new okhttp3.Request.Builder().url(url.build()).method(request.getMethod(), null);
        for (RequestParameter<?> header : request.getHeaders()) {
            call.header(header.getKey(), String.valueOf(header.getValue()));
        }
        CLIENT.newCall(call.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbacks.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Map<String, String> headers = new HashMap<>();
                for (String name : response.headers().names()) {
                    headers.put(name.toLowerCase(), response.header(name));
                }
                callbacks.onSucceeded(new RequestResponse(response.code(), response.body().string(), headers));
            }
        });
    }
}
