/*
 * Builds ordered maps that describe a request and an exception for error logs. errorParams layers
 * them in this order: service fields, default placeholders, values from the request, then the
 * message and stack trace. Because the map is a LinkedHashMap and overwriting a key keeps its
 * first position, the keys always come out in the same order, whatever values end up in them.
 */
package com.peldatia.core.sos.library.network;

import com.peldatia.core.sos.library.api.Sos;
import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.model.request.SosRequest;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RequestLogParams {

    private static Map<String, Object> baseParams() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("serviceCode", Sos.getServiceCode());
        params.put("serviceVersion", Sos.getServiceVersion());
        params.put("serviceUserId", Sos.getServiceUserId());
        return params;
    }

    private static Map<String, Object> defaultParams() {
        Map<String, Object> conf = baseParams();
        // The placeholders make the key set the same whether or not the request is null. null
        // stands for an unknown object and -1 for an unknown number.
        conf.put("requestId", null);
        conf.put("requestType", null);
        conf.put("udServer", null);
        conf.put("uri", null);
        conf.put("maxRetryCount", -1);
        conf.put("retryCount", -1);
        conf.put("connectTimeoutMillis", -1);
        conf.put("readTimeoutMillis", -1);
        conf.put("contentType", null);
        conf.put("objectId", null);
        conf.put("fileName", null);
        conf.put("fileSize", -1);
        return conf;
    }

    private static Map<String, Object> requestParams(SosRequest request) {
        Map<String, Object> conf = defaultParams();
        if (request != null) {
            conf.put("requestId", request.getRequestId());
            conf.put("requestType", request.getRequestType());
            conf.put("udServer", request.getUdServer());
            conf.put("uri", request.getPath());
            conf.put("maxRetryCount", request.getMaxRetryCount());
            conf.put("retryCount", request.getRetryCount());
            conf.put("connectTimeoutMillis", request.getConnectTimeout());
            conf.put("readTimeoutMillis", request.getReadTimeout());
            if (request.getParameter() != null) {
                conf.put("contentType", request.getParameter().getTypeName());
                // Only CHUNK_UPLOAD requests are cast to FileUploadParams to read the object id.
                // For every other type objectId stays null.
                if (request.getRequestType() == RequestType.CHUNK_UPLOAD) {
                    conf.put("objectId", ((FileUploadParams) request.getParameter()).getId());
                }

                if (request.getParameter().getFile() != null) {
                    conf.put("fileName", request.getParameter().getFile().getName());
                    // File.length returns 0 for a file that does not exist, so a missing file is
                    // logged with size 0, not -1.
                    conf.put("fileSize", request.getParameter().getFile().length());
                }
            }
        }

        return conf;
    }

    public static Map<String, Object> errorParams(SosRequest request, Exception e) {
        Map<String, Object> conf = requestParams(request);
        // Both keys are added even without an exception, so the map shape stays fixed. They remain
        // null when e is null.
        conf.put("message", null);
        conf.put("stackTrace", null);
        if (e != null) {
            conf.put("message", e.getMessage());
            conf.put("stackTrace", ExceptionUtils.stackTraceToString(e));
        }
        return conf;
    }
}
