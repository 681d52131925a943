package com.peldatia.core.sos.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.ParamCallback;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.request.FileInfoRequest;
import com.peldatia.core.sos.library.model.request.GeoIpRequest;
import com.peldatia.core.sos.library.model.request.LogRequest;
import com.peldatia.core.sos.library.model.response.GeoIpResponse;
import com.peldatia.core.sos.library.model.response.ServerResponse;
import com.peldatia.core.sos.library.model.upload.params.ChunkUploadParams;
import com.peldatia.core.sos.library.model.upload.params.LogUploadParams;
import com.peldatia.core.sos.library.network.RequestLogParams;
import com.peldatia.core.sos.library.upload.UploadTask;
import com.peldatia.core.sos.library.upload.listener.FileUploadListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Logs go to the stand-in at 127.0.0.1; no upload server answers at 127.0.0.2.
 */
@RunWith(RobolectricTestRunner.class)
public class SosLogAndCacheTest {

    @Test
    public void sendLogDeliversTheDataAsJsonToTheLogHost() throws Exception {
        TestApp.start("127.0.0.2", 0);
        Map<String, Object> data = new HashMap<>();
        data.put("event", "sendLog");
        data.put("count", 3);
        // The non-ASCII value checks that the body is encoded and read back as UTF-8.
        data.put("user", "Zoë");

        Sos.sendLog(LogType.ERROR, data);

        // Log type ERROR goes to /log/error, and the request is picked out by the event text in
        // its body.
        StandInServer.Received received = TestApp.awaitRequest("/log/error", "sendLog");
        JSONObject log = new JSONObject(received.body());
        assertEquals(3, log.getInt("count"));
        // Exactly the three data entries are sent; no extra fields are added to a plain log.
        assertEquals(3, log.length());
        // The charset parameter is asserted along with the media type.
        assertEquals("application/json; charset=UTF-8", received.headers().get("Content-type").get(0));
        assertEquals("Zoë", log.getString("user"));
    }

    @Test
    public void aFailedUploadSendsTheErrorParamsOfItsRequest() throws Exception {
        TestApp.start("127.0.0.2", 0);
        File video = TestApp.video(10);

        Sos.uploadFile("user-key", "uuid", video.getPath(), UploadWay.PARALLEL, new PreCheckListener() {
            @Override
            public void onPreCheckError(Exception exception) {
            }

            @Override
            public void onFileFailure(String filePath, Exception reason) {
            }

            @Override
            public void onFailure(Exception reason) {
            }
        }, () -> false);

        // The log for the failed session request is picked out by VIDEO_SESSION appearing in its
        // body.
        JSONObject log = new JSONObject(TestApp.awaitRequest("/log/error", "VIDEO_SESSION").body());
        assertEquals("service", log.getString("serviceCode"));
        assertEquals("1.0", log.getString("serviceVersion"));
        assertEquals("127.0.0.2", log.getString("udServer"));
        // The uri holds only the path, with the user key in it, not the host.
        assertEquals("/video/user-key/session", log.getString("uri"));
        assertFalse(log.isNull("message"));
        // The stack trace is sent as text, and a refused connection appears in it as
        // ConnectException.
        assertTrue(log.getString("stackTrace").contains("ConnectException"));
    }

    @Test
    public void aFailedTaskCancelsTheOthersReportsOnceAndSendsItsErrorParams() throws Exception {
        TestApp.start("127.0.0.2", 0);
        File video = TestApp.video(20);
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        FileUploadListener listener = new FileUploadListener(2, new PreCheckListener() {
            @Override
            public void onPreCheckError(Exception exception) {
            }

            @Override
            public void onFileFailure(String requestId, Exception reason) {
                failures.add(requestId);
            }

            @Override
            public void onFailure(Exception reason) {
            }
        });
        List<UploadTask> tasks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            tasks.add(new UploadTask(new FileInfoRequest(TestApp.cache, RequestType.VIDEO_UPLOAD, new ChunkUploadParams("key", video, "code", i, 2, 10, 10),
                    "127.0.0.2", 0, null, null), listener));
        }

