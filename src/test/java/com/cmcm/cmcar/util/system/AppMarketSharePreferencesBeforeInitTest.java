/*
 * Checks that isNeedGZip() already answers true in a process whose plain Application never calls
 * AppMarketSharePreferences.init().
 */
package com.cmcm.cmcar.util.system;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A process in which the app's start has not run init() yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppMarketSharePreferencesBeforeInitTest {

    @Test
    public void gzipIsOnBeforeInit() {
        RuntimeEnvironment.getApplication();
        assertTrue(AppMarketSharePreferences.isNeedGZip());
    }
}
