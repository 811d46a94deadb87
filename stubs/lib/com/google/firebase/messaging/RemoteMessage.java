/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage, with only the members this
 * app calls.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * A push message: its data as key/value pairs.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
