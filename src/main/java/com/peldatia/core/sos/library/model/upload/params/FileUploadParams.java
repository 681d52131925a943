/*
 * Parameters for uploading a file or one unit of it. toMap first runs validate, which throws
 * IllegalArgumentException with a describe() dump when anything is out of range. The map then
 * carries the file, its unit position, its byte offsets and its buffer size. NORMAL uploads add
 * userId, while every other upload type adds id and a "start-end" range string.
 */
package com.peldatia.core.sos.library.model.upload.params;

import android.text.TextUtils;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileUploadParams extends RequestParameter {
    private String serviceCode;
    private String userId;
    private UploadType uploadType;

    private File file;
    private FileType fileType;

    private String id;
    private int unitCount;
    private int unitIndex;
    private long startByteOffset;
    private long endByteOffset;
    private int bufferSize;
    private int maxEncodeTime;

    @Override
    public Map<String, Object> toMap() {
        // Validation runs on every conversion, so an invalid object never produces a map.
        validate();

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("file", file);

        map.put("unitCount", unitCount);
        map.put("unitIndex", unitIndex);
        map.put("startByteOffset", startByteOffset);
        map.put("endByteOffset", endByteOffset);

        map.put("bufferSize", bufferSize);

        // Only if set > 0
        if (maxEncodeTime > 0) {
            map.put("maxEncodeTime", maxEncodeTime);
        }

        map.put("serviceCode", serviceCode);

        if (uploadType == UploadType.NORMAL) {
            map.put("userId", userId);
        } else {
            map.put("id", id);

            // Offsets 0 and 1048575 give "0-1048575".
            map.put("range", String.format("%d-%d", startByteOffset, endByteOffset));
        }

        return map;
    }

    public void validate() {
        // Requires an existing, non-empty file and a non-null fileType. unitIndex must lie in [0,
        // unitCount), so a unitCount of 0 always fails. Both offsets must lie in [0,
        // file.length()), and bufferSize must be positive.
        if (file == null || !file.exists() || file.length() <= 0 ||

            fileType == null ||

            unitIndex < 0 || unitIndex >= unitCount ||

            startByteOffset < 0 || startByteOffset >= file.length() || endByteOffset < 0 ||
            endByteOffset >= file.length() ||

            bufferSize <= 0 || bufferSize < 0) {
            throw new IllegalArgumentException("Incorrect Upload Parameter Values. : " + describe());
        }

        // Only NORMAL requires userId; any other value, including a null uploadType, requires a
        // non-empty id instead.
        if (uploadType == UploadType.NORMAL) {
            if (TextUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("Incorrect [" + uploadType + "] Upload Parameter Values. : " + describe());
            }
        } else if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("Incorrect [" + uploadType + "] Upload Parameter Values. : " + describe());
        }
    }

    @Override
    public String getTypeName() {
        // Delegates to fileType, which validate requires to be non-null.
        return fileType.getTypeName();
    }

    @Override
    public File getFile() {
        return file;
    }

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return id;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        // Builds a single-line dump of every field, with userId labelled serviceUserId and the
        // file shown as its path, existence and length.
        return sb.append(FileUploadParams.class.getSimpleName()).append("{").append("serviceUserId=").append(
            userId).append(", ").append("uploadType=").append(uploadType).append(", ").append("file=").append(
            describeFile(file)).append(", ").append("fileType=").append(fileType).append(", ").append("id=").append(
            id).append(", ").append("unitCount=").append(unitCount).append(", ").append("unitIndex=").append(unitIndex).append(
            ", ").append("startByteOffset=").append(startByteOffset).append(", ").append("endByteOffset=").append(
            endByteOffset).append(", ").append("bufferSize=").append(bufferSize).append(", ").append("maxEncodeTime=").append(
            maxEncodeTime).append("}").toString();
    }

    @Override
    public String[] getTags() {
        return new String[] { };
    }
}
