/*
 * When its job runs, starts KeepAliveService in the foreground, moves this job service to the
 * foreground under the same notification ID, initializes JPush and reports the job finished.
 * onStartJob returns false, marking the work as done synchronously. onStopJob returns true, asking
 * for a retry if the system stops the job early.
 */
package com.pelvaro.service;

import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

public class NotificationService extends JobService {
    private static final String LOG_TAG = "@@NotificationService";

    final static int NOTIFICATION_ID = 1001;

    private static Notification getNotification(Context context) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_btn_speak_now)
                .setContentTitle("移动审批正在后台运行")
                .setContentText("")
                .setAutoCancel(true).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            ContextCompat.startForegroundService(this, new Intent(this, KeepAliveService.class));
            startForeground(NOTIFICATION_ID, getNotification(this));
            JPushInterface.init(getApplicationContext());
            // Passing true asks the scheduler to reschedule this job under its backoff policy.
            jobFinished(params,true);
            Log.d(LOG_TAG, "JobService正在后台运行");
        } catch (Exception e) {
            Log.d(LOG_TAG, e.toString());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(LOG_TAG,"onStopJob");
        return true;
    }
}
