/*
 * Checks Sos.initialize on a temporary cache directory. It marks the library initialized, writes a
 * version file and a GeoIp location file named after the service version, and removes the fcud
 * directory and .gd files while keeping other files. A second initialize with another directory,
 * service and environment writes nothing, and the first service code and environment stay.
 */
package com.peldatia.core.sos.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peldatia.core.sos.library.model.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SosInitializeTest {

    @Test
    public void initializeCachesVersionAndLocationAndCleansOnFirstStartOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Environment environment = new Environment("127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1");
        File cache = Files.createTempDirectory("sos-init").toFile();
        File sos = new File(cache, "sos");
        new File(sos, "fcud").mkdirs();
        new File(sos, "fcud/unit").createNewFile();
        new File(sos, "old.gd").createNewFile();
        new File(sos, "keep.txt").createNewFile();

        // Service version "2.0" is what names the location file checked below.
        Sos.initialize(context, environment, cache, "service", "2.0", 0, 0, 0, 0, -1, 0);

        assertTrue(Sos.isInitialized());
        assertTrue(new File(sos, "sos.ver").isFile());
        assertTrue(new File(sos, "geoip/2.0.json").isFile());
        // The fcud removal may finish after initialize returns, so this waits up to 50 times 100
        // ms, five seconds in all, for it to vanish.
        for (int i = 0; i < 50 && new File(sos, "fcud").exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(new File(sos, "fcud").exists());
        assertFalse(new File(sos, "old.gd").exists());
        assertTrue(new File(sos, "keep.txt").exists());

        File other = Files.createTempDirectory("sos-second").toFile();
        // Uses an overload with one more argument. The empty directory and the unchanged getters
        // below show that the call has no effect once initialized.
        Sos.initialize(context, new Environment(null, null, null, null), other, "other", "3.0", 0, 0, 0, 0, -1, 0, 0);
        assertEquals(0, other.list().length);
        assertEquals("service", Sos.getServiceCode());
        assertEquals(environment, Sos.getEnvironment());
    }
}
