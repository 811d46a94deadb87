/*
 * Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult, with only the members this app
 * calls.
 */
package com.google.firebase.iid;

/**
 * What FirebaseInstanceId.getInstanceId() answers: the token that push messages are sent to.
 */
public interface InstanceIdResult {
    String getToken();
}
