/*
 * Holds the state of one file upload as plain mutable fields: the target service and server, how
 * and in what form the file is sent, the file with its length and modification time, the upload
 * id, and the split into units. Per-unit progress lives in an AtomicIntegerArray, so separate
 * threads can mark their own units without locking, and isAllUnitsUploaded reads that array to
 * decide whether every unit is done. The object does no validation; callers must set the fields
 * they later read.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.UploadResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * File Upload 작업의 Upload 정보를 가지는 클래스
 */
public class FileUploadInfo {

    private Version sosVersion;
    private Service service;
    private String udServer;

    private UploadType uploadType;
    private UploadWay uploadWay;

    private File file;
    private long fileLength;
    private long fileLastModifiedTime;
    private FileType fileType;

    private String uploadId;
    /**
     * Both unit fields stay 0 until a caller sets them; nothing here keeps unitCount in step with
     * the length of unitUploadInfo.
     */
    private long unitSize = 0;
    private int unitCount = 0;
    /**
     * One slot per unit; isAllUnitsUploaded treats a slot as done only when it holds exactly 1, so
     * any other value, including the initial 0, counts as not uploaded.
     */
    private AtomicIntegerArray unitUploadInfo;

    private UploadResult result;

    private long createdTime;

    /**
     * 모든 Unit Upload 성공 여부 체크
     */
    public boolean isAllUnitsUploaded() {
        // Must not be called before setUnitUploadInfo, since a null array throws
        // NullPointerException here. The loop visits every slot without stopping early, and an
        // array of length 0 leaves the flag true. Example: slots [1, 1, 0] give false, [1, 1, 1]
        // give true. Each get is atomic, but the scan as a whole is not a snapshot, so slots
        // changed by other threads mid-scan may or may not be seen.
        boolean isAllUnitUploaded = true;
        for (int index = 0; index < unitUploadInfo.length(); index++) {
            if (unitUploadInfo.get(index) != 1) {
                isAllUnitUploaded = false;
            }
        }
        return isAllUnitUploaded;
    }

    public Version getSosVersion() {
        return sosVersion;
    }

    public void setSosVersion(Version sosVersion) {
        this.sosVersion = sosVersion;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public String getUdServer() {
        return udServer;
    }

    public void setUdServer(String udServer) {
        this.udServer = udServer;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }

    public UploadWay getUploadWay() {
        return uploadWay;
    }

    public void setUploadWay(UploadWay uploadWay) {
        this.uploadWay = uploadWay;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getFileLastModifiedTime() {
        return fileLastModifiedTime;
    }

    public void setFileLastModifiedTime(long fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public long getUnitSize() {
        return unitSize;
    }

    public void setUnitSize(long unitSize) {
        this.unitSize = unitSize;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    /**
     * Returns the same array this object holds, so writes through it change this object's
     * progress.
     */
    public AtomicIntegerArray getUnitUploadInfo() {
        return unitUploadInfo;
    }

    public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo) {
        this.unitUploadInfo = unitUploadInfo;
    }

    public UploadResult getResult() {
        return result;
    }

    public void setResult(UploadResult result) {
        this.result = result;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        return FileUploadInfo.class.getSimpleName() + "{" +
                "sosVersion=" + sosVersion +
                ", service=" + service +
                ", udServer=" + udServer +
                ", uploadType=" + uploadType +
                ", uploadWay=" + uploadWay +
                ", file=" + file +
                ", fileLength=" + fileLength +
                ", fileLastModifiedTime=" + fileLastModifiedTime +
                ", fileLength=" + fileLength +
                ", fileType=" + fileType +
                ", id=" + uploadId +
                ", unitSize=" + unitSize +
                ", unitCount=" + unitCount +
                ", unitUploadInfo=" + unitUploadInfo +
                ", result=" + result +
                '}';
    }
}
