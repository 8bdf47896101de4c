/*
 * Keeps an ongoing status-bar notification that shows battery charge, temperature and a health
 * message, and refreshes it on every battery-changed broadcast. onCreate reads the temperature
 * unit into mode and registers the receiver. Each broadcast stores the level in batteryLevel,
 * builds the text and calls setupNotification, which picks an icon through batteryLevelSet and
 * posts notification id 1. onDestroy unregisters the receiver and cancels that same id.
 */
package com.zenvenix.fastcharger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.widget.RemoteViews;

public class NotificationService extends Service {

    /**
     * A value of 1 shows Celsius and any other value shows Fahrenheit; it is read only once in
     * onCreate, so a later change of the stored setting is not seen until the service is
     * recreated.
     */
    int mode;
    /**
     * The receiver writes this before calling setupNotification, which reads it to choose the
     * battery icon.
     */
    int batteryLevel;

    public void setupNotification(String level, String msg) {

        int layoutId = R.layout.notification_layout;
        RemoteViews views = new RemoteViews(getApplicationContext().getPackageName(), layoutId);

        views.setImageViewResource(R.id.image_battery,
                batteryLevelSet(batteryLevel)
        );
        views.setTextViewText(R.id.percent_battery, level);

        views.setTextViewText(R.id.sum_information, msg);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Intent intent = new Intent(getApplicationContext(),
                MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),
                1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = builder.setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(getString(R.string.app_name))
                .setContent(views)
                .build();

        // Ongoing plus no-clear keeps the user from swiping the notification away while the
        // service runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing id 1 replaces the previous notification on each update instead of stacking new
        // ones.
        notificationManager.notify(1, notification);

    }

    public BroadcastReceiver notificationInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {

            String msg = "";

            // Extras missing from the intent default to 0.
            int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            int temp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            // EXTRA_TEMPERATURE is in tenths of a degree, and integer division truncates, so 347
            // becomes 34.
            int temper = temp / 10;

            // Only four health states set a message; any other leaves msg empty, so the text ends
            // in " - ".
            msg = health == BatteryManager.BATTERY_HEALTH_GOOD
                    ? getString(R.string.good) : msg;
            msg = health == BatteryManager.BATTERY_HEALTH_OVERHEAT
                    ? getString(R.string.over_heat) : msg;
            msg = health == BatteryManager.BATTERY_HEALTH_DEAD
                    ? getString(R.string.battery_dead) : msg;

            msg = health == BatteryManager.BATTERY_HEALTH_COLD
                    ? getString(R.string.battery_cool) : msg;

            // For temper 34 in Fahrenheit mode, 34 * 9 / 5 + 32 gives 93.2, shown as "93.2°F"
            // because the result is a float.
            String temperature = mode == 1 ? temper + "°C"
                    : convertCelciusToFahrenheit(temper) + "°F";
            setupNotification(batteryLevel + "%", temperature + " - " + msg);

        }
    };

    private float convertCelciusToFahrenheit(float cel) {
        return cel * 9.0F / 5.0F + 32.0F;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mode = StoreInformation.newInstance(getBaseContext()).getTemp();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(notificationInfoReceiver, ifilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationInfoReceiver);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers the receiver.
        return START_STICKY;
    }

    /**
     * Maps a percentage to one drawable per band with exclusive lower bounds, so 50 gives b50 and
     * 51 gives b60. The bands widen near the top: 71 to 85 use b80 and 86 to 95 use b90.
     */
    public int batteryLevelSet(int level) {

        // Levels above 95 fall through to the full icon
        int idCurrent = R.drawable.b100;

        if (level <= 10) {
            idCurrent = R.drawable.b10;
        }
        if (level <= 20 && level > 10) {
            idCurrent = R.drawable.b20;
        }
        if (level <= 30 && level > 20) {
            idCurrent = R.drawable.b30;
        }
        if (level <= 40 && level > 30) {
            idCurrent = R.drawable.b40;
        }
        if (level <= 50 && level > 40) {
            idCurrent = R.drawable.b50;
        }
        if (level <= 60 && level > 50) {
            idCurrent = R.drawable.b60;
        }
        if (level <= 70 && level > 60) {
            idCurrent = R.drawable.b70;
        }
        if (level <= 85 && level > 70) {
            idCurrent = R.drawable.b80;
        }
        if (level <= 95 && level > 85) {
            idCurrent = R.drawable.b90;
        }
        if (level == 100) {
            idCurrent = R.drawable.b100;
        }

        return idCurrent;

    }

}
