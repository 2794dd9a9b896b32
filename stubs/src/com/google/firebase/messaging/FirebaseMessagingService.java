// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging): a Service that is started
// the way the platform delivers a push. An intent with action "com.google.firebase.messaging.NEW_TOKEN"
// hands the stand-in's token (FirebaseInstanceId) to onNewToken; any other intent with extras is a
// message, handed to onMessageReceived as a RemoteMessage made from those extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (task.isSuccessful()) {
                        onNewToken(task.getResult().getToken());
                    }
                    stopSelf(startId);
                }
            });
            return START_NOT_STICKY;
        }
        if (intent != null && intent.getExtras() != null) {
            // This runs on the main thread, because onStartCommand does. The real service calls
            // onMessageReceived on a background thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
