/*
 * Writes values of several types through a ServiceConfigManager obtained without a context. It
 * reads them back three ways: through the manager, straight from the com.cmcm.cmcar_preferences
 * file, and through ConfigProvider. All three are expected to see the same values.
 */
package com.cmcm.cmcar.util.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cmcm.cmcar.provider.ConfigProvider;
import com.cmcm.cmcar.util.system.RuntimeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Host config outside the service process: every value goes through ConfigProvider, which serves
 * the service process's preference file.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceConfigManagerTest {

    @Test
    public void otherProcessesKeepTheirConfigThroughTheProvider() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(RuntimeCheck.IsServiceProcess());
        // Outside the service process the manager is expected to work even when given a null
        // context.
        ServiceConfigManager config = ServiceConfigManager.getInstanse(null);

        config.setStringValue("s", "v");
        config.setFloatValue("f", 2.5f);
        config.setBooleanValueForce("b", true);
        // Key and value arrays are paired; the negative value for neg is expected not to be
        // stored, and arrays of unequal length (one key, two values) store nothing.
        config.setMultiLongValue(new String[]{"a", "neg"}, new long[]{5, -1});
        config.setMultiLongValue(new String[]{"x"}, new long[]{1, 2});

        assertEquals("v", config.getStringValue("s", null));
        assertEquals(2.5f, config.getFloatValue("f", 0f), 0f);
        assertTrue(config.getBooleanValue("b", false));
        assertEquals(5, config.getLongValue("a", 0));
        assertFalse(config.hasKey("neg"));
        assertFalse(config.hasKey("x"));
        assertEquals(9, config.getIntValue("missing", 9));
        // The long reaches the preference file itself, not only the manager's view of it.
        assertEquals(5L, app.getSharedPreferences("com.cmcm.cmcar_preferences", Context.MODE_PRIVATE).getLong("a", 0));
        assertEquals(5, ConfigProvider.getLongValue("a", 0));
    }
}
