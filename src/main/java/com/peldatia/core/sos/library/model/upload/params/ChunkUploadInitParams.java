/*
 * Holds the parameters that open a chunked upload session. The file's name and size are read once,
 * when the object is constructed, and sent with the token, the chunk size and a chunkUpload flag.
 * serviceCode is not put in the map; it is returned as the single tag.
 */
package com.peldatia.core.sos.library.model.upload.params;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChunkUploadInitParams extends RequestParameter {

    String token;
    String fileName;
    long fileSize;
    long chunkSize;
    String serviceCode;

    public ChunkUploadInitParams( String serviceCode, String token, File file, long chunkSize )  {
        this.token = token;
        this.fileName = file.getName();
        // File.length() returns 0 for a missing file, so fileSize is 0 in that case.
        this.fileSize = file.length();
        this.chunkSize = chunkSize;
        this.serviceCode = serviceCode;
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("token", token);
        map.put("fileName", fileName);
        map.put("fileSize", fileSize);
        map.put("chunkSize", chunkSize);
        map.put("chunkUpload", true);

        return map;
    }

    @Override
    public String getTypeName() {
        return "";
    }

    @Override
    public File getFile() {
        // No file body travels with this request; only the map is sent.
        return null;
    }

    @Override
    public String[] getTags() {
        return new String[] { serviceCode };
    }
}
