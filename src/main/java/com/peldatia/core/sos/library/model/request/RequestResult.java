/*
 * Pairs a parsed response body with its request type and the transfer details taken from the HTTP
 * response; SosRequest.execute returns one of these on success.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.model.response.ResponseBody;

public class RequestResult<T extends ResponseBody> {
    private RequestType requestType;
    private T responseBody;
    private FileDataTransferInfo fileDataTransferInfo;

    /**
     * Fields are set only here and the class has no setters, so a result's references do not
     * change after construction.
     */
    public RequestResult(RequestType requestType, T responseBody, FileDataTransferInfo fileDataTransferInfo) {
        this.requestType = requestType;
        this.responseBody = responseBody;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public T getResponseBody() {
        return responseBody;
    }

    public FileDataTransferInfo getFileDataTransferInfo() {
        return fileDataTransferInfo;
    }


    /**
     * Both isSuccess and getResult read through the body, so they need a non-null responseBody and
     * throw NullPointerException otherwise.
     */
    public boolean isSuccess() {
        return responseBody.isSuccess();
    }

    public UploadResult getResult() {
        return responseBody.getResult();
    }

    @Override
    public String toString() {
        return RequestResult.class.getSimpleName() + "[requestType=" + requestType + ", responseBody=" + responseBody + ", fileDataTransferInfo="
                + fileDataTransferInfo + "]";
    }
}
