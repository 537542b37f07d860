/*
 * Checks how AppInfo reads the channel from a META-INF entry name in the APK at sourceDir. With no
 * such entry both getters answer "100". An entry META-INF/cmcar_205_b gives "205_b", which is then
 * kept even after sourceDir points to an APK with another channel.
 */
package com.cmcm.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /**
     * Writes a zip of empty entries: only the entry names matter to the channel lookup.
     */
    private static File apk(Application app, String name, String... entries) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void theChannelComesFromTheApksMetaInf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().sourceDir = apk(app, "plain.apk", "AndroidManifest.xml").getPath();
        assertEquals("100", AppInfo.getChannelIdString());
        assertEquals("100", AppInfo.getRealChannelId());

        // The default is not kept: a channel found later is read, and then kept.
        app.getApplicationInfo().sourceDir = apk(app, "channel.apk", "AndroidManifest.xml", "META-INF/cmcar_205_b").getPath();
        assertEquals("205_b", AppInfo.getRealChannelId());
        app.getApplicationInfo().sourceDir = apk(app, "other.apk", "META-INF/cmcar_300").getPath();
        // other.apk carries channel 300, yet the value already found is still returned.
        assertEquals("205_b", AppInfo.getRealChannelId());
    }
}
