/*
 * Wraps a chunk reply so that its success is the server's per-chunk result.
 */
package com.peldatia.core.sos.library.model.response;

public class FileInfoResponse extends ResponseBody {
    private FileInfo fileInfo;

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * Success is the chunk's result as the server gave it.
     */
    @Override
    public boolean isSuccess() {
        // Throws NullPointerException when no FileInfo was set.
        return fileInfo.isResult();
    }

    @Override
    public String toString() {
        return FileInfoResponse.class.getSimpleName() + "{requestType=" + requestType + ", fileInfo=" + fileInfo + '}';
    }
}
