/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (and its
 * Builder and callbacks), with only the members this app calls. The real client connects to the
 * Google Play services app; the APIs behind this one (sign-in, location, activity recognition) are
 * stand-ins in this app, so connecting always succeeds.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A client for the APIs it was built with. connect() answers on the main looper, as the real one
 * does: isConnected() turns true and every ConnectionCallbacks gets onConnected(null). A client
 * built with enableAutoManage connects when it is built.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    private final Context context;
    private final List<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private FragmentActivity autoManageActivity;

    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<>(builder.apis);
        this.connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        this.autoManageActivity = builder.autoManageActivity;
    }

    /**
     * The context the client was built with; the location stand-in reaches LocationManager
     * through it.
     */
    public Context getContext() {
        return context;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public void connect() {
        synchronized (this) {
            if (connected || connecting) {
                return;
            }
            connecting = true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    // disconnect() before this ran cancels the attempt.
                    if (!connecting) {
                        return;
                    }
                    connecting = false;
                    connected = true;
                }
                for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /**
     * Connects on the calling thread (never the main one, as with the real client) and returns the
     * outcome; the callbacks are not called.
     */
    public synchronized ConnectionResult blockingConnect() {
        connecting = false;
        connected = true;
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public synchronized void disconnect() {
        connecting = false;
        connected = false;
    }

    /**
     * Ends the management by the activity given to enableAutoManage; the connection stays as it is.
     */
    public synchronized void stopAutoManage(@NonNull FragmentActivity activity) {
        if (autoManageActivity == activity) {
            autoManageActivity = null;
        }
    }

    @Override
    public String toString() {
        return "GoogleApiClient{apis=" + apis + ", connected=" + connected + "}";
    }

    /**
     * Connecting never fails here, so the OnConnectionFailedListeners given are never called.
     */
    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private FragmentActivity autoManageActivity;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder addApi(@NonNull Api<?> api) {
            apis.add(api);
            return this;
        }

        public <O> Builder addApi(@NonNull Api<O> api, @NonNull O options) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(@NonNull FragmentActivity activity,
                                        @Nullable OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            if (autoManageActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
