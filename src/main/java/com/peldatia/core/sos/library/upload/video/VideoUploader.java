/*
 * Uploads one video in three steps on whichever thread calls run. It opens a session on the upload
 * server, sends the file as parallel chunk tasks and waits for them all, then polls a validation
 * endpoint once a second until the server reports the video as done. The key of the ServerInfo
 * returned by the session ties the chunk and validation requests together. Progress and results go
 * to a PreCheckListener, and a Cancelable is checked before the chunk step, after it, and on each
 * polling round.
 */
package com.peldatia.core.sos.library.upload.video;

import android.graphics.Point;
import android.util.Log;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.ErrorCode;
import com.peldatia.core.sos.library.common.LogType;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.model.Environment;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.request.FileInfoRequest;
import com.peldatia.core.sos.library.model.request.RequestResult;
import com.peldatia.core.sos.library.model.request.ServerInfoRequest;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.model.request.VideoStatusRequest;
import com.peldatia.core.sos.library.model.upload.params.ChunkUploadInitParams;
import com.peldatia.core.sos.library.model.upload.params.ChunkUploadParams;
import com.peldatia.core.sos.library.model.upload.params.VideoQueryParams;
import com.peldatia.core.sos.library.model.response.ServerInfo;
import com.peldatia.core.sos.library.model.response.ServerInfoResponse;
import com.peldatia.core.sos.library.model.response.VideoStatus;
import com.peldatia.core.sos.library.model.response.VideoStatusResponse;
import com.peldatia.core.sos.library.network.ExceptionUtils;
import com.peldatia.core.sos.library.network.FileUtils;
import com.peldatia.core.sos.library.network.RequestLogParams;
import com.peldatia.core.sos.library.upload.UploadTask;
import com.peldatia.core.sos.library.upload.callback.Cancelable;
import com.peldatia.core.sos.library.upload.listener.ChunkUploadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class VideoUploader implements Runnable {



    /**
     * Given as the first argument of every request. The bytes that are actually split into chunks
     * come from the file at filePath.
     */
    File videoFile;
    Environment environment;
    String userKey;
    String fileName;
    String filePath;
    long fileSize;
    PreCheckListener callback;
    /**
     * When null, run skips the chunk step and reports onUploadCancel. pollValidation calls it
     * without a null check.
     */
    Cancelable cancelable;
    DispatchConfig resultListener;
    int threads;


    @Override
    public void run() {
        try {

            // Any failure while creating the session is rethrown from createSession and ends in
            // the catch below.
            RequestResult<ServerInfoResponse> request = createSession(environment, videoFile, userKey, fileName, filePath, fileSize);
            request.getResponseBody();

            // The chunk step reads this file, built from filePath, rather than videoFile.
            File file = new File(filePath);
            /**
             *  STEP 2. CHUNK 전송
             */
            ServerInfo serverInfo = request.getResponseBody().getServerInfo();
            // Checked before uploading, so a cancel that arrives while the session is being
            // created ends with onUploadCancel and sends no chunks.
            if (cancelable != null && !cancelable.isCanceled()) {

                // A failed or cancelled chunk upload is reported as onFailure, not
                // onUploadCancel.
                if (!(uploadChunks(file, serverInfo.getKey(), userKey, (int) fileSize, callback)) || cancelable.isCanceled()) {
                    if(callback != null){
                        callback.onFailure( new Exception("Video Upload Fail"));
                    }
                    // Returning here skips the validation step entirely.
                    return;
                }
            }else{
                if(callback != null){
                    callback.onUploadCancel();
                }
                return;
            }

            /**
             *  STEP 3. 검증 요청(polling)
             */
            pollValidation(serverInfo.getKey(), null, callback, cancelable);
        }catch(Exception e) {
            // Exceptions from session creation or polling, including null response bodies, all end
            // as onFailure.
            if(callback != null) {
                callback.onFailure(e);
            }
        }
    }
    public VideoUploader(
            File videoFile,
            Environment environment,
            String userKey,
            String fileName,
            String filePath,
            long fileSize,
            int threads,
            DispatchConfig config,
            PreCheckListener listener,
            Cancelable cancelableListener
    ){
        // onUploadStart fires during construction, on the constructing thread, before run starts.
        if(null != listener)
            listener.onUploadStart();

        this.videoFile  = videoFile;
        this.environment = environment;
        this.userKey = userKey;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.callback = listener;
        this.cancelable = cancelableListener;
        this.resultListener = config;
        this.threads = threads;

    }


    private RequestResult<ServerInfoResponse> createSession(Environment environment, File file, String userKey, String fileName, String chunkFilePath, long fileSize)
            throws IOException, InterruptedException, JSONException {
        // The session request describes the file at chunkFilePath by user key, name and size. Its
        // response body carries the ServerInfo whose key run passes to the later steps.
        File chunkFile = new File(chunkFilePath);
        SosRequest<RequestResult<ServerInfoResponse>, ServerInfoResponse> request = null;
        try{

            request = new ServerInfoRequest(file, RequestType.VIDEO_SESSION
                    , new ChunkUploadInitParams(userKey, fileName, chunkFile, fileSize)
                    , environment.getUploadUrl()
                    , 1, null, null);

            return request.execute();
        }catch (Exception e){

            // request is still null in the log if the ServerInfoRequest constructor threw. The
            // rethrow lets run report onFailure.
            Log.e("ContentValues", ErrorCode.PREPARATION_FAILURE.getDescription() + " Exception = " + ExceptionUtils.stackTraceToString(e));
            Sos.sendLog(LogType.ERROR, RequestLogParams.errorParams(request, e));

            throw e;
        }
    }


    private boolean uploadChunks(File chunksFile, String storageKey, String userKey, int totalCnt, PreCheckListener callback) {
        try {

            // The upload URL comes from Sos.getEnvironment, not from the environment field used
            // for the session and for validation. totalCnt arrives in the chunkSize parameter and
            // 3 in retryCount.
            List<SosRequest> sosRequestList = createChunkRequests(Sos.getEnvironment().getUploadUrl(),
                    userKey, storageKey, videoFile, chunksFile, 3,
                    totalCnt, null, callback);

            List<UploadTask> uploadTasks = createTasks(sosRequestList, callback);
            // ChunkUploadListener has already sent onUnitsCreated once all tasks were queued, so the
            // callback receives it a second time here.
            if(callback != null) {
                callback.onUnitsCreated(uploadTasks);
            }
            // After submission, the loop blocks on each task's get in list order. The first
            // unsuccessful result returns false at once, even while later tasks may still be
            // running.
            Sos.submitUploads(UploadType.CHUNK, UploadWay.PARALLEL, uploadTasks);

            int size = uploadTasks.size();
            for (int i = 0; i < size; i++) {
                UploadTask task = uploadTasks.get(i);
                if (!task.get().isSuccess()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {

        }
        // Any exception while building, submitting or waiting ends up as false, including a
        // cancelled task's CancellationException and a failed task's ExecutionException. run then
        // reports onFailure.
        return false;
    }


    private void pollValidation(String storageKey, FileDataTransferInfo fileDataTransferInfo, PreCheckListener callback, Cancelable cancelable) throws IOException, InterruptedException, JSONException {

        // Checked before each request, so a cancel takes effect between polls. A cancel during the
        // one-second sleep is seen on the next round.
        while (!cancelable.isCanceled()) {
            // Each round sends a new validation request for storageKey. There is no limit on
            // rounds, so the loop runs until the status is DONE, a cancel arrives or an exception
            // is thrown.
            VideoStatusResponse response = (VideoStatusResponse) new VideoStatusRequest(videoFile, RequestType.VIDEO_VALIDATE
                    , new VideoQueryParams(storageKey)
                    , environment.getValidateUrl()
                    , 1, null, null)
                    .execute().getResponseBody();

            VideoStatus videoStatus = response.getVideoStatus();

            if (videoStatus.getStatus() != VideoStatus.STATUS.DONE) { //    동영상 처리 미완료
                Thread.sleep(1000L);
            } else {                                                  //    동영상 처리 완료
                if(callback != null) {
                    PreCheckListener adapter = callback;
                    // run always passes null for fileDataTransferInfo, so the success callback
                    // gets no transfer info from this path.
                    adapter.onFileUploadSuccess(response.getUploadResult(), fileDataTransferInfo);
                }
                return;
            }
        }

        //    동영상 업로드 취소
        if(callback != null) {
            // Reached only when the loop ends because isCanceled returned true.
            callback.onUploadCancel();
        }

    }

    /**
     * @param serverUrl  업로드 서버 URL
     * @return 파일 업로드 요청 목록
     */
    private static List<SosRequest> createChunkRequests(
            String serverUrl,
            String userKey,
            String storageKey,
            File videoFile,
            File chunkFile,
            int retryCount,
            int chunkSize,
            DispatchConfig resultListener,
            PreCheckListener callback
    ) {

        List<SosRequest> requestList = new ArrayList<SosRequest>();

        // The file's byte length is reported before splitting, so onFileUploadStart comes before
        // any chunk request exists.
        long fileSize = chunkFile.length();
        if(callback != null){
            callback.onFileUploadStart(fileSize);
        }
        // One request is built per Point. Each gets its index i, the total number of units,
        // chunkSize and the Point's y value.
        ArrayList<Point> pointList = FileUtils.splitIntoUnits(chunkFile, chunkSize);
        for (int i = 0; i < pointList.size(); i++) {
            SosRequest request = new FileInfoRequest(videoFile, RequestType.VIDEO_UPLOAD
                    , new ChunkUploadParams(storageKey, chunkFile, userKey, i, pointList.size(), chunkSize, pointList.get(i).y)
                    , serverUrl
                    , retryCount
                    , resultListener
                    , callback);

            requestList.add(request);

        }
        return requestList;
    }


    private static List<UploadTask> createTasks(List<SosRequest> requestList, PreCheckListener callback) {
        List<UploadTask> tasks = new ArrayList<UploadTask>();
        // A single ChunkUploadListener is shared by all tasks, with count equal to the number of
        // requests. Its onUnitsCreated therefore fires as the last task is constructed in this
        // loop.
        ChunkUploadListener listener = new ChunkUploadListener(requestList.size(),  callback);
        for(SosRequest request : requestList) {
            tasks.add(new UploadTask(request, listener));
        }
        return tasks;
    }

}
