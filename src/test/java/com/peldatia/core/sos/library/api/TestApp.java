package com.peldatia.core.sos.library.api;

import com.peldatia.core.sos.library.model.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * What the tests do as the app: one start of Sos per test JVM, and a look at the stand-in.
 */
final class TestApp {

    static File cache;

    private TestApp() {
    }

    /** Starts the stand-in, and initializes once: logs go to it at 127.0.0.1, uploads to uploadHost. */
    static void start(String uploadHost, long chunkSize) throws Exception {
        StandInServer.start();
        if (!Sos.isInitialized()) {
            cache = Files.createTempDirectory("sos-cache").toFile();
            Sos.initialize(RuntimeEnvironment.getApplication(), new Environment(uploadHost, "127.0.0.1", uploadHost, uploadHost),
                    cache, "service", "1.0", 0, chunkSize, 0, 0, -1, 0);
            Sos.setServiceUserId("user-1");
        }
    }

    /** A new file of length random bytes. */
    static File video(int length) throws Exception {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        File file = File.createTempFile("video", ".mp4");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The first request at the stand-in whose URI starts with uri and whose body holds text. */
    static StandInServer.Received awaitRequest(String uri, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (StandInServer.Received received : StandInServer.RECEIVED) {
                if (received.uri().startsWith(uri) && received.body().contains(text)) {
                    return received;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + uri + " with " + text + " in " + StandInServer.RECEIVED);
    }
}
