/*
 * Describes one chunk of a chunked upload. The constructor derives the inclusive byte range of
 * that chunk from a zero-based index and the fixed chunk size, clamping the end to the last byte
 * of the file. toMap sends the File itself together with the range, the counts and the session
 * key, and serviceCode is returned as the only tag.
 */
package com.peldatia.core.sos.library.model.upload.params;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChunkUploadParams extends RequestParameter {

    String key;
    File file;
    String fileName;
    long fileSize;
    String serviceCode;
    int chunkIndex;
    int chunkCount;
    int chunkSize;
    long currentChunkSize;
    long startByteOffset;
    long endByteOffset;

    public ChunkUploadParams(String key, File file, String serviceCode, int chunkIndex, int chunkCount, int chunkSize, long currentChunkSize ) {
        this.key = key;
        this.file = file;
        this.fileName = file.getName();
        this.fileSize = file.length();
        this.serviceCode = serviceCode;
        // The index sent is one-based, while the offsets below use the zero-based argument.
        this.chunkIndex = chunkIndex + 1;
        this.chunkCount = chunkCount;
        this.chunkSize = chunkSize;
        this.currentChunkSize = currentChunkSize;
        // The cast to long keeps large offsets from overflowing int: chunkIndex 2 with chunkSize
        // 1048576 gives 2097152.
        this.startByteOffset = ((long) chunkIndex * chunkSize);

        // 최대값
        long fileMax = this.fileSize - 1;
        // 총 파일 길이를 넘어가는지 계산
        this.endByteOffset = this.startByteOffset + chunkSize - 1;
        // The last chunk is clamped; for a 2500000-byte file the end would be 3145727 and becomes
        // 2499999, an inclusive offset.
        if(this.endByteOffset > fileMax ) this.endByteOffset = fileMax;

    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("key", key);
        map.put("file", file);
        map.put("fileName", fileName);
        map.put("fileSize", fileSize);
        map.put("chunkIndex", chunkIndex);
        map.put("chunkCount", chunkCount);
        map.put("chunkSize", chunkSize);
        map.put("currentChunkSize", currentChunkSize);
        map.put("chunkUpload", true);

        map.put("startByteOffset", startByteOffset);
        map.put("endByteOffset", endByteOffset);

        return map;
    }

    @Override
    public String getTypeName() {
        return "";
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public String[] getTags() {
        return new String[] { serviceCode };
    }
}
