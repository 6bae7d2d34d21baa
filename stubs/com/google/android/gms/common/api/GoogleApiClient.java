// Stand-in for Google Play services' API client, written for this project: Play services can't
// be had here, so connecting always succeeds and only marks the client connected. An
// auto-managed client is connected when it is built.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private boolean connected;

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();
        private boolean autoManage;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            client.registerConnectionFailedListener(listener);
            return this;
        }

        public <O> Builder addApi(String api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            if (autoManage) client.connect();
            return client;
        }
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // As Play services does, this needs a connected client.
    public void clearDefaultAccountAndReconnect() {
        if (!connected) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        disconnect();
        connect();
    }

    // Connecting never fails here, so no listener is ever called and none is kept.
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }
}
