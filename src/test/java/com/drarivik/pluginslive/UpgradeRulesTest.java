/*
 * Checks UpgradeUtil's rules for the auto-check interval and for whether a plugin item needs
 * installing, under Robolectric so that PluginPref has an application to store into. setInterval
 * clamps its minute argument and stores the result, and getRemainInterval then measures that
 * interval against the last check time.
 */
package com.drarivik.pluginslive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.pluginslive.plugin.pref.PluginPref;
import com.drarivik.pluginslive.plugin.upgrade.bean.PluginItemBean;
import com.drarivik.pluginslive.plugin.util.UpgradeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRulesTest {

    @Test
    public void intervalIsKeptBetweenHalfAnHourAndADay() {
        RuntimeEnvironment.getApplication();
        // 5 minutes is below the floor and comes back as 30 minutes in milliseconds, 5000 minutes
        // is above the 24-hour ceiling, and 90 lies inside the range and is kept.
        assertEquals(TimeUnit.MINUTES.toMillis(30), UpgradeUtil.setInterval(5));
        assertEquals(TimeUnit.HOURS.toMillis(24), UpgradeUtil.setInterval(5000));
        assertEquals(TimeUnit.MINUTES.toMillis(90), UpgradeUtil.setInterval(90));
        // The last call, 90 minutes, is the value left in PluginPref.
        assertEquals(TimeUnit.MINUTES.toMillis(90), PluginPref.getInstance().getPluginsAutoCheckInterval());

        PluginPref.getInstance().setPluginsLastAutoCheckTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(60));
        long remain = UpgradeUtil.getRemainInterval();
        // A check 60 minutes ago under a 90-minute interval leaves about 30 minutes; the 5-second
        // tolerance absorbs clock time between the calls.
        assertTrue(String.valueOf(remain), Math.abs(remain - TimeUnit.MINUTES.toMillis(30)) < 5000);
        PluginPref.getInstance().setPluginsLastAutoCheckTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(100));
        // At 100 minutes the interval has already passed, and the remaining time comes back as a
        // 1000 ms floor instead of a negative number.
        assertEquals(1000, UpgradeUtil.getRemainInterval());
    }

    /**
     * Builds an item for plugin id 7 with the given version code.
     */
    private static PluginItemBean item(String version) {
        PluginItemBean bean = new PluginItemBean();
        bean.setId(7);
        bean.setVersioncode(version);
        return bean;
    }

    @Test
    public void onlyAPluginOfAnotherVersionNeedsInstalling() {
        RuntimeEnvironment.getApplication();
        // A null item and the first two version codes are reported as needing no install, while
        // the last, differing only in its final digit, needs one.
        assertTrue(UpgradeUtil.isNoNeedInstall(null));
        assertTrue(UpgradeUtil.isNoNeedInstall(item("1001")));
        assertTrue(UpgradeUtil.isNoNeedInstall(item("10010716122415")));
        assertFalse(UpgradeUtil.isNoNeedInstall(item("10010716122416")));
    }
}
