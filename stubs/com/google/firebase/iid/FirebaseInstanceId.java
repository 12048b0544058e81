/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, the push
 * service's device token). There is no push service here, so the device has no token yet: getToken
 * answers null, as the real one does before a token is issued.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
