/*
 * Builds and runs HTTP requests over HttpURLConnection. openConnection builds the URL, sets the
 * headers, timeouts and method, and returns the connection unconnected. The caller then passes
 * that connection to sendRequest, which logs it, writes a POST body chosen by the request type
 * through createRequestBody, and reads the answer with readResponse. The FileDataTransferInfo
 * taken from the body write is carried into the returned HttpResponse. Two backoff helpers give
 * retry delays that grow with the retry number and stop at a fixed ceiling.
 */
package com.peldatia.core.sos.library.network;

import android.os.Build;
import android.util.Log;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.ParamCallback;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.body.FormBody;
import com.peldatia.core.sos.library.model.body.JsonBody;
import com.peldatia.core.sos.library.model.body.MultipartBody;
import com.peldatia.core.sos.library.model.body.RequestBody;
import com.peldatia.core.sos.library.model.body.RequestBodyFactory;
import com.peldatia.core.sos.library.model.body.TextBody;
import com.peldatia.core.sos.library.model.response.HttpResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class HttpConnector {
    private static final String logTag = HttpConnector.class.getSimpleName();

    static {
        // Runs once, when the class is loaded. On SDK versions below 8 it turns HTTP keep-alive
        // off for the whole process, before any connection from this class is opened.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Only GET puts the parameters in the URL; POST sends them in the body instead. A null or
     * empty map, or any non-GET method, returns uri unchanged, so the result has no trailing "?".
     */
    private static String buildUrl(String uri, RequestType requestType, Map<String, Object> parameterMap) throws UnsupportedEncodingException {
        StringBuffer urlBuffer = new StringBuffer(uri);

        // The comparison ignores case, so a method of "get" also appends the query string.
        if ("GET".equalsIgnoreCase(requestType.getMethod())) {
            if (parameterMap != null && !parameterMap.isEmpty()) {
                urlBuffer.append("?").append(RequestBody.toQueryString(parameterMap, "UTF-8"));
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Connection is set with setRequestProperty, which replaces any earlier value, so each request
     * asks the server to close the socket. The X-SOS headers and the callback's headers are added
     * with addRequestProperty, so a callback key that repeats one of them gives a second value
     * rather than replacing it.
     */
    private static void applyRequestHeaders(HttpURLConnection httpUrlConnection, String requestId, DispatchConfig dispatchConfig) {
        httpUrlConnection.setRequestProperty(HttpField.CONNECTION.getName(), "Close");
        httpUrlConnection.addRequestProperty("X-SOS-OS", ExceptionUtils.getAndroidVersion());
        httpUrlConnection.addRequestProperty("X-SOS-Device", ExceptionUtils.getDeviceName());
        httpUrlConnection.addRequestProperty("X-SOS-Network", NetworkUtils.getNetworkDescription(Sos.getContext()));
        httpUrlConnection.addRequestProperty("X-SOS-Service", Sos.getServiceCode());
        httpUrlConnection.addRequestProperty("X-SOS-Version", Sos.currentVersion.getVersionName());
        httpUrlConnection.addRequestProperty("X-SOS-Request-Id", requestId);

        // Only a DispatchConfig that also implements ParamCallback can add headers. It fills a
        // fresh map, and each entry becomes one extra request header.
        if (dispatchConfig != null && dispatchConfig instanceof ParamCallback) {
            Map<String, String> params = new HashMap<String, String>();
            ((ParamCallback) dispatchConfig).acceptParams(params);
            for (String key : params.keySet()) {
                httpUrlConnection.addRequestProperty(key, params.get(key));
            }
        }
    }

    /**
     * 요청 헤더와 타임아웃을 설정한 HttpUrlConnection 을 연다
     */
    public static HttpURLConnection openConnection(String uri, String requestId, RequestType requestType, Map<String, Object> parameterMap, int connectTimeout, int readTimeout, DispatchConfig dispatchConfig) throws IOException {
        // Builds the URL, opens the connection and sets all request properties before returning
        // it. Everything here must happen before the connection connects, because
        // HttpURLConnection rejects header and method changes after that.
        String url = buildUrl(uri, requestType, parameterMap);
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
        applyRequestHeaders(connection, requestId, dispatchConfig);
        // Both timeouts are in milliseconds. In HttpURLConnection a value of 0 means wait without
        // limit.
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // setDefaultUseCaches changes the default for URLConnections created later, not only for
        // this one.
        connection.setDefaultUseCaches(false);
        connection.setRequestMethod(requestType.getMethod());
        return connection;
    }

    /**
     * 요청 본문을 보내고 응답을 읽어 오는 Util 메소드
     */
    public static <T> HttpResponse sendRequest(HttpURLConnection httpConnection, String requestId, RequestType requestType,
                                               Map<String, Object> parameterMap, boolean retryRequest, PreCheckListener listener) throws IOException, JSONException {

        // getRequestProperties is read here, before any body is written. HttpURLConnection throws
        // IllegalStateException for it once the connection has connected, so the connection must
        // reach this method unconnected.
        String requestInfo = "Request[" + requestId + "]"
                + " RequestType = " + requestType
                + ", RequestMethod = " + httpConnection.getRequestMethod()
                + ", RequestProperties = " + (httpConnection.getRequestProperties() == null ? httpConnection.getRequestProperties() : httpConnection.getRequestProperties().toString())
                + ", URL = " + httpConnection.getURL().toString()
                + ", ParameterMap = " + parameterMap
                + ", RetryRequest = " + retryRequest;

        Log.i(logTag, requestInfo);

        FileDataTransferInfo unit = null;

        // Only POST sends a body. For GET the parameters are already in the URL from buildUrl, so
        // unit stays null.
        if ("POST".equalsIgnoreCase(requestType.getMethod())) {
            RequestBody requestBody = createRequestBody(requestType, parameterMap);

            // createRequestBody returns null for an empty or null map and for request types it has
            // no case for. Such a POST is sent without a body, and no transfer info is passed on.
            if (requestBody != null) {
                requestBody.writeTo(httpConnection, retryRequest, listener);
                unit = requestBody.getResult();
            }
        }

        // If the body write has not already sent the request, reading the response sends it.
        HttpResponse httpResponse = readResponse(httpConnection, unit);
        return httpResponse;
    }

    /**
     * Returns the status code and the whole body as one string. Any exception is thrown on
     * unchanged through rethrow, including checked ones such as IOException, even though the
     * method declares none.
     */
    public static HttpResponse readResponse(HttpURLConnection httpConnection, FileDataTransferInfo unit) {
        BufferedReader in = null;

        try {
            InputStream inputStream;
            int responseCode;

            try {
                // For error status codes getInputStream throws, so the catch reads getErrorStream
                // instead. The response code is read in both branches, after the stream has been
                // requested.
                inputStream = httpConnection.getInputStream();
                responseCode = httpConnection.getResponseCode();
            } catch (Exception e) {
                inputStream = httpConnection.getErrorStream();
                responseCode = httpConnection.getResponseCode();
            }

            // An error answer without a body has no error stream, and its body is empty.
            if (inputStream == null) {
                return new HttpResponse(responseCode, "", unit);
            }

            in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            StringBuffer content = new StringBuffer();

            String line;

            // readLine drops line terminators, so the lines are joined with no separator: a body
            // of "a\nb" becomes "ab".
            while ((line = in.readLine()) != null) {
                content.append(line);
            }

            return new HttpResponse(responseCode, content.toString(), unit);
        } catch (Exception e) {
            // rethrow never returns. The throw keyword only satisfies the compiler, and callers
            // receive the original exception, not a wrapper.
            throw rethrow(e);
        } finally {

            /** Stream 닫기 */
            if (in != null) {
                try {
                    // Closing the reader also closes the connection's stream. A failure while
                    // closing is ignored, so it cannot replace the result or the exception thrown
                    // above.
                    in.close();
                } catch (IOException e) {
                    /** ignore **/
                }
            }
        }
    }

    /**
     * 1000 = 1sec
     */
    public static int getBackoffMillis(int retry) {
        // The delay is retry squared seconds plus 10 seconds, capped at 30 seconds. Retry 0 gives
        // 10000, retry 2 gives 14000 and retry 4 gives 26000. Retry 5 would give 35000, so it
        // returns 30000.
        int backoff = ((int) Math.pow(retry, 2)) * 1000 + 10 * 1000;
        return backoff <= 30 * 1000 ? backoff : 30 * 1000;
    }

    public static int getLongBackoffMillis(int retry) {
        // The delay is twice retry squared seconds plus 20 seconds, capped at 60 seconds. Retry 3
        // gives 38000 and retry 4 gives 52000. Retry 5 would give 70000, so it returns 60000.
        int backoff = ((int) Math.pow(retry, 2)) * 2 * 1000 + 20 * 1000;
        return backoff <= 60 * 1000 ? backoff : 60 * 1000;
    }

    /**
     * Picks the body format from the request type and copies the expected keys from the map into
     * it. Each cast assumes that RequestBodyFactory returns the matching subclass and that each
     * map value has exactly the cast type; any other type throws ClassCastException. Types with no
     * case return null.
     */
    private static RequestBody createRequestBody(RequestType requestType, Map<String, Object> parameterMap) {
        RequestBody unit = null;

        if (parameterMap != null && !parameterMap.isEmpty()) {
            switch (requestType) {
                case NORMAL_UPLOAD: {
                    unit = RequestBodyFactory.create(HttpContentType.MULTIPART_FORM_DATA);
                    ((MultipartBody) unit).addPart(new BasicNameValuePair("userId", (String) parameterMap.get("userId")))
                            .addPart(new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
                            .setFilePart(new MultipartBody.FilePart("file",
                                    (File) parameterMap.get("file"),
                                    (Integer) parameterMap.get("unitIndex"),
                                    (Integer) parameterMap.get("unitCount"),
                                    (Long) parameterMap.get("startByteOffset"),
                                    (Long) parameterMap.get("endByteOffset"),
                                    (Integer) parameterMap.get("bufferSize")));

                    // maxEncodeTime is optional. When present it must be an Integer, and it is
                    // sent as its decimal text.
                    if (parameterMap.containsKey("maxEncodeTime")) {
                        ((MultipartBody) unit).addPart(new BasicNameValuePair("maxEncodeTime", Integer.toString((Integer) parameterMap.get("maxEncodeTime"))));
                    }
                    break;
                }

                case ERROR_LOG_DISPATCH: {
                    // JSON bodies take the whole parameter map, so every key the caller put in is
                    // sent.
                    unit = RequestBodyFactory.create(HttpContentType.APPLICATION_JSON_TYPE);
                    ((JsonBody) unit).putParams(parameterMap);
                    break;
                }
                case CHUNK_UPLOAD_PREPARATION: {
                    unit = RequestBodyFactory.create(HttpContentType.APPLICATION_X_WWW_FORM_URLENCODED);
                    ((FormBody) unit).addPart(new BasicNameValuePair("userId", (String) parameterMap.get("userId")))
                            .addPart(new BasicNameValuePair("length", (String) parameterMap.get("length")))
                            .addPart(new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
                            .addPart(new BasicNameValuePair("filename", (String) parameterMap.get("filename")));

                    break;
                }
                case CHUNK_UPLOAD: {
                    unit = RequestBodyFactory.create(HttpContentType.MULTIPART_FORM_DATA);
                    ((MultipartBody) unit).addPart(new BasicNameValuePair("id", (String) parameterMap.get("id")))
                            .addPart(new BasicNameValuePair("range", (String) parameterMap.get("range")))
                            .addPart(new BasicNameValuePair("serviceCode", (String) parameterMap.get("serviceCode")))
                            .setFilePart(new MultipartBody.FilePart("file",
                                    (File) parameterMap.get("file"),
                                    (Integer) parameterMap.get("unitIndex"),
                                    (Integer) parameterMap.get("unitCount"),
                                    (Long) parameterMap.get("startByteOffset"),
                                    (Long) parameterMap.get("endByteOffset"),
                                    (Integer) parameterMap.get("bufferSize")));

                    if (parameterMap.containsKey("maxEncodeTime")) {
                        ((MultipartBody) unit).addPart(new BasicNameValuePair("maxEncodeTime", Integer.toString((Integer) parameterMap.get("maxEncodeTime"))));
                    }
                    break;
                }
                case VIDEO_SESSION: {
                    unit = RequestBodyFactory.create(HttpContentType.APPLICATION_JSON_TYPE);
                    ((JsonBody) unit).putParams(parameterMap);
                    break;
                }
                case VIDEO_UPLOAD: {
                    // The text fields go through String.valueOf, so any value type works. A
                    // missing key is sent as the text "null". The file part uses chunkIndex,
                    // chunkCount and chunkSize in the positions that the other upload cases fill
                    // with unitIndex, unitCount and bufferSize.
                    unit = RequestBodyFactory.create(HttpContentType.VIDEO_MULTIPART_FORM_DATA);
                    ((MultipartBody) unit).addPart(new BasicNameValuePair("fileName", (String) parameterMap.get("fileName")))
                            .addPart(new BasicNameValuePair("fileSize", String.valueOf(parameterMap.get("fileSize"))))
                            .addPart(new BasicNameValuePair("key", (String) parameterMap.get("key")))
                            .addPart(new BasicNameValuePair("chunkIndex", String.valueOf(parameterMap.get("chunkIndex"))))
                            .addPart(new BasicNameValuePair("chunkSize", String.valueOf(parameterMap.get("chunkSize"))))
                            .addPart(new BasicNameValuePair("currentChunkSize", String.valueOf(parameterMap.get("currentChunkSize"))))
                            .addPart(new BasicNameValuePair("chunkUpload", String.valueOf(parameterMap.get("chunkUpload"))))
                            .setFilePart(new MultipartBody.FilePart("file",
                                    (File) parameterMap.get("file"),
                                    (Integer) parameterMap.get("chunkIndex"),
                                    (Integer) parameterMap.get("chunkCount"),
                                    (Long) parameterMap.get("startByteOffset"),
                                    (Long) parameterMap.get("endByteOffset"),
                                    (Integer) parameterMap.get("chunkSize")));
                    break;
                }
                case VIDEO_VALIDATE: {
                    unit = RequestBodyFactory.create(HttpContentType.GRAPH_QL_QUERY);
                    ((TextBody) unit).setBody(String.valueOf(parameterMap.get("key")));
                    break;
                }
            }
        }

        return unit;
    }

    /** 선언하지 않은 checked 예외를 그대로 다시 던진다 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown as itself. The
        // RuntimeException return type lets callers write throw rethrow(e).
        throw (T) throwable;
    }
}
