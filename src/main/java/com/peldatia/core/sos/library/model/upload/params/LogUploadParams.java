/*
 * Upload parameters for a log entry. The request map is a fresh copy of the caller's extras, and
 * the type name comes from the LogType. There is no file and there are no tags.
 */
package com.peldatia.core.sos.library.model.upload.params;

import com.peldatia.core.sos.library.common.LogType;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class LogUploadParams extends RequestParameter {
    private LogType logType;
    private Map<String, Object> extras;

    public LogUploadParams(LogType t, Map<String, Object> extras) {
        this.logType = t;
        this.extras = extras;
    }

    @Override
    public Map<String, Object> toMap() {
        validate();

        // A LinkedHashMap keeps the extras in the iteration order of the map that was passed in.
        Map<String, Object> map = new LinkedHashMap<String, Object>();

        // Null extras yield an empty map.
        if (extras != null) {
            map.putAll(extras);
        }
        return map;
    }

    @Override
    public String getTypeName() {
        return logType.getTypeName();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String[] getTags() {
        return new String[0];
    }

    public void validate() {

    }
}
