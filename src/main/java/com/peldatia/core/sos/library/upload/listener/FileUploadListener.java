/*
 * Tracks a group of file UploadTasks that share this listener and reports to a PreCheckListener
 * the way ChunkUploadListener does, but judges each finished task by its RequestResult's isSuccess
 * flag. The first successful result fills progress up to count of count and then sends
 * onFileUploadSuccess once. Unsuccessful results only count progress down. When the last of them
 * arrives with no success yet, the request is sent again on a RetryRequestThread, and that result
 * decides between onFileUploadSuccess and onFileFailure. Execution failures before any success
 * cancel the other tasks and report onFileFailure once.
 */
package com.peldatia.core.sos.library.upload.listener;

import android.util.Log;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.network.ExceptionUtils;
import com.peldatia.core.sos.library.network.RequestLogParams;
import com.peldatia.core.sos.library.upload.UploadTask;
import com.peldatia.core.sos.library.update.RetryRequestThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploadListener extends UploadListener {
    private static final String TAG = FileUploadListener.class.getSimpleName();
    private PreCheckListener callback;
    private int chunkCount;
    /**
     * Set by the first result whose isSuccess is true. From then on, unsuccessful results neither
     * report progress nor trigger the recheck.
     */
    private AtomicBoolean succeeded;

    private AtomicBoolean started;
    /**
     * Guards the success branch so that onFileUploadSuccess fires once even if several results
     * succeed.
     */
    private AtomicBoolean completed;
    private AtomicBoolean failed;
    private AtomicBoolean cancelled;
    /**
     * Counts down from count. Reaching 0 on an unsuccessful result is what starts the recheck.
     */
    private AtomicInteger remaining;

    private List<UploadTask> tasks;

    private FileDataTransferInfo response;

    /**
     * count must equal the number of tasks built with this listener, as for ChunkUploadListener.
     */
    public FileUploadListener(int count, PreCheckListener callback) {
        this.chunkCount = count;
        this.succeeded = new AtomicBoolean(false);
        this.started = new AtomicBoolean(false);
        this.completed = new AtomicBoolean(false);
        this.failed = new AtomicBoolean(false);
        this.cancelled = new AtomicBoolean(false);
        this.remaining = new AtomicInteger(count);
        this.tasks = Collections.synchronizedList(new ArrayList<UploadTask>());
        this.response = new FileDataTransferInfo();
        this.callback = callback;
    }

    private void cancelAll() {

        for (UploadTask task : tasks) {
            task.cancelTask(true);
        }
    }

    @Override
    public void onQueued(UploadTask task) {
        tasks.add(task);
        // Sends onUnitsCreated once, when exactly count tasks have been queued.
        if (tasks.size() == chunkCount) {
            if(callback != null) {
                callback.onUnitsCreated(tasks);
            }

        }
    }

    @Override
    public void onStarted(UploadTask task) {
        if(!started.getAndSet(true)) {
            if(callback != null) {
                callback.onStarted(chunkCount);
            }

        }
    }

    @Override
    protected void onCompleted(UploadTask task) {

        try {
            // The task has already finished, so get does not block. A cancelled task lands in the
            // empty CancellationException branch.
            RequestResult result = task.get();

            FileDataTransferInfo fileDataTransferInfo = result.getFileDataTransferInfo();

            //    모든 Chunk 정보
            response.setTransferredBytes(fileDataTransferInfo.getTransferredBytes());
            // response keeps only the byte counts of the most recent completed task, overwriting
            // earlier ones. It is the transfer info that onFileUploadSuccess receives.
            response.setTotalBytes(fileDataTransferInfo.getTotalBytes());


            if (!result.isSuccess()) {

                if (!succeeded.get() && callback != null) {

                    // Progress for unsuccessful results is counted only while nothing has
                    // succeeded and a callback exists. With a null callback, remaining is not
                    // decremented here, so the recheck never starts.
                    callback.onUnitComplete(chunkCount - remaining.decrementAndGet(), chunkCount, fileDataTransferInfo);

                    // Example: with count 3 and three unsuccessful results, progress goes 1, 2 and
                    // 3 of 3. The third result sees 0 and runs the recheck on this thread.
                    if (remaining.get() == 0) {
                        // The recheck uses the request of the last task to arrive. It blocks this
                        // thread, which holds the UploadListener lock, until the retry thread
                        // ends.
                        RequestResult recheckResult = recheckUpload(task.getRequest());
                        if (recheckResult != null && recheckResult.isSuccess()) {
                            callback.onFileUploadSuccess(recheckResult.getResult(), response);
                        } else {
                            Log.e(TAG, ErrorCode.NO_SUCCESS_RESPONSE.getDescription());
                            callback.onFileFailure(task.getRequest().getRequestId(), new IllegalStateException(ErrorCode.NO_SUCCESS_RESPONSE.getMessage()));
                        }
                    }
                }
                return;
            }

            Log.i(TAG, "========== [ UPLOAD SUCCESS ] ==========");

            succeeded.set(true);
            if (!completed.getAndSet(true)) {
                // Example: with count 3 and a first result that succeeds, remaining drops to 2 and
                // the loop reports 1, 2 and 3 of 3 in a row. If one unsuccessful result came
                // first, remaining drops to 1 and the loop reports 2 and 3.
                int remain = remaining.decrementAndGet();
                while (remain >= 0) {
                    if(callback != null){
                        callback.onUnitComplete(chunkCount - remain, chunkCount, fileDataTransferInfo);
                    }
                    remain--;
                }
                if(callback != null){
                    callback.onFileUploadSuccess(result.getResult(), response);
                }

            }
        }catch (CancellationException e){

        }catch (InterruptedException e){

        }catch (ExecutionException e) {

            if (!succeeded.get()) {

                Log.e(TAG, ExceptionUtils.stackTraceToString(e));
                cancelAll();

                    // Only the first failure reaches onFileFailure. The error log below is sent
                    // for every failure before a success.
                    boolean isData = failed.getAndSet(true);
                    if (!isData && callback != null) {
                        callback.onFileFailure(task.getRequest().getRequestId(), e);
                    }

                Sos.sendLog(LogType.ERROR, RequestLogParams.errorParams(task.getRequest(), e));
            } else {

                Log.w(TAG, ExceptionUtils.stackTraceToString(e));
            }
        }
    }


    @Override
    public void onCancelled(UploadTask task) {

        // The first cancelled task reaches onUploadCancel, and later ones are dropped.
        if(!cancelled.getAndSet(true)){
            if(callback != null){
                callback.onUploadCancel();
            }

        }
    }


    /**
     * Starts a RetryRequestThread and waits for it with join, so the calling thread blocks for the
     * whole retry.
     */
    private RequestResult recheckUpload(SosRequest request) {
        RetryRequestThread recheckUploadThread = new RetryRequestThread(request);
        try {
            recheckUploadThread.start();
            recheckUploadThread.join();
        } catch (Exception e) {
            // A failure to start, or an interrupt while waiting, is only logged, and getResult is
            // still read. The caller treats a null or unsuccessful result as failure.
            Log.w(TAG, "Rechecking Upload Error. Exception = " + ExceptionUtils.stackTraceToString(e));
        }
        return recheckUploadThread.getResult();
    }

}
