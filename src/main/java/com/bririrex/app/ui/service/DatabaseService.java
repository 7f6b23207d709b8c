/*
 * A started service that stops itself as soon as it is started, launched through
 * startDatabaseService, which does nothing for a null context.
 */
package com.bririrex.app.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动后立即自行停止的后台服务
 */
public class DatabaseService extends Service {

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Stopping inside onStart means the service does no work after being created and started.
        stopSelf();
    }

    public static void startDatabaseService(Context context){
        if(context==null){
            return;
        }
        Intent intent = new Intent(context,DatabaseService.class);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
