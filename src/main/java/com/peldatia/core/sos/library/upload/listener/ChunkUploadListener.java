/*
 * Gathers the outcomes of a group of chunk UploadTasks that share this one listener and turns them
 * into PreCheckListener callbacks. As tasks are queued it collects them, and it reports
 * onUnitsCreated once their number reaches count. It reports onStarted once, for the first task
 * that starts, and reads each finished task's result to report progress. The first execution
 * failure before any success cancels every collected task, reports onFileFailure once and sends an
 * error log. The synchronized notify methods of the UploadListener base make these handlers run
 * one at a time.
 */
package com.peldatia.core.sos.library.upload.listener;

import android.util.Log;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.network.ExceptionUtils;
import com.peldatia.core.sos.library.network.RequestLogParams;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ChunkUploadListener extends UploadListener {
    /**
     * The tag is taken from FileUploadListener, so log lines from both listeners share one tag.
     */
    private static final String TAG = FileUploadListener.class.getSimpleName();
    private PreCheckListener callback;
    private int chunkCount;
    /**
     * Set by the first chunk whose get returns normally. After that, execution failures from other
     * chunks are only logged as warnings.
     */
    private AtomicBoolean succeeded;

    private AtomicBoolean started;
    private AtomicBoolean completed;
    private AtomicBoolean failed;
    /**
     * Counts down from count once for each chunk that completes normally, so count minus this
     * value is the number of chunks done.
     */
    private AtomicInteger remaining;
    private AtomicBoolean cancelled;

    private List<UploadTask> tasks;

    private FileDataTransferInfo response;

    public ChunkUploadListener(int count, PreCheckListener callback) {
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
            // cancelTask is used instead of cancel so the sibling tasks fire no onCancelled. The
            // failing task itself is already done, so cancelling it has no effect.
            task.cancelTask(true);
        }
    }

    @Override
    public void onQueued(UploadTask task) {
        tasks.add(task);
        // This is an equality test, so onUnitsCreated is sent once, when the count-th task is
        // queued, and not again for any later task.
        if (tasks.size() == chunkCount){

            if(callback != null){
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
            // onCompleted runs from the task's finally block, so the future is already done and
            // get returns at once or throws. A cancelled task throws CancellationException, which
            // is ignored below.
            RequestResult result = task.get();

            FileDataTransferInfo fileDataTransferInfo = result.getFileDataTransferInfo();

            //    모든 Chunk 정보
            response.setTransferredBytes(fileDataTransferInfo.getTransferredBytes());
            response.setTotalBytes(fileDataTransferInfo.getTotalBytes());

            succeeded.set(true);
            // Example: with count 4, the first normal completion takes remaining to 3 and reports
            // 1 of 4, and the fourth takes it to 0 and reports 4 of 4, which also logs the success
            // line.
            int uploadedCount = chunkCount - remaining.decrementAndGet();
            if ( callback != null) {
                callback.onUnitComplete(uploadedCount, chunkCount, fileDataTransferInfo);
            }

            Log.i(TAG, String.format("========== [ CHUNK UPLOAD UPLOADING (%d/%d) ] ==========", uploadedCount, chunkCount));
            if (remaining.get() <= 0) {
                Log.i(TAG, "========== [ CHUNK UPLOAD SUCCESS ] ==========");
            }

        }catch (CancellationException e){

        }catch (InterruptedException e){

        }catch (ExecutionException e) {

            if (!succeeded.get()) {
                Log.e(TAG, ExceptionUtils.stackTraceToString(e));
                cancelAll();

                // getAndSet makes onFileFailure fire only once, even when several chunks fail
                // before any succeeds. The error log is still sent for each failure.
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

        // Only the first cancelled task reaches the callback, so onUploadCancel fires at most once
        // per group.
        if(!cancelled.getAndSet(true)){
            if(callback != null){
                callback.onUploadCancel();
            }

        }
    }
}
