/*
 * Runs as a foreground service whose notification opens MainActivity and carries a Stop action.
 * Each start command posts the notification first, then checks whether the intent came from that
 * Stop action. If so, it stores auto printing as not used, asks the main service manager's handler
 * to disable auto printing, and stops itself. Bound clients get the service instance through the
 * binder.
 */
package com.bixolon.mprint.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.bixolon.mprint.MainActivity;
import com.bixolon.mprint.R;
import com.bixolon.mprint.db.PrintSettingsManager;
import com.bixolon.mprint.utility.Constants;

public class BCMServiceManager extends Service {
    private final BCMServiceBinder bcmServiceBinder = new BCMServiceBinder();

    /**
     * Lets a client in the same process call the service directly. One final binder instance is
     * returned from every bind.
     */
    public class BCMServiceBinder extends Binder {
        public BCMServiceManager getService() {
            return BCMServiceManager.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return bcmServiceBinder;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification serviceNotification;

        serviceNotification = createNotification();
        // startForeground is called before the action check, so even a Stop request first posts
        // the notification.
        startForeground(Constants.SERVICE_START_ID, serviceNotification);

        if(intent != null) {
            String action = intent.getAction();

            if(action != null) {
                if(action.equals("ServiceStop") == true) {
                    // Stop ends auto printing as the Settings switch does: stored off, scan stopped.
                    MainActivity.settingsManager.updateInfo(PrintSettingsManager.DB_COLUMN_AUTO_PRINTING, PrintSettingsManager.SETTING_NOT_USED);
                    MainActivity.mServiceManager.getHandler().obtainMessage(Constants.MESSAGE_DISABLE_AUTO_PRINTING).sendToTarget();
                    stopSelf();
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
    }


    /**
     * Tapping the notification opens MainActivity (request code 0). Its Stop action sends this
     * service an intent with action "ServiceStop" (request code 1), which onStartCommand handles.
     * From Android O on, a channel whose id and name are the package name is created first, since
     * builders there need a channel id.
     */
    private Notification createNotification() {
        PendingIntent pendingIntent;
        PendingIntent stopService;

        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        Intent intent = new Intent(getBaseContext(), BCMServiceManager.class);
        intent.setAction("ServiceStop");
        stopService = PendingIntent.getService(getBaseContext(), 1, intent, 0);

        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(this);
        } else {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, getPackageName());
        }

        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.ic_stop_service, "Stop", stopService);

        return builder.build();
    }
}
