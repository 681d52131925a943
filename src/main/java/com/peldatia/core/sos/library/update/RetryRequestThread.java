/*
 * Re-executes an SosRequest on its own thread, up to three times, until a result reports success.
 * Each attempt marks the request as retrying. A failed attempt waits a backoff delay from
 * ExceptionUtils.computeBackoff, which depends on the attempt number. The last result, or null if
 * an exception ended the loop, is left for getResult.
 */
package com.peldatia.core.sos.library.update;

import android.util.Log;

import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.network.ExceptionUtils;

public class RetryRequestThread extends Thread {

  private static final String TAG = RetryRequestThread.class.getSimpleName();

  private SosRequest request;
  private RequestResult result;

  public RetryRequestThread(final SosRequest request) {
    this.request = request;
    this.result = null;
  }

  @Override
  public void run() {
    try {
      for (int retry = 0; retry < 3; retry++) {
        Log.w(TAG, logPrefix() + "{" + "RetryCount:" + retry + "}" + "|STARTED| Request = " + (request == null ? request : request.toString()));

        request.setRetrying(true);
        result = request.execute();

        // If the third attempt fails, the loop still sleeps once more before ending.
        if (result.isSuccess()) {
          break;
        }

        // RetryCount 에 따라 지연시간 구하기
        final long delay = ExceptionUtils.computeBackoff(retry);
        Log.w(TAG, logPrefix() + " Attempt Retry After " + delay + "(ms) : RetryCount/MaxRetryCount(" + retry + "/" + 3 + ")");
        // 지연시간만큼 다시 Wait
        Thread.sleep(delay);
      }
    } catch (Exception e) {
      Log.e(TAG, logPrefix() + "|ERROR| Exception = " + ExceptionUtils.stackTraceToString(e));
      // Any exception leaves no result, including an interrupt during sleep or a null request.
      result = null;
    } finally {
      Log.w(TAG, logPrefix() + "|COMPLETED| RequestResult = " + (result == null ? result : result.toString()));
    }
  }

  /**
   * Call this after join(): the field is written on the worker thread without synchronization, and
   * join makes those writes visible. It holds the last attempt's result even when that attempt
   * failed.
   */
  public RequestResult getResult() {
    return this.result;
  }

  private String logPrefix() {
    return "[--- " + RetryRequestThread.class.getSimpleName() + " ---]";
  }
}
