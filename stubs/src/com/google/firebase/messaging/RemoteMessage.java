// Stand-in for Firebase's RemoteMessage (firebase-messaging): a push message made from the extras
// of the intent that delivers it. The extra "gcm.notification.body" is the notification's body;
// the other string extras, except those starting with "gcm." or "google.", are the data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String body = null;
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if (value == null) {
                continue;
            }
            if (key.equals("gcm.notification.body")) {
                body = value;
            } else if (!key.startsWith("gcm.") && !key.startsWith("google.")) {
                // Only keys starting with "gcm." or "google." are left out here. The real
                // RemoteMessage also keeps "from", "message_type" and "collapse_key" out of
                // getData().
                data.put(key, value);
            }
        }
        notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
