package com.peldatia.core.sos.library.model.upload.params;

import java.io.File;
import java.util.Map;

/**
 * 업로드 요청 파라미터.
 * getTypeName으로 업로드 타입 반환.
 * File 로 업로드 파일의 객체 반환.
 */
public abstract class RequestParameter {
    /**
     * Formats a file for error messages; a missing file shows Exists : false and Length : 0.
     */
    protected String describeFile(File file) {
        return file == null ? "NULL" :
               "[Path : " + file.getAbsolutePath() + ", Exists : " + file.exists() + ", Length : " + file.length() + "]";
    }

    abstract public Map<String, Object> toMap();

    abstract public String getTypeName();

    abstract public File getFile();

    abstract public String[] getTags();
}
