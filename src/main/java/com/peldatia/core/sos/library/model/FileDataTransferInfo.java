/*
 * Mutable counters for a file transfer. The two-argument constructor sets the sent bytes and the
 * time but leaves totalBytes at 0 until setTotalBytes is called. transferTime has no getter or
 * setter, so it is fixed at construction and read only by toString.
 */
package com.peldatia.core.sos.library.model;

/**
 * The record of a file transfer: the bytes sent, the bytes in all, and the milliseconds spent
 * writing them.
 */
public class FileDataTransferInfo {
    private long transferredBytes;
    private long totalBytes;
    private long transferTime;

    /**
     * Starts every counter at 0.
     */
    public FileDataTransferInfo() {
    }

    public FileDataTransferInfo(long transferredBytes, long transferTime) {
        this.transferredBytes = transferredBytes;
        this.transferTime = transferTime;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return FileDataTransferInfo.class.getSimpleName() + "{transferredBytes=" + transferredBytes
                + ", totalBytes=" + totalBytes + ", transferTime=" + transferTime + '}';
    }
}