        // Submitted sequentially. Task 0 fails on the refused connection, and task 1 is cancelled
        // instead of being run.
        Sos.submitUploads(UploadType.CHUNK, UploadWay.SEQUENTIAL, tasks);

        // The error log is picked out by the failed request's id, which appears in its body.
        JSONObject log = new JSONObject(TestApp.awaitRequest("/log/error", tasks.get(0).getRequest().getRequestId()).body());
        assertEquals("VIDEO_UPLOAD", log.getString("requestType"));
        assertTrue(tasks.get(1).isCancelled());
        // onFileFailure fires once, for task 0 only; the cancelled task reports nothing.
        assertEquals(Collections.singletonList(tasks.get(0).getRequest().getRequestId()), failures);
    }

    @Test
    public void logFieldsWithARequestAndWithout() throws Exception {
        TestApp.start("127.0.0.2", 0);
        Exception failure = new IllegalStateException("broken");
        // With no request, only the service fields and the exception's message are filled in.
        // requestId is null and fileSize is -1.
        Map<String, Object> bare = RequestLogParams.errorParams(null, failure);
        assertEquals("service", bare.get("serviceCode"));
        assertEquals("1.0", bare.get("serviceVersion"));
        assertEquals("user-1", bare.get("serviceUserId"));
        assertNull(bare.get("requestId"));
        assertEquals(-1, bare.get("fileSize"));
        assertEquals("broken", bare.get("message"));

        File video = TestApp.video(10);
        FileInfoRequest request = new FileInfoRequest(TestApp.cache, RequestType.VIDEO_UPLOAD, new ChunkUploadParams("key", video, "code", 0, 1, 10, 10),
                "127.0.0.2", 3, null, null);
        // With a request and no exception, the request's fields are filled in and message is null.
        Map<String, Object> full = RequestLogParams.errorParams(request, null);
        assertEquals(request.getRequestId(), full.get("requestId"));
        // The uri is built from the params' third argument "code", not from "key".
        assertEquals("/video/code/upload", full.get("uri"));
        assertEquals(3, full.get("maxRetryCount"));
        assertEquals(10L, full.get("fileSize"));
        assertNull(full.get("message"));
        // Both maps have the same keys, so a missing value is stored as null rather than left out.
        assertEquals(bare.keySet(), full.keySet());
    }

    @Test
    public void geoIpRequestGivesTheStandInsAnswerAndRefreshRewritesTheCache() throws Exception {
        TestApp.start("127.0.0.2", 0);
        GeoIpResponse response = (GeoIpResponse) new GeoIpRequest(TestApp.cache, RequestType.GEOIPLOCATION_UPDATE, null, "127.0.0.1", 0, null, null)
                .execute().getResponseBody();
        ServerResponse server = response.getMessage();
        assertEquals("127.0.0.1", server.getIpAddr());
        assertEquals("127.0.0.1", server.getUdServer());
        assertNull(server.getCountryCode());
        assertEquals(3600 * 1000L, server.getExpireTime());

        File location = new File(TestApp.cache, "sos/geoip/1.0.json");
        // Deleting the cached location first shows that the refresh writes the file anew.
        location.delete();
        Sos.refreshGeoIpLocation();
        JSONObject refreshed = new JSONObject(new String(Files.readAllBytes(location.toPath())));
        // The cached expireTime is compared with the current time in seconds, allowing three
        // seconds of margin.
        assertTrue(refreshed.getLong("expireTime") <= System.currentTimeMillis() / 1000 + 3);
        assertEquals("127.0.0.1", refreshed.getString("logHost"));
    }

    @Test
    public void dispatchConfigRedirectsTheRequestAndParamCallbackAddsHeaders() throws Exception {
        TestApp.start("127.0.0.2", 0);
        Map<String, Object> data = new HashMap<>();
        data.put("event", "dispatch");
        // Passed where a DispatchConfig is taken. On top of URL and parameter rewriting, it also
        // adds request headers through acceptParams.
        ParamCallback config = new ParamCallback() {
            @Override
            public String convertUrl(String originalUrl) {
                // Rewrites the path, so the log arrives at /log/redirected instead of /log/error.
                return originalUrl.replace("/log/error", "/log/redirected");
            }

            @Override
            public Map<String, Object> transformParams(Map<String, Object> originalParams) {
                // Copies before adding, so the map handed in is left unchanged.
                Map<String, Object> params = new HashMap<>(originalParams);
                params.put("transformed", true);
                return params;
            }

            @Override
            public void acceptParams(Map<String, String> filterParams) {
                // Entries put here arrive at the server as request headers, as the X-filter check
                // below shows.
                filterParams.put("X-Filter", "on");
            }
        };

        new LogRequest(null, "ERROR", new LogUploadParams(LogType.ERROR, data), "127.0.0.1", 0, config, null).execute();

        StandInServer.Received received = TestApp.awaitRequest("/log/redirected", "dispatch");
        assertTrue(new JSONObject(received.body()).getBoolean("transformed"));
        assertEquals("on", received.headers().get("X-filter").get(0));

        DispatchConfig nowhere = new DispatchConfig() {
            @Override
            public String convertUrl(String originalUrl) {
                return originalUrl.replace("/log/error", "/nowhere");
            }

            @Override
            public Map<String, Object> transformParams(Map<String, Object> originalParams) {
                return originalParams;
            }
        };
        try {
            new LogRequest(null, "ERROR", new LogUploadParams(LogType.ERROR, data), "127.0.0.1", 0, nowhere, null).execute();
            fail("the stand-in has no /nowhere");
        } catch (IOException e) {
            // The 404 surfaces as the IOException from HttpResponse.checkResponseCode, with the
            // empty body after the colon.
            assertEquals("Response Code 404 : ", e.getMessage());
        }
    }

    @Test
    public void cacheUpkeepDeletesWhatItNames() throws Exception {
        TestApp.start("127.0.0.2", 0);
        File sos = new File(TestApp.cache, "sos");
        Files.createDirectories(new File(sos, "meta/user-1").toPath());
        Files.createDirectories(new File(sos, "meta/user-2").toPath());
        Files.createDirectories(new File(sos, "dir.gd").toPath());
        Files.createDirectories(new File(sos, "tree/branch").toPath());
        // Files at the top level, in nested directories and beside a directory whose name ends in
        // .gd, to show what each operation reaches.
        for (String name : new String[] {"a.gd", "b.gd", "keep.txt", "plain.bin", "meta/user-1/x.json", "meta/user-1/y.json", "meta/user-2/z.json", "tree/branch/leaf"}) {
            new File(sos, name).createNewFile();
        }

        // With a .gd pattern, hasCache gives false and has already deleted both .gd files. The
        // directory dir.gd, whose name also matches, is kept.
        assertFalse(Sos.hasCache(".*\\.gd"));
        assertFalse(new File(sos, "a.gd").exists() || new File(sos, "b.gd").exists());
        assertTrue(new File(sos, "dir.gd").isDirectory() && new File(sos, "keep.txt").exists());
        // keep.txt matches this pattern and is not deleted, so the answer is true.
        assertTrue(Sos.hasCache(".*\\.txt"));
        // removeCache takes a name under the sos directory and removes a directory together with
        // its contents, as well as a plain file.
        assertTrue(Sos.removeCache("tree") && !new File(sos, "tree").exists());
        assertTrue(Sos.removeCache("plain.bin") && !new File(sos, "plain.bin").exists());
        // At this point getCacheSize reports 3, and the meta directory of user-1, the configured
        // user, is empty.
        assertEquals(3, Sos.getCacheSize());
        assertEquals(0, new File(sos, "meta/user-1").list().length);

        // upgrade removes the meta and geoip directories but keeps the version file.
        Sos.upgrade();
        assertFalse(new File(sos, "meta").exists() || new File(sos, "geoip").exists());
        assertTrue(new File(sos, "sos.ver").exists());
    }
}
