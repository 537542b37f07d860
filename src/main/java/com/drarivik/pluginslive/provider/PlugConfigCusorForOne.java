package com.drarivik.pluginslive.provider;

import android.content.SharedPreferences;

/**
 * The cursor of a single key.
 */
class PlugConfigCusorForOne extends PlugConfigCusor {

    PlugConfigCusorForOne(String key, SharedPreferences prefs) {
        super(new String[]{key}, prefs);
    }
}
