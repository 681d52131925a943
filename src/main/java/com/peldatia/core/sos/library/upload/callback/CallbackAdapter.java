package com.peldatia.core.sos.library.upload.callback;

import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.callback.UploadCallback;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.upload.UploadTask;

import java.util.List;

/**
 * Forwards PreCheckListener events to an UploadCallback and adds uploadId, so one callback can
 * tell several uploads apart.
 */
public class CallbackAdapter extends PreCheckListener {
    int uploadId;
    UploadCallback listener;

    public CallbackAdapter(int uploadId, UploadCallback listener) {

        this.uploadId = uploadId;
        this.listener = listener;
    }

    @Override
    public void onPreCheckError(Exception exception) {
        // listener is never null-checked, so it must be non-null or every forwarded event throws
        // NullPointerException.
        listener.onPreCheckError(exception);
    }

    @Override
    public void onCreationFailure(Exception exception) {
        listener.onCreationFailure(uploadId, exception);
    }

    @Override
    public void onCreation(List<UploadTask> tasks) {
        // For creation, progress and success, the PreCheckListener handling runs before
        // forwarding.
        super.onCreation(tasks);

        listener.onCreation(uploadId, tasks);
    }

    @Override
    public void onFileUploadFailure(String uploadType, Exception exception) {
        // The listeners in this package pass the request id as uploadType.
        listener.onFileUploadFailure(uploadId, uploadType, exception);
    }

    @Override
    public void onFileUploadProgress(int completedCount, int totalCount, FileDataTransferInfo response) {
        super.onFileUploadProgress(completedCount, totalCount, response);

        listener.onFileUploadProgress(uploadId, completedCount, totalCount, response);
    }

    @Override
    public void onFileUploadSuccess(UploadResult response, FileDataTransferInfo fileDataTransferInfo) {
        super.onFileUploadSuccess(response, fileDataTransferInfo);

        listener.onFileUploadSuccess(uploadId, response, fileDataTransferInfo);
    }

}
