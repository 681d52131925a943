/*
 * Holds the raw outcome of one HTTP exchange: the status code, the body text and the transfer
 * record of any file part sent. checkResponseCode turns a status outside 2xx into an IOException
 * that carries the body.
 */
package com.peldatia.core.sos.library.model.response;

import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.IOException;

/**
 * A status code, the body text and the record of the file part sent, if any.
 */
public class HttpResponse {
    private final int responseCode;
    private final String body;
    private final FileDataTransferInfo fileDataTransferInfo;

    public HttpResponse(int responseCode, String body, FileDataTransferInfo fileDataTransferInfo) {
        this.responseCode = responseCode;
        this.body = body;
        this.fileDataTransferInfo = fileDataTransferInfo;
    }

    public String getBody() {
        return body;
    }

    public FileDataTransferInfo getFileDataTransferInfo() {
        return fileDataTransferInfo;
    }

    /**
     * Throws on any status other than 2xx.
     */
    public void checkResponseCode() throws IOException {
        // Both bounds are inclusive, so 200 and 299 pass while 199 or 300 throw. A 404 with an
        // empty body gives the message "Response Code 404 : ".
        if (responseCode < 200 || responseCode > 299) {
            throw new IOException("Response Code " + responseCode + " : " + body);
        }
    }

    @Override
    public String toString() {
        return HttpResponse.class.getSimpleName() + "{responseCode=" + responseCode + ", body=" + body
                + ", fileDataTransferInfo=" + fileDataTransferInfo + '}';
    }
}
