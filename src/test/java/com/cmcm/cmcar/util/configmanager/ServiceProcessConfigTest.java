package com.cmcm.cmcar.util.configmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cmcm.cmcar.CarApp;
import com.cmcm.cmcar.provider.ConfigProvider;
import com.cmcm.cmcar.util.system.RuntimeCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Host config in the service process, whose name ends in ":service".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessConfigTest.ServiceProcessApp.class)
public class ServiceProcessConfigTest {

    /** The app as the system starts it in its service process. */
    public static class ServiceProcessApp extends CarApp {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            RuntimeCheck.Init(base.getPackageName() + ":service");
        }
    }

    @Test
    public void theServiceProcessKeepsConfigInItsOwnPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(RuntimeCheck.IsServiceProcess());
        ServiceConfigManager config = ServiceConfigManager.getInstanse(app);
        config.setIntValue("i", 3);
        config.setLastBatchReportTime(42L);

        assertEquals(3, app.getSharedPreferences("com.cmcm.cmcar_preferences", Context.MODE_PRIVATE).getInt("i", 0));
        assertEquals(42L, config.getLastBatchReportTime());
        // Other processes read the same file through the provider.
        assertEquals(3, ConfigProvider.getIntValue("i", 0));
    }
}
