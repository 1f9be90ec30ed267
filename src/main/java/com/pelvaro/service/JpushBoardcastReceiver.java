/*
 * Starts KeepAliveService as a foreground service on every broadcast it receives; that service
 * must then call startForeground within the platform's time limit.
 */
package com.pelvaro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class JpushBoardcastReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "@@JpushBoardcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(context,KeepAliveService.class);
        ContextCompat.startForegroundService(context, mIntent);
        Log.d(LOG_TAG,"startService:KeepAliveService");
    }
}
