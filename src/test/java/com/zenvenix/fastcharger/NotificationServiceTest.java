/*
 * Robolectric tests that send a sticky battery broadcast, open MainActivity to start
 * NotificationService, and inflate the posted notification's views to check its texts, icon, flags
 * and tap target. They cover Fahrenheit and stored Celsius output, health labels, removal on
 * destroy, and level-to-icon bands via batteryLevelSet.
 */
package com.zenvenix.fastcharger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * 357 tenths of a degree is 35.7°C; the expected texts use 35, and 35 × 9 / 5 + 32 gives the
     * 95.0°F shown.
     */
    private void battery(int level, int health) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 357).putExtra(BatteryManager.EXTRA_HEALTH, health));
        // Sticky, so a receiver the service registers later still gets the latest intent; idling
        // the main looper delivers it to receivers already registered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Opens MainActivity as the launcher does, then creates the service that it starts.
    private ServiceController<NotificationService> launch() {
        Robolectric.setupActivity(MainActivity.class);
        // Robolectric only records startService calls, so the recorded intent is taken and the
        // service is created from it here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(NotificationService.class, started).create();
    }

    private Notification notification() {
        // Id 1 is the notification the service posts; this is null when none is posted or it was
        // cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private View shown() {
        // Inflates the RemoteViews afresh on each call, so reads reflect the most recently posted
        // notification.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void launcherStartsServiceThatShowsBattery() {
        battery(57, BatteryManager.BATTERY_HEALTH_GOOD);
        launch();
        int ongoing = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        assertEquals(ongoing, notification().flags & ongoing);
        assertEquals("57%", text(R.id.percent_battery));
        assertEquals("95.0°F - Good", text(R.id.sum_information));
        ImageView icon = shown().findViewById(R.id.image_battery);
        assertEquals(R.drawable.b60, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        // A later broadcast while the service runs must update the same notification in place.
        battery(12, BatteryManager.BATTERY_HEALTH_GOOD);
        assertEquals("12%", text(R.id.percent_battery));
    }

    @Test
    public void storedCelsiusSettingShowsCelsius() {
        // commit writes synchronously, so the value is stored before the service reads it; 1 means
        // Celsius.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("temp", 1).commit();
        battery(57, BatteryManager.BATTERY_HEALTH_GOOD);
        launch();
        assertEquals("35°C - Good", text(R.id.sum_information));
    }

    @Test
    public void destroyedServiceRemovesNotificationAndIgnoresBattery() {
        battery(57, BatteryManager.BATTERY_HEALTH_GOOD);
        launch().destroy();
        assertNull(notification());
        // After destroy, a new broadcast must not post the notification again.
        battery(57, BatteryManager.BATTERY_HEALTH_GOOD);
        assertNull(notification());
    }

    @Test
    public void healthTexts() {
        launch();
        int[] healths = {BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_DEAD,
                BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_HEALTH_UNKNOWN};
        // Unknown health maps to an empty label, leaving only the separator after the temperature.
        String[] texts = {"Overheat", "Dead", "Cold", ""};
        for (int i = 0; i < healths.length; i++) {
            battery(50, healths[i]);
            assertEquals("95.0°F - " + texts[i], text(R.id.sum_information));
        }
    }

    @Test
    public void levelBandsIncludeTheirUpperBound() {
        // Pairs straddle each band edge: 85 still gives b80 while 86 gives b90, so upper bounds
        // stay in the lower band.
        int[] levels = {10, 11, 70, 71, 85, 86, 95, 96, 100};
        int[] icons = {R.drawable.b10, R.drawable.b20, R.drawable.b70, R.drawable.b80, R.drawable.b80,
                R.drawable.b90, R.drawable.b90, R.drawable.b100, R.drawable.b100};
        for (int i = 0; i < levels.length; i++) {
            assertEquals("level " + levels[i], icons[i], new NotificationService().batteryLevelSet(levels[i]));
        }
    }
}
