package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Google's push provider (Firebase Cloud Messaging), which cannot be had here. It
 * only hands out a token for this install, made at random on first use; nothing is ever pushed.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null here, unlike Firebase, whose getToken gives null until a token is made.
     */
    public String getToken() {
        return token;
    }
}
