/*
 * Runs one HTTP request with retries and turns the reply into a typed result. Subclasses supply
 * the URL, path and parameter map plus parseResponse and createResult; execute opens a connection
 * through HttpConnector, sends the request, checks the status code, parses and validates the body,
 * records upload metadata for upload types, and wraps the body with createResult. Failures other
 * than interruption and suspension are retried after a backoff sleep until maxRetryCount retries
 * are used, and connect or read timeouts swap in backoff-based timeout values. The timeout,
 * retry-count and retrying fields are shared by all attempts, and call lets an executor run the
 * request.
 */
package com.peldatia.core.sos.library.model.request;

import android.util.Log;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.SuspendedException;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;
import com.peldatia.core.sos.library.model.upload.params.RequestParameter;
import com.peldatia.core.sos.library.model.response.HttpResponse;
import com.peldatia.core.sos.library.model.response.ResponseBody;
import com.peldatia.core.sos.library.network.CacheStorage;
import com.peldatia.core.sos.library.network.ExceptionUtils;
import com.peldatia.core.sos.library.network.HttpConnector;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class SosRequest<T extends RequestResult<K>, K extends ResponseBody> implements Callable {

    private static final String TAG = SosRequest.class.getSimpleName();

    protected File cacheRootDir;
    /**
     * A random UUID made once per instance; it tags every log line and is passed to HttpConnector
     * on each attempt.
     */
    protected String requestId;
    protected RequestType requestType;
    protected RequestParameter parameter;
    protected String udServer;

    protected int maxRetryCount;
    protected int retryCount;

    protected int connectTimeout;
    protected int readTimeout;

    /**
     * False until the first retryable failure sets it; execute never clears it, so a later execute
     * on the same instance starts with it true unless setRetrying resets it.
     */
    protected boolean retrying;

    protected DispatchConfig httpRequestInterceptor;

    protected PreCheckListener progressListener;


    public abstract String getLogPrefix();


    public SosRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, DispatchConfig httpRequestInterceptor,
                      PreCheckListener progressListener) {
        this.requestId = UUID.randomUUID().toString();
        this.cacheRootDir = cacheRootDir;
        this.requestType = requestType;
        this.parameter = parameter;
        this.udServer = udServer;
        this.maxRetryCount = maxRetryCount;
        this.retryCount = 0;
        this.httpRequestInterceptor = httpRequestInterceptor;
        this.progressListener = progressListener;
        // Starting timeouts in milliseconds. execute replaces them with backoff values after
        // matching failures, and the new values stay for later attempts and later calls.
        this.connectTimeout = 10000;
        this.readTimeout = 20000;
        this.retrying = false;
    }


    /**
     * Request 실행
     */
    public T execute() throws IOException, InterruptedException, JSONException {

        // Counts retries, not attempts, so the loop runs at most maxRetryCount + 1 times. Example:
        // with maxRetryCount 2, failures at counts 0 and 1 are retried and a third failure at
        // count 2 is thrown; with 0 or less the first failure is thrown.
        retryCount = 0;
        while (true) {
            HttpURLConnection conn = null;
            try {
                // Request 중지 체크
                if (Thread.currentThread().isInterrupted()) {
                    // Interruption is checked before connecting, after the response arrives and
                    // after parsing, so an interrupt seen by then stops the request before cache
                    // metadata is written.
                    throw new InterruptedException("|INTERRUPTED|");
                }
                // getParameterMap is called here and again for sendRequest, so the interceptor's
                // transformParams runs twice per attempt.
                conn = HttpConnector.openConnection(getUrl(), requestId, requestType, getParameterMap(), connectTimeout, readTimeout, httpRequestInterceptor);

                HttpResponse httpResponse = HttpConnector.sendRequest(conn, requestId, requestType, getParameterMap(), retrying, progressListener);

                Log.d(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "} Response = " + httpResponse.toString());

                // Request 중지 체크
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                // An exception thrown by checkResponseCode, parseResponse or validate, unless it
                // is a SuspendedException, reaches the generic catch below and is retried like a
                // network error.
                httpResponse.checkResponseCode();

                K responseBody = parseResponse(httpResponse);

                responseBody.setRequestType(requestType).validate();

                Log.d(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "} ResponseBody = " + responseBody.toString());

                // Request 중지 체크
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("|INTERRUPTED|");
                }

                if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
                    // Only the two upload types update the metadata under cacheRootDir, and they
                    // need a FileUploadParams parameter for the cast.
                    CacheStorage.updateMetaData(cacheRootDir, (FileUploadParams) parameter, responseBody.getResult());
                }

                T requestResult = createResult(requestType, responseBody, httpResponse.getFileDataTransferInfo());
                return requestResult;

            } catch (InterruptedException e) {
                Log.w(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + ExceptionUtils.stackTraceToString(e));
                throw e;
            } catch (SuspendedException e) {
                Log.w(TAG, getLogPrefix() + "{RetryCount:" + retryCount + "}|WARNING| Exception = " + ExceptionUtils.stackTraceToString(e));
                throw e;
            } catch (Exception e) {
                if (retryCount >= maxRetryCount) {
                    Log.e(TAG, getLogPrefix() + "|ERROR| Exception = " + ExceptionUtils.stackTraceToString(e));
                    throw e;
                }

                if (e instanceof ConnectException) {
                    // The next connect timeout comes from the backoff for the current retry count,
                    // while a read timeout uses getLongBackoffMillis instead; other exceptions
                    // leave both timeouts unchanged.
                    connectTimeout = HttpConnector.getBackoffMillis(retryCount);
                }

                if (e instanceof SocketTimeoutException) {
                    readTimeout = HttpConnector.getLongBackoffMillis(retryCount);
                }

                long sleep = ExceptionUtils.computeBackoff(retryCount);
                if (progressListener != null) {
                    progressListener.onRetry(requestType, retryCount, sleep, e);
                }

                Log.w(TAG, getLogPrefix()
                        + " Attempt Retry After " + sleep + "(ms)"
                        + " With ConnectTimeout|ReadTimeout[" + connectTimeout + "|" + readTimeout + "](ms)"
                        + " : RetryCount/MaxRetryCount(" + retryCount + "/" + maxRetryCount + ")"
                        + " Caused By Exception = " + ExceptionUtils.stackTraceToString(e));
                // An interrupt during this sleep throws InterruptedException out of the catch
                // block, so it ends execute without a retry; finally still runs.
                Thread.sleep(sleep);

                retrying = true;
            } finally {
                // Runs after every attempt, whether it returned, threw or is about to retry, so
                // each connection is disconnected before the next one opens.
                if (conn != null) {
                    conn.disconnect();
                    Log.d(TAG, getLogPrefix() + "|DISCONNECTED|");
                }
                Log.d(TAG, getLogPrefix() + "|COMPLETED|");
            }

            // Reached only on the retry path, since success returns and the fatal paths throw.
            retryCount++;
        }
    }


    abstract T createResult(RequestType requestType, K responseBody, FileDataTransferInfo transferRequestInfo);

    abstract K parseResponse(HttpResponse httpResponse) throws JSONException;

    /**
     * Lets the request be submitted to an ExecutorService; the raw Callable type makes the result
     * come back as Object.
     */
    @Override
    public Object call() throws IOException, InterruptedException, JSONException {
        return execute();
    }

    public abstract String getPath();

    public abstract String getUrl() throws MalformedURLException;

    public abstract Map<String, Object> getParameterMap();

    public String getRequestId() {
        return requestId;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public RequestParameter getParameter() {
        return parameter;
    }

    public String getUdServer() {
        return udServer;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setRetrying(boolean retrying) {
        this.retrying = retrying;
    }

    @Override
    public String toString() {
        return SosRequest.class.getSimpleName() + "{" +
                "requestId=" + requestId +
                ", cacheRootDir=" + cacheRootDir +
                ", requestType=" + requestType +
                ", parameter=" + parameter +
                ", udServer=" + udServer +

                ", maxRetryCount=" + maxRetryCount +
                ", retryCount=" + retryCount +
                ", httpRequestInterceptor=" + httpRequestInterceptor +
                '}';
    }
}
