/*
 * Each override passes its event on to the wrapped UploadListener, tagged with the stored
 * uploadId. Three of them call the PreCheckListener base first, so the base behaviour runs before
 * the forward. On the way, onFailure becomes onCreationFailure and onUnitComplete becomes
 * onFileUploadProgress.
 */
package com.peldatia.core.sos.library.upload.callback;

import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.callback.UploadListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.util.List;

/**
 * Forwards PreCheckListener events to an UploadListener and adds uploadId, so one callback can
 * tell several uploads apart.
 */
public class CallbackAdapter extends PreCheckListener {
    /**
     * Attached to every forwarded event except pre-check errors.
     */
    int uploadId;
    /**
     * Each override calls this directly with no null check, so it must be non-null.
     */
    UploadListener listener;

    public CallbackAdapter(int uploadId, UploadListener listener) {

        this.uploadId = uploadId;
        this.listener = listener;
    }

    @Override
    public void onPreCheckError(Exception exception) {
        // Pre-check errors are forwarded without uploadId.
        listener.onPreCheckError(exception);
    }

    @Override
    public void onFailure(Exception exception) {
        listener.onCreationFailure(uploadId, exception);
    }

    @Override
    public void onUnitsCreated(List<UploadTask> tasks) {
        super.onUnitsCreated(tasks);

        listener.onCreation(uploadId, tasks);
    }

    @Override
    public void onFileFailure(String uploadType, Exception exception) {
        listener.onFileUploadFailure(uploadId, uploadType, exception);
    }

    @Override
    public void onUnitComplete(int completedCount, int totalCount, FileDataTransferInfo response) {
        super.onUnitComplete(completedCount, totalCount, response);

        listener.onFileUploadProgress(uploadId, completedCount, totalCount, response);
    }

    @Override
    public void onFileUploadSuccess(UploadResult response, FileDataTransferInfo fileDataTransferInfo) {
        super.onFileUploadSuccess(response, fileDataTransferInfo);

        listener.onFileUploadSuccess(uploadId, response, fileDataTransferInfo);
    }

}
