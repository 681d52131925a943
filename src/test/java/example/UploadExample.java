/*
 * Runs one upload through the Sos library under Robolectric, against StandInServer on loopback. It
 * initializes the library with a temporary cache directory and all four Environment hosts set to
 * 127.0.0.1. It then uploads the file named by the video system property in parallel mode and
 * prints every listener callback as it arrives. The test thread waits on a latch that any ending
 * callback releases: success, cancel, pre-check error, file failure or failure. There are no
 * assertions, so the printed callbacks are the only record of how the upload went.
 */
package example;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The app's part of an upload, against the stand-in: mvn -q test -Dtest=UploadExample -Dvideo=PATH
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {

    @Test
    public void upload() throws Exception {
        // The servers must be listening before the library makes its first request to 127.0.0.1.
        StandInServer.start();
        File cache = Files.createTempDirectory("example-cache").toFile();
        Sos.initialize(RuntimeEnvironment.getApplication(), new Environment("127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1"),
                cache, "example", "1.0", 0, 1024 * 1024, 0, 0, -1, 0);
        Sos.setServiceUserId("example-user");
        // A count of one lets the first ending callback release the wait. Any later countDown on a
        // latch already at zero does nothing.
        CountDownLatch done = new CountDownLatch(1);

        // When the test runs without -Dvideo, System.getProperty returns null and that null is
        // passed on as the path.
        Sos.uploadFile("example-user", "example-upload", System.getProperty("video"), UploadWay.PARALLEL, new PreCheckListener() {
            @Override
            public void onUploadStart() {
                System.out.println("onUploadStart");
            }

            @Override
            public void onFileUploadStart(long totalBytes) {
                System.out.println("onFileUploadStart " + totalBytes + " bytes");
            }

            @Override
            public void onUnitsCreated(List<UploadTask> unitTasks) {
                // Each UploadTask in the list is counted as one chunk of the file.
                System.out.println("onUnitsCreated " + unitTasks.size() + " chunks");
            }

            @Override
            public void onUnitComplete(int fileIndex, int unitIndex, FileDataTransferInfo record) {
                // Progress callbacks such as this one only print and leave the latch alone, so the
                // wait continues.
                System.out.println("onUnitComplete " + fileIndex + "/" + unitIndex + " " + record);
            }

            @Override
            public void onFileUploadSuccess(UploadResult result, FileDataTransferInfo record) {
                System.out.println("onFileUploadSuccess " + result);
                // Success is one of the five callbacks that end the wait. The other four are
                // cancel, pre-check error, file failure and failure.
                done.countDown();
            }

            @Override
            public void onUploadCancel() {
                System.out.println("onUploadCancel");
                done.countDown();
            }

            @Override
            public void onPreCheckError(Exception exception) {
                System.out.println("onPreCheckError " + exception.getMessage());
                done.countDown();
            }

            @Override
            public void onFileFailure(String filePath, Exception reason) {
                System.out.println("onFileFailure " + filePath + " " + reason);
                done.countDown();
            }

            @Override
            public void onFailure(Exception reason) {
                System.out.println("onFailure " + reason);
                done.countDown();
            }
        }, () -> false);

        // await returns false after five minutes if no ending callback came. That result is not
        // read, so the test ends either way.
        done.await(5, TimeUnit.MINUTES);
    }
}
