/*
 * Reads the temperature-unit setting from the app's default shared preferences. Instances come
 * from newInstance and hold no other state.
 */
package com.zenvenix.fastcharger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoreInformation {

    private final SharedPreferences preferences;

    private StoreInformation(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static StoreInformation newInstance(Context context) {
        return new StoreInformation(context);
    }

    // The temperature unit: 1 for Celsius, any other value for Fahrenheit.
    public int getTemp() {
        // A missing key yields 0, which counts as Fahrenheit.
        return preferences.getInt("temp", 0);
    }
}
