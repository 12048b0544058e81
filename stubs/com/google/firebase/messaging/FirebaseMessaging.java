/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessaging (Firebase Cloud Messaging, a push
 * service no registry serves here). It reaches no server: it keeps the topics the app subscribes to,
 * so the app runs and the subscriptions can be read back.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        if (topic == null) {
            throw new IllegalArgumentException("topic is null");
        }
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        if (topic == null) {
            throw new IllegalArgumentException("topic is null");
        }
        topics.remove(topic);
    }

    /** The topics subscribed to now (not a member of the real class). */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
