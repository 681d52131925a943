/*
 * Builds and parses the video-status request run by SosRequest's retry loop. getPath fills the
 * type's path format with the parameter's tags, getUrl joins protocol, server host, an optional
 * port and that path, and getParameterMap supplies the request fields, with a non-null interceptor
 * able to rewrite URL and fields. parseResponse reads the JSON body with the video-status parser
 * into a VideoStatusResponse, and createResult pairs it with the transfer info. As a raw
 * SosRequest subclass, its overrides are typed with ResponseBody and RequestResult.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;
import com.peldatia.core.sos.library.model.upload.params.RequestParameter;
import com.peldatia.core.sos.library.model.response.HttpResponse;
import com.peldatia.core.sos.library.model.response.ResponseBody;
import com.peldatia.core.sos.library.model.response.VideoStatus;
import com.peldatia.core.sos.library.model.response.VideoStatusResponse;
import com.peldatia.core.sos.library.network.ResponseParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStatusRequest extends SosRequest {

    public VideoStatusRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, DispatchConfig httpRequestInterceptor,
                              PreCheckListener progressListener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, progressListener);
    }


    @Override
    public String getPath() {
        // The parameter is read without a null check, so a request built with a null parameter
        // fails here while the URL is built, inside execute's retry loop.
        return String.format(requestType.getPathFormat(), parameter.getTags());
    }

    @Override
    public String getUrl() throws MalformedURLException {
        URL url;
        // A positive port goes into the URL; zero or a negative value leaves it out, so the
        // protocol default applies.
        if (requestType.getPort() > 0) {
            url = new URL(requestType.getProtocol(), udServer, requestType.getPort(), getPath());
        } else {
            url = new URL(requestType.getProtocol(), udServer, getPath());
        }
        if (httpRequestInterceptor != null) {
            return httpRequestInterceptor.convertUrl(url.toString());
        }
        return url.toString();
    }


    @Override
    public Map<String, Object> getParameterMap() {
        // A null parameter sends no field map; otherwise the interceptor, when present, gets the
        // map and its returned map is sent instead.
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
        StringBuffer logPrefix = new StringBuffer(SosRequest.class.getSimpleName() + "[" + requestId + "]" + requestType);
        // The UnitIndex suffix is added only for the two upload types, whose parameter must then
        // be a FileUploadParams.
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            FileUploadParams fileUploadParams = (FileUploadParams) parameter;
            logPrefix.append("(UnitIndex:" + fileUploadParams.getUnitIndex() + ")");
        }
        return logPrefix.toString();
    }

    @Override
    ResponseBody parseResponse(HttpResponse httpResponse) throws JSONException {
        return parseVideoStatus(httpResponse);
    }

    @Override
    RequestResult createResult(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo) {
        // This cast holds because parseResponse returns only a VideoStatusResponse.
        return createVideoStatusResult(requestType, (VideoStatusResponse) responseBody, fileDataTransferInfo);
    }

    VideoStatusResponse parseVideoStatus(HttpResponse httpResponse) throws JSONException {
        // A body that is not a JSON object throws JSONException, which execute treats as a
        // retryable failure.
        JSONObject jsonObject = new JSONObject(httpResponse.getBody());
        VideoStatus videoStatus = ResponseParser.parseVideoStatus(jsonObject);
        // If the parser finds no video status, the body's validate() throws.
        VideoStatusResponse responseBody = new VideoStatusResponse();
        responseBody.setVideoStatus(videoStatus);
        return responseBody;
    }

    RequestResult<VideoStatusResponse> createVideoStatusResult(RequestType requestType, VideoStatusResponse responseBody, FileDataTransferInfo fileDataTransferInfo) {
        return new RequestResult<>(requestType, responseBody, fileDataTransferInfo);
    }
}
