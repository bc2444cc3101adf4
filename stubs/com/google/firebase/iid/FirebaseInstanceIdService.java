// Stands in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase (firebase-iid): the
// service the app extends to hear that the install's push token was made or changed. Started with
// the action com.google.firebase.INSTANCE_ID_EVENT, it calls onTokenRefresh on a worker thread.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    /** Called when the token is made or changes; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
        // Apps override this; the base class has nothing to do.
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && FirebaseInstanceId.TOKEN_REFRESH_ACTION.equals(intent.getAction())) {
            new Thread(() -> {
                onTokenRefresh();
                stopSelf(startId);
            }, "firebase-iid-refresh").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
