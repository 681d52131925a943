/*
 * Checks how Sos behaves before any initialize has succeeded. Each required initialize argument,
 * when null or empty, must raise IllegalArgumentException carrying its own ErrorCode message and
 * must leave isInitialized false. The cache calls must throw IllegalStateException with the
 * INIT_REQUIRED message. uploadFile must instead report INIT_REQUIRED through onPreCheckError
 * without throwing.
 */
package com.peldatia.core.sos.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sos before any initialize succeeded.
 */
@RunWith(RobolectricTestRunner.class)
public class SosUninitializedTest {

    @Test
    public void initializeRejectsEachMissingArgumentAndStaysUninitialized() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Environment environment = new Environment("127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1");
        File cache = Files.createTempDirectory("sos-args").toFile();
        // Each call leaves out exactly one argument, so a rejection can only come from that
        // argument's check. The service code is given as the empty string rather than null.
        assertRejected(ErrorCode.INCORRECT_CONTEXT, null, environment, cache, "code", "1");
        assertRejected(ErrorCode.INCORRECT_ENVIRONMENT, context, null, cache, "code", "1");
        assertRejected(ErrorCode.INCORRECT_CACHE_ROOT_DIRECTORY, context, environment, null, "code", "1");
        assertRejected(ErrorCode.INCORRECT_SERVICE_CODE, context, environment, cache, "", "1");
        assertRejected(ErrorCode.INCORRECT_SERVICE_VERSION, context, environment, cache, "code", null);
    }

    /**
     * If initialize returns normally, fail throws AssertionError, which the catch does not
     * intercept. Otherwise the message must equal the code's exception message.
     */
    private static void assertRejected(ErrorCode code, Context context, Environment environment, File cache, String serviceCode, String version) throws Exception {
        try {
            Sos.initialize(context, environment, cache, serviceCode, version, 0, 0, 0, 0, -1, 0);
            fail("accepted without " + code);
        } catch (IllegalArgumentException e) {
            assertEquals(code.getExceptionMessage(), e.getMessage());
        }
        // Checked after the try block, so a rejected call must not leave Sos marked as
        // initialized.
        assertFalse(Sos.isInitialized());
    }

    @Test
    public void cacheCallsAndUploadNeedInitialize() {
        // Sos::getCacheSize fits Runnable because a method reference may discard its return value;
        // the two lambdas likewise drop the results of hasCache and removeCache.
        for (Runnable call : new Runnable[] {() -> Sos.hasCache(".*"), () -> Sos.removeCache("meta"), Sos::getCacheSize}) {
            try {
                call.run();
                fail("ran before initialize");
            } catch (IllegalStateException e) {
                assertEquals(ErrorCode.INIT_REQUIRED.getExceptionMessage(), e.getMessage());
            }
        }
        AtomicReference<Exception> error = new AtomicReference<>();
        // Unlike the cache calls, uploadFile is expected not to throw here; if onPreCheckError
        // never runs, error.get() stays null and the final assertion throws NullPointerException.
        Sos.uploadFile("user", "uuid", "/no/such/file", UploadWay.PARALLEL, new PreCheckListener() {
            @Override
            public void onPreCheckError(Exception exception) {
                error.set(exception);
            }

            @Override
            public void onFileFailure(String filePath, Exception reason) {
            }

            @Override
            public void onFailure(Exception reason) {
            }
        }, () -> false);
        // The error is read at once with no wait, so this test expects onPreCheckError to have run
        // before uploadFile returned.
        assertEquals(ErrorCode.INIT_REQUIRED.getExceptionMessage(), error.get().getMessage());
    }
}
