// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): the push token is a random UUID made
// on first use and kept in the app's SharedPreferences (file "firebase_instance_id", key "token"),
// so it stays the same for the install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The preferences are read on the calling thread, and an already finished Task is returned.
     * The real getInstanceId completes later, in the background.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        try {
            SharedPreferences prefs = application().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            return new Task<>(new InstanceIdResult(token), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    /** The running app, as the platform's ActivityThread knows it (the real library has it from its init provider). */
    private static Context application() throws Exception {
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) {
            throw new IllegalStateException("No application is running");
        }
        return (Context) app;
    }
}
