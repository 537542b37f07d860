/*
 * Covers two layers of log filtering. First, a cloud setting that lets nothing through at any
 * level even with the user switch on, checked through ShadowLog per tag. Second,
 * CMLogLocalSetting, which reads an XML file named logsetting from external storage. It decides
 * per output, console or file, which levels and tags may pass.
 */
package com.cmcm.cmcar.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.cmcm.cmcar.util.log.ICMLogSetting.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CMLogTest {

    @Test
    public void theCloudSettingRefusingAllLogsNothingAtAnyLevel() {
        RuntimeEnvironment.getApplication();
        // The user's switch does not pass the cloud setting either.
        CMLogUtils.setUserSwitchEnable(true);
        CMLogUtils.v("V", "verbose");
        CMLogUtils.d("D", "debug");
        CMLogUtils.i("I", "info");
        CMLogUtils.w("W", "warn");
        CMLogUtils.e("E", "error", new IllegalStateException("boom"));
        CMLogUtils.core("C", "core");
        // Each tag is checked on its own, and the message names the level that leaked.
        for (String tag : new String[]{"V", "D", "I", "W", "E", "C"}) {
            assertEquals(tag, 0, ShadowLog.getLogsForTag(tag).size());
        }
    }

    @Test
    public void localSettingsEnableLevelsAndTagsPerOutput() throws Exception {
        RuntimeEnvironment.getApplication();
        // Storage must read as mounted and the file must exist before CMLogLocalSetting is
        // constructed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Console allows debug and tag Net, file allows error and skips the unknown level name,
        // and the top-level info is expected to enable neither output.
        Files.write(new File(Environment.getExternalStorageDirectory(), "logsetting").toPath(), ("<logsetting>"
                + "<console><level name=\"debug\"/><tag name=\"Net\"/></console>"
                + "<file><level name=\"error\"/><level name=\"nonsense\"/></file>"
                + "<level name=\"info\"/>"
                + "</logsetting>").getBytes(StandardCharsets.UTF_8));
        CMLogLocalSetting setting = new CMLogLocalSetting();

        // Levels are matched exactly rather than as a minimum: DEBUG passes while ERROR and INFO
        // do not, and tag Net passes at WARN.
        assertTrue(setting.isWriteConsoleEnable(Level.DEBUG, "Any"));
        assertTrue(setting.isWriteConsoleEnable(Level.WARN, "Net"));
        assertFalse(setting.isWriteConsoleEnable(Level.ERROR, "Any"));
        assertFalse(setting.isWriteConsoleEnable(Level.INFO, "Any"));
        assertTrue(setting.isWriteFileEnable(Level.ERROR, "Any"));
        // A tag listed for the console does not enable file output.
        assertFalse(setting.isWriteFileEnable(Level.DEBUG, "Net"));
        // CORE is expected to pass both outputs whatever the settings list.
        assertTrue(setting.isWriteConsoleEnable(Level.CORE, "Any"));
        assertTrue(setting.isWriteFileEnable(Level.CORE, "Any"));
    }
}
