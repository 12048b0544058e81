/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, a push
 * service no registry serves here). It reaches no server: subscribing to a topic does nothing
 * beyond refusing a null topic, as the real one does.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        if (topic == null) {
            throw new IllegalArgumentException("topic is null");
        }
    }

    public void unsubscribeFromTopic(String topic) {
        if (topic == null) {
            throw new IllegalArgumentException("topic is null");
        }
    }
}
