/*
 * Records one chunk's reply: whether the server accepted it, plus the chunk's index and size. Only
 * the result has a getter; the index and size are read only by toString.
 */
package com.peldatia.core.sos.library.model.response;

/**
 * The server's answer to one chunk.
 */
public class FileInfo {
    private boolean result;
    private int chunkIndex;
    private int chunkSize;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    @Override
    public String toString() {
        return FileInfo.class.getSimpleName() + "{result=" + result + ", chunkIndex=" + chunkIndex + ", chunkSize=" + chunkSize + '}';
    }
}
