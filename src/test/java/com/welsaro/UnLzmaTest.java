/*
 * Checks UnLzma's extraction of the hello.txt.lzma resource to a file, both through extract7z and
 * through the private unLzmaDirectly reading the static gInputStream. It also checks the status
 * codes returned for null, missing and corrupt input. A successful extraction returns 0; the other
 * codes are compared as plain numbers.
 */
package com.welsaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.AssetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UnLzmaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsAnLzmaFile() throws Exception {
        File lzma = tmp.newFile("plugin.lzma");
        // REPLACE_EXISTING is needed because newFile has already created the empty target.
        Files.copy(getClass().getResourceAsStream("/hello.txt.lzma"), lzma.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        File out = new File(tmp.getRoot(), "plugin");

        assertEquals(0, new UnLzma().extract7z(lzma.getPath(), out.getPath()));
        assertEquals("plugin data for the lzma test\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void directExtractionTakesWhatEachReadOfTheStreamGives() throws Exception {
        // The opened asset as the native side reads it through readData, giving 7 bytes a read.
        byte[] lzma = getClass().getResourceAsStream("/hello.txt.lzma").readAllBytes();
        // The field and the method are private, so the test reaches them by reflection.
        Field stream = UnLzma.class.getDeclaredField("gInputStream");
        stream.setAccessible(true);
        stream.set(null, new ByteArrayInputStream(lzma) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping each read at 7 bytes forces the extraction to cope with short reads
                // until the stream ends.
                return super.read(b, off, Math.min(len, 7));
            }
        });
        Method direct = UnLzma.class.getDeclaredMethod("unLzmaDirectly", String.class);
        direct.setAccessible(true);
        File out = new File(tmp.getRoot(), "direct");

        // The method is static, so invoke gets null as its target.
        assertEquals(0, direct.invoke(null, out.getPath()));
        assertEquals("plugin data for the lzma test\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void statusCodes() throws Exception {
        UnLzma unLzma = new UnLzma();
        File out = new File(tmp.getRoot(), "out");
        // A null source gives 1001, and a path that doesn't exist gives 1.
        assertEquals(1001, unLzma.extract7z(null, out.getPath()));
        assertEquals(1, unLzma.extract7z(new File(tmp.getRoot(), "missing").getPath(), out.getPath()));

        File corrupt = tmp.newFile("corrupt.lzma");
        Files.write(corrupt.toPath(), "this is not lzma data at all".getBytes(StandardCharsets.UTF_8));
        // Bytes that aren't LZMA give 4 and leave no partial output file.
        assertEquals(4, unLzma.extract7z(corrupt.getPath(), out.getPath()));
        assertFalse(out.exists());

        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // For assets, a missing name gives 1001 and kfmt.dat is expected to give 4, the same code
        // as the corrupt file.
        assertEquals(1001, unLzma.extract7zDirectly(assets, "missing.lzma", out.getPath()));
        assertEquals(4, unLzma.extract7zDirectly(assets, "kfmt.dat", out.getPath()));
    }
}
