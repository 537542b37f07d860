/*
 * Exercises the stored values of AppMarketSharePreferences: when the active report is due by time
 * of day, the maximum patch size in megabytes, the seven-day root-check interval, and the running
 * flow total.
 */
package com.cmcm.cmcar.util.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppMarketSharePreferencesTest {

    @Test
    public void activeReportIsDueTwiceADayTwoHoursApart() {
        RuntimeEnvironment.getApplication();
        // In a fresh process nothing is stored, so the report counts as not yet made today.
        assertFalse(AppMarketSharePreferences.isReportAcToday());
        AppMarketSharePreferences.setReportAcToday();
        assertTrue(AppMarketSharePreferences.isReportAcToday());

        long now = System.currentTimeMillis();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The branch runs only when more than 121 minutes have passed since midnight, because
        // otherwise a time 121 minutes back would fall on the previous day. At 01:00 it is
        // skipped.
        if (now - midnight.getTimeInMillis() > TimeUnit.MINUTES.toMillis(121)) {
            // Earlier today, more than two hours ago: due once more, then not again today.
            AppMarketSharePreferences.putLong(AppMarketSharePreferences.RePortTime, now - TimeUnit.MINUTES.toMillis(121));
            assertFalse(AppMarketSharePreferences.isReportAcToday());
            AppMarketSharePreferences.setReportAcToday();
            // setReportAcToday stored the current time, so the time is set back again. With two
            // reports already made today, a last report 121 minutes ago no longer makes it due.
            AppMarketSharePreferences.putLong(AppMarketSharePreferences.RePortTime, now - TimeUnit.MINUTES.toMillis(121));
            assertTrue(AppMarketSharePreferences.isReportAcToday());
        }
        // A new day starts the count again.
        AppMarketSharePreferences.putLong(AppMarketSharePreferences.RePortTime, midnight.getTimeInMillis() - 1);
        assertFalse(AppMarketSharePreferences.isReportAcToday());
        AppMarketSharePreferences.setReportAcToday();
        assertTrue(AppMarketSharePreferences.isReportAcToday());
    }

    @Test
    public void patchSizeRootCheckAndFlow() {
        RuntimeEnvironment.getApplication();
        // The default is 20 MB in bytes. saveMaxPatchSize takes megabytes, so 30 gives 30 × 1024 ×
        // 1024 = 31457280.
        assertEquals(20L * 1024 * 1024, AppMarketSharePreferences.getMaxPatchSize());
        AppMarketSharePreferences.saveMaxPatchSize(20);
        assertEquals(20L * 1024 * 1024, AppMarketSharePreferences.getMaxPatchSize());
        AppMarketSharePreferences.saveMaxPatchSize(30);
        assertEquals(30L * 1024 * 1024, AppMarketSharePreferences.getMaxPatchSize());

        assertTrue(AppMarketSharePreferences.isAutoRootCheckSurpassDay());
        // Six days and 23 hours is still inside the interval. Exactly seven days, below, is past
        // it.
        AppMarketSharePreferences.setAutoRootCheckTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(6 * 24 + 23));
        assertFalse(AppMarketSharePreferences.isAutoRootCheckSurpassDay());
        AppMarketSharePreferences.setAutoRootCheckTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7));
        assertTrue(AppMarketSharePreferences.isAutoRootCheckSurpassDay());

        AppMarketSharePreferences.saveFlow(100);
        // saveFlow adds to the total, and a negative amount subtracts: 100 + (-30) = 70.
        AppMarketSharePreferences.saveFlow(-30);
        assertEquals(70, AppMarketSharePreferences.getAllFlow());
    }
}
