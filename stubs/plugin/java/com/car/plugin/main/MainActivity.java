/*
 * Stand-in for the main plugin (com.car.plugin.main), which can't be had: its main screen, which
 * Splash opens.
 */
package com.car.plugin.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Main plugin");
        setContentView(text);
    }
}
