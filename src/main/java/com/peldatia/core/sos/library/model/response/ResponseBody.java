package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.UploadResult;

/**
 * The parsed body of a server answer.
 */
public abstract class ResponseBody {
    protected RequestType requestType;

    public ResponseBody setRequestType(RequestType requestType) {
        this.requestType = requestType;
        return this;
    }

    /**
     * Throws when the body cannot serve its request; a body that parsed holds nothing more to
     * check.
     */
    public void validate() {
    }

    public abstract boolean isSuccess();

    /**
     * What the upload left on the server, or null when this answer holds none.
     */
    public UploadResult getResult() {
        return null;
    }
}
