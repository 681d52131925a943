/*
 * Fetches whether a target is live from the configured live-status server. getLiveStatus starts a
 * worker thread named by TAG, builds the URL from SdkConfig's server base and the encoded target,
 * reads the whole body, and parses its isLive field into a Responses.LiveStatus that is posted to
 * the main looper. Set the server base first: a null base yields a URL with no protocol, so the
 * request is only logged.
 */
package com.naver.plug.cafe.api.requests;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class LiveStatusRequests {
    private static final String TAG = LiveStatusRequests.class.getSimpleName();

    private LiveStatusRequests() {
    }

    /**
     * Asks the live-status server off the main thread, and hands the answer to the listener on the
     * main thread. A failed request is logged and the listener hears nothing.
     */
    public static void getLiveStatus(final String target, final RequestListener<Response> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoding keeps spaces or & in the target from breaking the query, e.g. "a b"
                    // becomes "a+b".
                    URL url = new URL(SdkConfig.getLiveStatusServer() + "/live/status?target=" + URLEncoder.encode(target, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream input = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    // read returns -1 at end of stream, and only the n bytes read in each pass are
                    // copied.
                    for (int n; (n = input.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                    input.close();
                    final Responses.LiveStatus status = new Responses.LiveStatus();
                    // getBoolean throws when isLive is missing or cannot be read as a boolean, and
                    // the catch below then logs it.
                    status.live = new JSONObject(bytes.toString("UTF-8")).getBoolean("isLive");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(status);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "Live status request failed for " + target, e);
                }
            }
        }, TAG).start();
    }
}
