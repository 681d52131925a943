/*
 * Builds and parses the geo-IP request run by SosRequest's retry loop. getPath picks the path from
 * the request type, getUrl adds protocol, server host and the type's port, and getParameterMap
 * sends the parameter's fields, with the optional interceptor free to rewrite URL and fields.
 * parseResponse turns the JSON body into a GeoIpResponse through the status parser, and
 * createResult wraps it with the transfer info. Because the class extends raw SosRequest, its
 * overrides use ResponseBody and RequestResult.
 */
package com.peldatia.core.sos.library.model.request;

import com.peldatia.core.sos.library.common.RequestType;
import com.peldatia.core.sos.library.callback.DispatchConfig;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;
import com.peldatia.core.sos.library.model.upload.params.FileUploadParams;
import com.peldatia.core.sos.library.model.upload.params.RequestParameter;
import com.peldatia.core.sos.library.model.response.GeoIpResponse;
import com.peldatia.core.sos.library.model.response.HttpResponse;
import com.peldatia.core.sos.library.model.response.ResponseBody;
import com.peldatia.core.sos.library.network.ResponseParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIpRequest extends SosRequest {


    public GeoIpRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, DispatchConfig httpRequestInterceptor,
                        PreCheckListener progressListener) {
        super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, progressListener);
    }

    @Override
    public String getPath() {
        String path = requestType.getPathFormat();
        // GEOIPLOCATION_UPDATE uses its path format as is; every other type fills the format with
        // the parameter's type name, which needs a non-null parameter.
        if (requestType != RequestType.GEOIPLOCATION_UPDATE) {
            path = String.format(requestType.getPathFormat(), parameter.getTypeName());
        }
        return path;
    }

    @Override
    public String getUrl() throws MalformedURLException {
        // Always passes the type's port, unlike ServerInfoRequest and VideoStatusRequest, which
        // switch to the three-argument constructor when the port is not positive; in java.net.URL
        // a port of -1 means the protocol default.
        URL url = new URL(requestType.getProtocol(), udServer, requestType.getPort(), getPath());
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
        // The cast to FileUploadParams runs only for the two upload types, so other types may
        // carry any parameter class.
        StringBuffer logPrefix = new StringBuffer(SosRequest.class.getSimpleName() + "[" + requestId + "]" + requestType);
        if (requestType == RequestType.NORMAL_UPLOAD || requestType == RequestType.CHUNK_UPLOAD) {
            FileUploadParams fileUploadParams = (FileUploadParams) parameter;
            logPrefix.append("(UnitIndex:" + fileUploadParams.getUnitIndex() + ")");
        }
        return logPrefix.toString();
    }

    @Override
    ResponseBody parseResponse(HttpResponse httpResponse) throws JSONException {
        return parseGeoIpResponse(httpResponse);
    }

    @Override
    RequestResult createResult(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo) {
        return createGeoIpResult(requestType, (GeoIpResponse) responseBody, fileDataTransferInfo);
    }

    GeoIpResponse parseGeoIpResponse(HttpResponse httpResponse) throws JSONException {
        JSONObject jsonObject = new JSONObject(httpResponse.getBody());
        // The parser's result is returned directly, and whatever it yields goes on to
        // setRequestType and validate in execute.
        return ResponseParser.parseStatusResponse(jsonObject);
    }

    RequestResult createGeoIpResult(RequestType requestType, GeoIpResponse responseBody, FileDataTransferInfo fileDataTransferInfo) {
        return new RequestResult<>(requestType, responseBody, fileDataTransferInfo);
    }
}
