/*
 * Builds and parses one kind of server request for SosRequest's retry loop. getPath fills the
 * request type's path format with the parameter's tags, getUrl joins protocol, server host and
 * that path, and getParameterMap supplies the request fields, with the optional interceptor able
 * to rewrite both the URL and the fields. After the HTTP call, parseResponse turns the JSON body
 * into a FileInfoResponse and createResult wraps it with the transfer info. The class extends the
 * raw SosRequest type, so its overrides take and return ResponseBody and RequestResult rather than
 * the concrete types.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;
import com.peldatia.core.sos.library.model.upload.params.RequestParameter;
import com.peldatia.core.sos.library.model.response.FileInfo;
import com.peldatia.core.sos.library.model.response.FileInfoResponse;
import com.peldatia.core.sos.library.model.response.HttpResponse;
import com.peldatia.core.sos.library.model.response.ResponseBody;
import com.peldatia.core.sos.library.network.ResponseParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfoRequest extends SosRequest {

    public FileInfoRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, DispatchConfig httpRequestInterceptor,
                           PreCheckListener progressListener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, progressListener);
    }

    @Override
    public String getPath() {
        // Reads the parameter without a null check, so unlike getParameterMap this throws
        // NullPointerException when the request was built with a null parameter.
        return String.format(requestType.getPathFormat(), getParameter().getTags());
    }

    @Override
    public String getUrl() throws MalformedURLException {
        // The three-argument URL constructor leaves the port unset, so the protocol's default port
        // is used.
        URL url = new URL(requestType.getProtocol(), udServer, getPath());
        if (httpRequestInterceptor != null) {
            return httpRequestInterceptor.convertUrl(url.toString());
        }
        return url.toString();
    }

    @Override
    public Map<String, Object> getParameterMap() {
        if (parameter == null) {
            return null;
        }
        if (httpRequestInterceptor != null) {
            return httpRequestInterceptor.transformParams(parameter.toMap());
        }
        return parameter.toMap();
    }


    @Override
    public String getLogPrefix() {
        // The prefix names SosRequest, not this subclass; for an upload type it reads like
        // SosRequest[id]CHUNK_UPLOAD(UnitIndex:3), and the cast there needs a FileUploadParams
        // parameter.
        StringBuffer logPrefix = new StringBuffer(SosRequest.class.getSimpleName() + "[" + requestId + "]" + requestType);
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            FileUploadParams fileUploadParams = (FileUploadParams) parameter;
            logPrefix.append("(UnitIndex:" + fileUploadParams.getUnitIndex() + ")");
        }
        return logPrefix.toString();
    }

    @Override
    ResponseBody parseResponse(HttpResponse httpResponse) throws JSONException {
        return parseFileInfo(httpResponse);
    }

    @Override
    RequestResult createResult(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo) {
        // The cast holds because parseResponse returns only a FileInfoResponse or null, and null
        // casts without error.
        return createFileInfoResult(requestType, (FileInfoResponse) responseBody, fileDataTransferInfo);
    }


    FileInfoResponse parseFileInfo(HttpResponse httpResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(httpResponse.getBody());
        FileInfo fileInfo = ResponseParser.parseChunkResponse(jsonObject);
        FileInfoResponse responseBody = null;
        if (fileInfo != null) {
            responseBody = new FileInfoResponse();
            responseBody.setFileInfo(fileInfo);
        }
        return responseBody;
    }

    RequestResult<FileInfoResponse> createFileInfoResult(RequestType requestType, FileInfoResponse responseBody, FileDataTransferInfo fileDataTransferInfo) {
        return new RequestResult<>(requestType, responseBody, fileDataTransferInfo);
    }
}
