/*
 * Runs as a started service that moves itself to the foreground with a fixed notification, starts
 * its nested InnerService and initializes JPush. InnerService enters the foreground under the same
 * notification ID, then at once leaves the foreground, removing its notification, and stops
 * itself. onStartCommand returns START_STICKY, so the system may recreate the service after
 * killing it. Failures in any step are only logged.
 */
package com.pelvaro.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

public class KeepAliveService extends Service {
    private static final String LOG_TAG = "@@KeepAliveService";

    /**
     * Used by both the outer service and InnerService, so both foreground calls post under one ID.
     */
    final static int NOTIFICATION_ID = 1001;

    private static Notification getNotification(Context context) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("移动审批正在后台运行")
                .setContentText("")
                .setAutoCancel(true).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An exception skips the remaining steps; for example, if startForeground throws,
        // InnerService is never started and JPush is not initialized.
        try {
            startForeground(NOTIFICATION_ID,getNotification(this));
            startService(new Intent(this,InnerService.class));
            JPushInterface.init(getApplicationContext());
        }catch (Exception e){
            Log.d(LOG_TAG,e.toString());
        }
        return START_STICKY;
    }

    public static class InnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                startForeground(NOTIFICATION_ID, getNotification(this));
                stopForeground(true);
                stopSelf();
            }catch (Exception e){
                Log.d(LOG_TAG,e.toString());
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
