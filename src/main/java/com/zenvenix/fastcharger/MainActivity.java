/*
 * Starts NotificationService whenever this activity is created; it sets no layout and does nothing
 * else.
 */
package com.zenvenix.fastcharger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NotificationService.class));
    }
}
