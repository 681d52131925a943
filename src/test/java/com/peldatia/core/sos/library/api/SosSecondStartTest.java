package com.peldatia.core.sos.library.api;

import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.network.CacheStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * An app's second start: initialize loads what the first start cached.
 */
@RunWith(RobolectricTestRunner.class)
public class SosSecondStartTest {

    @Test
    public void logsOfASecondStartGoToTheCachedLogHost() throws Exception {
        StandInServer.start();
        File cache = Files.createTempDirectory("sos-second-start").toFile();
        // what the first start cached, through the same calls
        GeoIpLocation first = new GeoIpLocation();
        // The expire offset is one hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        first.setExpireOffset(60 * 60 * 1000L);
        first.setUploadHost("127.0.0.1");
        first.setLogHost("127.0.0.1");
        CacheStorage.saveGeoIp(cache, "1.0", first);
        CacheStorage.saveVersionInfo(cache, Sos.currentVersion);

        Sos.initialize(RuntimeEnvironment.getApplication(), new Environment("127.0.0.2", "127.0.0.2", "127.0.0.2", "127.0.0.2"),
                cache, "service", "1.0", 0, 0, 0, 0, -1, 0);
        Sos.sendLog(LogType.ERROR, Collections.singletonMap("start", "second"));

        // awaitRequest polls StandInServer.RECEIVED up to 100 times, 100 ms apart, for a
        // /log/error request whose body holds "second", and throws AssertionError if none arrives.
        TestApp.awaitRequest("/log/error", "second");
    }
}
