/*
 * Exercises the upload path against StandInServer. It covers uploadFile with a recording listener,
 * direct submitUploads and cancelAll on UploadTask lists built from FileInfoRequest and
 * ChunkUploadParams, and lower layers: FileUtils.splitIntoUnits, MultipartBody output, the video
 * status query and request retry. TestApp.start initializes Sos only once per JVM, so every test
 * shares its cache directory, its service user id and the requests StandInServer has recorded.
 * Recorder turns callbacks into ordered strings and opens one latch on the first terminal event.
 */
package com.peldatia.core.sos.library.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.callback.UploadListener;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.model.request.FileInfoRequest;
import com.peldatia.core.sos.library.model.request.ServerInfoRequest;
import com.peldatia.core.sos.library.model.request.VideoStatusRequest;
import com.peldatia.core.sos.library.model.response.ServerInfoResponse;
import com.peldatia.core.sos.library.model.upload.params.ChunkUploadInitParams;
import com.peldatia.core.sos.library.model.upload.params.ChunkUploadParams;
import com.peldatia.core.sos.library.model.upload.params.VideoQueryParams;
import com.peldatia.core.sos.library.upload.UploadTask;
import com.peldatia.core.sos.library.upload.callback.CallbackAdapter;
import com.peldatia.core.sos.library.upload.listener.FileUploadListener;

