/*
 * Robolectric tests of Splash timing on a paused main looper. When the plugin is ready, Splash
 * opens the main plugin's MainActivity at 1000 ms and finishes itself. When the plugin is not
 * initialised, Splash keeps waiting, opens the activity within 100 ms of the flag turning true,
 * and opens nothing once it has been destroyed.
 */
package com.cmcm.cmcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cmcm.cmcar.plugin.MainPluginModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensThePluginActivityAfterTheSplashTime() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Nothing at 900 ms and a start by 1000 ms together bound the splash delay to that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.car.plugin.main.MainActivity", started.getComponent().getClassName());
        // Splash finishes itself right after starting the plugin activity, so it does not stay on
        // the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void retriesEvery100msUntilThePluginIsInitialisedAndStopsWhenDestroyed() {
        // Drains the app's start first, so its work cannot set the flag back to true after the
        // test clears it.
        shadowOf(Looper.getMainLooper()).idle();
        MainPluginModule.isInitPluginModule = false;
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        // 1500 ms is well past the normal 1000 ms delay, yet nothing starts while the flag is
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());

        MainPluginModule.isInitPluginModule = true;
        // One 100 ms step after the flag turns true is enough for the next check to open the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("com.car.plugin.main.MainActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        MainPluginModule.isInitPluginModule = false;
        ActivityController<Splash> second = Robolectric.buildActivity(Splash.class).setup();
        // The second Splash is destroyed while still waiting. With the flag true for a further
        // 2000 ms it starts nothing, so its pending checks stop with it.
        second.pause().stop().destroy();
        MainPluginModule.isInitPluginModule = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }
}
