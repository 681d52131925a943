package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.upload.params.RequestParameter;

import java.io.File;

/**
 * Sends a log as JSON to the log host. Its path takes the log's type name, and the server answers
 * the status JSON that GeoIpRequest parses.
 */
public class LogRequest extends GeoIpRequest {

    private final String logName;

    public LogRequest(File cacheRootDir, String logName, RequestParameter parameter, String logHost, int maxRetryCount, DispatchConfig dispatchConfig,
                      PreCheckListener progressListener) {
        super(cacheRootDir, RequestType.ERROR_LOG_DISPATCH, parameter, logHost, maxRetryCount, dispatchConfig, progressListener);
        this.logName = logName;
    }

    @Override
    public String getLogPrefix() {
        return super.getLogPrefix() + "(" + logName + ")";
    }
}