import android.graphics.Point;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.model.body.MultipartBody;
import com.peldatia.core.sos.library.model.body.RequestBodyFactory;
import com.peldatia.core.sos.library.network.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SosUploadTest {

    /**
     * Must equal the chunk size passed to TestApp.start, because only the first start in the JVM
     * initializes Sos; chunkTasks also sizes its chunks with it.
     */
    private static final int CHUNK = 4096;

    /** Records each event as a line, and opens the latch on the upload's last one. */
    static class Recorder extends PreCheckListener {
        /**
         * Callbacks arrive asynchronously while the test thread reads the list after await, hence
         * the synchronized wrapper.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * A count of one means only the first end() opens the latch. Later end() calls still
         * append their event, but their countDown does nothing.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so the test thread sees values set on a callback thread.
         */
        volatile UploadResult result;
        volatile Exception failure;

        @Override
        public void onPreCheckError(Exception exception) {
            // The exception is stored before end() counts down, so failure is already set when
            // await returns.
            failure = exception;
            end("onPreCheckError");
        }

        @Override
        public void onUploadStart() {
            events.add("onUploadStart");
        }

        @Override
        public void onFileUploadStart(long totalBytes) {
            events.add("onFileUploadStart " + totalBytes);
        }

        @Override
        public void onUnitsCreated(List<UploadTask> unitTasks) {
            events.add("onUnitsCreated " + unitTasks.size());
        }

        @Override
        public void onUnitComplete(int fileIndex, int unitIndex, FileDataTransferInfo record) {
            events.add("onUnitComplete " + unitIndex);
        }

        @Override
        public void onUploadCancel() {
            end("onUploadCancel");
        }

        @Override
        public void onFileUploadSuccess(UploadResult uploadResult, FileDataTransferInfo record) {
            // Stored before end() for the same reason, so result is readable right after await.
            result = uploadResult;
            end("onFileUploadSuccess");
        }

        @Override
        public void onFileFailure(String filePath, Exception reason) {
            failure = reason;
            end("onFileFailure");
        }

        @Override
        public void onFailure(Exception reason) {
            failure = reason;
            end("onFailure");
        }

        /**
         * The event is appended before the latch opens, so the terminal event is always in the
         * list by the time await returns.
         */
        void end(String event) {
            events.add(event);
            done.countDown();
        }

        Recorder await() throws InterruptedException {
            // On timeout, the message lists the events recorded so far, which shows where the
            // upload stopped.
            assertTrue("no end in " + events, done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void uploadSendsEveryChunkAndReportsTheStoredVideo() throws Exception {
        // StandInServer is started on every call, but Sos is initialized only on the first.
        TestApp.start("127.0.0.1", CHUNK);
        // 3 × 4096 + 100 = 12388 bytes, which is three full chunks and one of 100 bytes, hence
        // four units.
        File file = TestApp.video(3 * CHUNK + 100);
        Recorder recorder = new Recorder();

        Sos.uploadFile("user-key", "uuid-1", file.getPath(), UploadWay.PARALLEL, recorder, () -> false);

        recorder.await();
        // onUploadStart and then onFileUploadStart with the file's length must come before any
        // unit event.
        assertEquals("onUploadStart", recorder.events.get(0));
        assertEquals("onFileUploadStart " + file.length(), recorder.events.get(1));
        assertTrue(recorder.events.contains("onUnitsCreated 4"));
        // Completion order under PARALLEL is not fixed, so only the total over unit indexes 1 to 4
        // is checked. Reported unit indexes start at 1.
        assertEquals(4, Collections.frequency(recorder.events, "onUnitComplete 4") + Collections.frequency(recorder.events, "onUnitComplete 1")
                + Collections.frequency(recorder.events, "onUnitComplete 2") + Collections.frequency(recorder.events, "onUnitComplete 3"));
        assertEquals("onFileUploadSuccess", recorder.events.get(recorder.events.size() - 1));
        // The result URL is a local path in a directory named after the result id. Its bytes must
        // match the uploaded file's.
        File stored = new File(recorder.result.getUrl());
        assertTrue(stored.getParentFile().getName().equals(recorder.result.getId()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void preChecksStopAnUploadBeforeAnythingIsSent() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        // RECEIVED accumulates across tests in the JVM, so the count is taken before these
        // uploads.
        int received = StandInServer.RECEIVED.size();
        // Clearing the user id makes the first upload fail its precheck. The id is restored before
        // the second upload, so only the missing file fails that one, and later tests sharing Sos
        // still have a user.
        Sos.setServiceUserId(null);
        Recorder noUser = new Recorder();
        Sos.uploadFile("user-key", "uuid-2", TestApp.video(10).getPath(), UploadWay.PARALLEL, noUser, () -> false);
        Sos.setServiceUserId("user-1");
        Recorder noFile = new Recorder();
        Sos.uploadFile("user-key", "uuid-3", "/no/such/video.mp4", UploadWay.PARALLEL, noFile, () -> false);

        assertEquals(ErrorCode.SERVICE_USER_ID_REQUIRED.getExceptionMessage(), noUser.await().failure.getMessage());
        assertEquals(ErrorCode.FILE_NOT_EXIST.getExceptionMessage(), noFile.await().failure.getMessage());
        // An unchanged count means neither precheck failure sent a request.
        assertEquals(received, StandInServer.RECEIVED.size());
    }

    @Test
    public void cancelEndsWithOnUploadCancelAndRefusedChunkWithOnFailure() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        Recorder cancelled = new Recorder();
        // The cancel check always answers true, so the upload must end in onUploadCancel.
        Sos.uploadFile("user-key", "uuid-4", TestApp.video(100).getPath(), UploadWay.PARALLEL, cancelled, () -> true);
        assertEquals("onUploadCancel", cancelled.await().events.get(cancelled.events.size() - 1));

        Recorder refused = new Recorder() {
            @Override
            public void onFileUploadStart(long totalBytes) {
                // Clears StandInServer's videos once the file upload starts, so the chunks that
                // follow are refused. This override also keeps the event from being recorded.
                StandInServer.forgetVideos();
            }
        };
        // 2 × 4096 bytes gives two chunks.
        Sos.uploadFile("user-key", "uuid-5", TestApp.video(2 * CHUNK).getPath(), UploadWay.PARALLEL, refused, () -> false);
        // The other chunk may still report after onFailure: the uploader leaves it running.
        assertEquals("Video Upload Fail", refused.await().failure.getMessage());
    }

    @Test
    public void callbackAdapterHandsEventsOnWithTheUploadId() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        UploadListener listener = new UploadListener() {
            @Override
            public void onPreCheckError(Exception exception) {
            }

            @Override
            public void onPreparationFailure(int id, Exception reason) {
            }

            @Override
            public void onCreation(int id, List<UploadTask> tasks) {
                events.add("onCreation " + id + " " + tasks.size());
            }

            @Override
            public void onCreationFailure(int id, Exception reason) {
                events.add("onCreationFailure " + id);
                done.countDown();
            }

            @Override
            public void onFileUploadProgress(int id, int fileIndex, int progress, FileDataTransferInfo record) {
                events.add("onFileUploadProgress " + id + " " + progress);
            }

            @Override
            public void onFileUploadSuccess(int id, UploadResult result, FileDataTransferInfo uploadRecord) {
                events.add("onFileUploadSuccess " + id + " " + (result != null));
                done.countDown();
            }

            @Override
            public void onFileUploadFailure(int id, String filePath, Exception reason) {
            }
        };

        // CallbackAdapter is given id 7, which every listener event must carry. A 4097-byte file
        // splits into chunks of 4096 and 1 byte, so onCreation must see two tasks.
        Sos.uploadFile("user-key", "uuid-6", TestApp.video(CHUNK + 1).getPath(), UploadWay.PARALLEL, new CallbackAdapter(7, listener), () -> false);

        // The latch opens on either onFileUploadSuccess or onCreationFailure; the last-event
        // assertion then tells which happened.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertTrue(events.toString(), events.contains("onCreation 7 2"));
        assertTrue(events.toString(), events.contains("onFileUploadProgress 7 2"));
        assertEquals("onFileUploadSuccess 7 true", events.get(events.size() - 1));
    }

    /** A video session opened at the stand-in, as VideoUploader opens one. */
    private static String openSession(File file) throws Exception {
        // Opens a session with ChunkUploadInitParams sized by CHUNK and returns the server info
        // key, which chunkTasks puts into each ChunkUploadParams.
        ServerInfoRequest session = new ServerInfoRequest(TestApp.cache, RequestType.VIDEO_SESSION, new ChunkUploadInitParams("user-key", "uuid", file, CHUNK),
                "127.0.0.1", 0, null, null);
        return ((ServerInfoResponse) session.execute().getResponseBody()).getServerInfo().getKey();
    }

    private static List<UploadTask> chunkTasks(String key, File file, FileUploadListener listener) {
        List<UploadTask> tasks = new ArrayList<>();
        // Ceiling division: 3 × 4096 bytes gives 3 chunks, 4097 bytes gives 2.
        int count = (int) ((file.length() + CHUNK - 1) / CHUNK);
        for (int i = 0; i < count; i++) {
            // Each chunk's length is the bytes left after i × CHUNK, capped at CHUNK; the long
            // cast keeps that product from overflowing int. For 4097 bytes the lengths are 4096,
            // then 1.
            tasks.add(new UploadTask(new FileInfoRequest(TestApp.cache, RequestType.VIDEO_UPLOAD,
                    new ChunkUploadParams(key, file, "user-key", i, count, CHUNK, Math.min(CHUNK, file.length() - (long) i * CHUNK)),
                    "127.0.0.1", 0, null, null), listener));
        }
        return tasks;
    }

    @Test
    public void submittedTasksReportSuccessOnceAndCancelledTasksReportCancel() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        File file = TestApp.video(3 * CHUNK);
        Recorder recorder = new Recorder();
        // The 3 passed to FileUploadListener equals the number of tasks chunkTasks builds for this
        // file.
        List<UploadTask> tasks = chunkTasks(openSession(file), file, new FileUploadListener(3, recorder));

        Sos.submitUploads(UploadType.CHUNK, UploadWay.SEQUENTIAL, tasks);

        recorder.await();
        // get is called on each task before counting, so a success reported by a late task would
        // still be counted.
        for (UploadTask task : tasks) {
            task.get();
        }
        assertEquals(1, Collections.frequency(recorder.events, "onFileUploadSuccess"));
        // With submitUploads there is no onUploadStart, so onUnitsCreated must be the first event.
        assertEquals("onUnitsCreated 3", recorder.events.get(0));

        Recorder cancelled = new Recorder();
        // These tasks name a session that was never opened and are never submitted; they are only
        // cancelled.
        List<UploadTask> queued = chunkTasks("key", file, new FileUploadListener(3, cancelled));
        // cancelAll takes task lists keyed by an id. It must end the tasks' listener with
        // onUploadCancel and leave every task cancelled.
        Sos.cancelAll(Collections.singletonMap(1, queued));
        assertEquals("onUploadCancel", cancelled.await().events.get(cancelled.events.size() - 1));
        for (UploadTask task : queued) {
            assertTrue(task.isCancelled());
        }
    }

    @Test
    public void chunksWithoutSuccessAreRecheckedThenReportedAsFailure() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        File file = TestApp.video(CHUNK);
        Recorder recorder = new Recorder();

        // A single 4096-byte chunk sent to a session the server never opened, so no success
        // response can come back.
        Sos.submitUploads(UploadType.NORMAL, UploadWay.PARALLEL, chunkTasks("never-opened", file, new FileUploadListener(1, recorder)));

        assertEquals("onFileFailure", recorder.await().events.get(recorder.events.size() - 1));
        // Compared with getMessage here, whereas the other tests compare getExceptionMessage.
        assertEquals(ErrorCode.NO_SUCCESS_RESPONSE.getMessage(), recorder.failure.getMessage());
        // The unit still reports completion, with index 1, even though the file fails.
        assertTrue(recorder.events.contains("onUnitComplete 1"));
    }

    @Test
    public void chunksSplitWithARemainderAndTheLastEndsAtTheFileEnd() throws Exception {
        File file = TestApp.video(10);
        // Each Point holds a unit's index and its length. Size 4 on 10 bytes gives 4, 4 and 2;
        // size 5 divides evenly into two units.
        assertEquals(Arrays.asList(new Point(0, 4), new Point(1, 4), new Point(2, 2)), FileUtils.splitIntoUnits(file, 4));
        assertEquals(Arrays.asList(new Point(0, 5), new Point(1, 5)), FileUtils.splitIntoUnits(file, 5));
        // Chunk index 2 of 3, with chunk size 4 and length 2. toMap reports chunkIndex 2 + 1 = 3,
        // startByteOffset 2 × 4 = 8, and endByteOffset 8 + 2 − 1 = 9, inclusive.
        Map<String, Object> last = new ChunkUploadParams("key", file, "code", 2, 3, 4, 2).toMap();
        assertEquals(3, last.get("chunkIndex"));
        assertEquals(8L, last.get("startByteOffset"));
        assertEquals(9L, last.get("endByteOffset"));
    }

    @Test
    public void multipartAnnouncesTheLengthItWritesInItsCharsetAndSendsOnlyTheFileBytes() throws Exception {
        File file = TestApp.video(1000);
        MultipartBody body = (MultipartBody) RequestBodyFactory.create(HttpContentType.VIDEO_MULTIPART_FORM_DATA);
        body.addPart(new BasicNameValuePair("fileName", "vidéo"));
        // Offsets 100 through 599 inclusive cover 500 bytes, the transferred count checked below.
        body.setFilePart(new MultipartBody.FilePart("file", file, 1, 2, 100, 599, 128));
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        HttpURLConnection connection = connection(written);

        body.writeTo(connection, true, null);

        // "vidéo" has a two-byte character in UTF-8, so Content-Length must count encoded bytes,
        // not characters, to match what was written.
        assertEquals(String.valueOf(written.size()), connection.getRequestProperty("Content-Length"));
        assertEquals(500, body.getResult().getTransferredBytes());
        // The text part's header declares UTF-8, and the value follows it encoded that way.
        assertTrue(written.toString(StandardCharsets.UTF_8).contains("charset=UTF-8\r\n\r\nvidéo"));

        MultipartBody pastTheEnd = new MultipartBody(HttpContentType.MULTIPART_FORM_DATA);
        // The range 900 to 1099 runs past the end of the 1000-byte file, so only bytes 900 to 999
        // can be sent.
        pastTheEnd.setFilePart(new MultipartBody.FilePart("file", file, 1, 1, 900, 1099, 128));
        written.reset();
        pastTheEnd.writeTo(connection(written), false, null);
        byte[] bytes = written.toByteArray();
        byte[] end = Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 900, 1000);
        // tail is where the closing boundary line starts. The 100 file bytes must sit right before
        // it, with nothing read past the file end.
        int tail = bytes.length - "\r\n--***SOS-HTTP-REQUEST***--\r\n".length();
        assertArrayEquals(end, Arrays.copyOfRange(bytes, tail - end.length, tail));
    }

    /** A connection that writes into written and sends nothing. */
    private static HttpURLConnection connection(ByteArrayOutputStream written) throws Exception {
        // connect and disconnect do nothing, and the output stream is the buffer, so writeTo runs
        // without a network. Request properties are still stored by URLConnection and can be read
        // back.
        return new HttpURLConnection(new URL("http://127.0.0.1/")) {
            @Override
            public OutputStream getOutputStream() {
                return written;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }

            @Override
            public void connect() {
            }
        };
    }

    @Test
    public void validationQueryIsOneJsonObjectAndAnAnswerWithoutStatusFails() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        try {
            // For an unknown video StandInServer's answer carries no status, and execute is
            // expected to throw IllegalStateException.
            new VideoStatusRequest(TestApp.cache, RequestType.VIDEO_VALIDATE, new VideoQueryParams("no-such-video"), "127.0.0.1", 0, null, null).execute();
            fail("the stand-in knows no such video");
        } catch (IllegalStateException e) {
            assertEquals("No video status in the answer.", e.getMessage());
        }
        // skipValue consumes one whole JSON value. Reaching END_DOCUMENT afterwards shows the
        // query body holds exactly one value.
        JsonReader query = new JsonReader(new StringReader(TestApp.awaitRequest("/video/graphql", "no-such-video").body()));
        query.skipValue();
        assertEquals(JsonToken.END_DOCUMENT, query.peek());
    }

    @Test
    public void anUploadWithoutAListenerStillSendsItsChunks() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        File file = TestApp.video(CHUNK + 1);

        // With a null listener the upload must still send its chunks.
        Sos.uploadFile("user-key", "uuid-7", file.getPath(), UploadWay.PARALLEL, null, () -> false);

        // The chunk request's body must carry the file's name.
        TestApp.awaitRequest("/video/user-key/upload", file.getName());
    }

    @Test
    public void aFailingRequestIsRetriedThenGivesUp() throws Exception {
        TestApp.start("127.0.0.1", CHUNK);
        List<Integer> retries = new ArrayList<>();
        Recorder recorder = new Recorder() {
            @Override
            public void onRetry(RequestType type, int retryCount, long startTime, Exception reason) {
                retries.add(retryCount);
            }
        };
        FileInfoRequest request = new FileInfoRequest(TestApp.cache, RequestType.VIDEO_UPLOAD, new ChunkUploadParams("key", TestApp.video(10), "code", 0, 1, 10, 10),
                "127.0.0.2", 2, null, recorder);
        try {
            request.execute();
            fail("no server answers at 127.0.0.2");
        } catch (ConnectException e) {
            // onRetry sees counts 0 and 1, getRetryCount ends at 2, and the last ConnectException
            // reaches the caller.
            assertEquals(Arrays.asList(0, 1), retries);
            assertEquals(2, request.getRetryCount());
        }
    }
}
