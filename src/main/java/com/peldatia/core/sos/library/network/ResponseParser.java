/*
 * Converts between org.json objects and the library's model types. The parse methods read server
 * answers, or JSON stored earlier, into models; the toJson methods write models out in the same
 * key layout. Most parsers copy only the keys that are present, so a missing key leaves the
 * model's own default. Server expireTime values are seconds in JSON and milliseconds in the
 * models: they are multiplied by 1000 on reading and divided by 1000 on writing. uploadInfoToJson
 * and parseUploadInfo form a round trip, with the upload result passed through resourceToJson and
 * parseResource.
 */
package com.peldatia.core.sos.library.network;

import com.peldatia.core.sos.library.common.FileType;
import com.peldatia.core.sos.library.common.UploadType;
import com.peldatia.core.sos.library.common.UploadWay;
import com.peldatia.core.sos.library.common.Version;
import com.peldatia.core.sos.library.model.GeoIpLocation;
import com.peldatia.core.sos.library.model.Service;
import com.peldatia.core.sos.library.model.UploadResult;
import com.peldatia.core.sos.library.model.request.FileUploadInfo;
import com.peldatia.core.sos.library.model.response.FileInfo;
import com.peldatia.core.sos.library.model.response.GeoIpResponse;
import com.peldatia.core.sos.library.model.response.ServerInfo;
import com.peldatia.core.sos.library.model.response.ServerResponse;
import com.peldatia.core.sos.library.model.response.VideoStatus;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    private static final String logTag = ResponseParser.class.getSimpleName();

    private ResponseParser() {
    }

    public static JSONObject versionToJson(Version version) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sosVersionCode", version.getCode());
        return json;
    }

    /**
     * has guards each field. The opt getters then give false or 0 for a value of the wrong type
     * instead of throwing.
     */
    public static FileInfo parseChunkResponse(JSONObject json) {
        FileInfo chunk = new FileInfo();

        if (json.has("result")) {
            chunk.setResult(json.optBoolean("result"));
        }

        if (json.has("chunkIndex")) {
            chunk.setChunkIndex(json.optInt("chunkIndex"));
        }

        if (json.has("chunkSize")) {
            chunk.setChunkSize(json.optInt("chunkSize"));
        }
        return chunk;
    }

    /**
     * Returns null when "data" is missing or is not an object, and when it has no "video" key.
     * Otherwise it returns a VideoStatus that may be empty. Only the first element of the video
     * array is read, and only its items of type COVER become VideoData entries.
     */
    public static VideoStatus parseVideoStatus(JSONObject json) throws JSONException {
        if (json.has("data")) {
            VideoStatus videoStatus = new VideoStatus();
            JSONObject data = json.optJSONObject("data");
            if (data != null && data.has("video")) {
                JSONArray videos = data.optJSONArray("video");
                if (videos != null && videos.length() > 0) {
                    videoStatus.setStatus(VideoStatus.STATUS.fromValue(videos.getJSONObject(0).optString("status")));
                    JSONArray video = videos.getJSONObject(0).optJSONArray("data");
                    if (video != null && video.length() > 0) {
                        for (int j = 0, size = video.length(); j < size; j++) {
                            // optString returns an empty string for a missing type, so the
                            // comparison does not fail on absent keys. The match ignores case.
                            if (video.getJSONObject(j).optString("type").equalsIgnoreCase("COVER")) {
                                VideoStatus.VideoData data1 = new VideoStatus.VideoData();
                                String videoId = video.getJSONObject(j).optString("videoId");
                                String path = video.getJSONObject(j).optString("path");
                                data1.setVideoId(videoId);
                                data1.setPath(path);
                                videoStatus.addVideoData(data1);
                            }
                        }
                    }
                }
                return videoStatus;
            }
        }
        return null;
    }

    /**
     * Missing keys leave the ServerInfo fields at their defaults. A value of the wrong type gives
     * the opt getter's fallback, such as 0.
     */
    public static ServerInfo parseSessionResponse(JSONObject json) {
        ServerInfo chunkSession = new ServerInfo();
        if (json.has("key")) {
            chunkSession.setKey(json.optString("key"));
        }
        if (json.has("serviceId")) {
            chunkSession.setServiceId(json.optInt("serviceId"));
        }
        if (json.has("sessionTime")) {
            chunkSession.setSessionTime(json.optLong("sessionTime"));
        }
        if (json.has("sessionExpireTime")) {
            chunkSession.setSessionExpireTime(json.optLong("sessionExpireTime"));
        }
        return chunkSession;
    }

    public static Version parseVersion(JSONObject json) throws JSONException {
        // getInt throws JSONException when sosVersionCode is missing or not a number, unlike the
        // has-guarded parsers.
        return Version.fromCode(json.getInt("sosVersionCode"));
    }

    /**
     * The get methods throw for values of the wrong type. The nested message object is parsed by
     * parseUploadServer.
     */
    public static GeoIpResponse parseStatusResponse(JSONObject jsonObject) throws JSONException {
        GeoIpResponse response = new GeoIpResponse();

        if (jsonObject.has("code")) {
            response.setCode(jsonObject.getInt("code"));
        }

        if (jsonObject.has("sos")) {
            response.setSos(jsonObject.getBoolean("sos"));
        }

        if (jsonObject.has("message")) {
            response.setMessage(parseUploadServer(jsonObject.getJSONObject("message")));
        }

        return response;
    }


    public static ServerResponse parseUploadServer(JSONObject jsonObject) throws JSONException {
        ServerResponse server = new ServerResponse();

        if (jsonObject.has("id")) {
            server.setId(jsonObject.getString("id"));
        }

        if (jsonObject.has("url")) {
            server.setUrl(jsonObject.getString("url"));
        }

        if (jsonObject.has("ipAddr")) {
            server.setIpAddr(jsonObject.getString("ipAddr"));
        }

        if (jsonObject.has("countryCode")) {
            server.setCountryCode(jsonObject.getString("countryCode"));
        }

        if (jsonObject.has("udServer")) {
            server.setUdServer(jsonObject.getString("udServer"));
        }

        if (jsonObject.has("expireTime")) {
            // expireTime is read as text and parsed as seconds, then turned into milliseconds:
            // "1700" becomes 1700000. Text that is not a number makes Long.valueOf throw
            // NumberFormatException.
            server.setExpireTime(Long.valueOf(jsonObject.getString("expireTime")) * 1000);
        }
        return server;
    }

    public static JSONObject serverInfoToJson(GeoIpLocation serverInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ipAddr", serverInfo.getIpAddr());
        json.put("countryCode", serverInfo.getCountryCode());
        json.put("udServer", serverInfo.getUdServer());
        json.put("uploadHost", serverInfo.getUploadHost());
        json.put("logHost", serverInfo.getLogHost());
        // Divides by 1000 to write seconds, the unit that parseServerInfo multiplies back by 1000
        // when it reads.
        json.put("expireTime", serverInfo.getExpireTime() / 1000);

        return json;
    }

    public static GeoIpLocation parseServerInfo(JSONObject jsonObject) throws JSONException {
        GeoIpLocation serverInfo = new GeoIpLocation();

        if (jsonObject.has("ipAddr")) {
            serverInfo.setIpAddr(jsonObject.getString("ipAddr"));
        }

        if (jsonObject.has("countryCode")) {
            serverInfo.setCountryCode(jsonObject.getString("countryCode"));
        }

        if (jsonObject.has("udServer")) {
            serverInfo.setUdServer(jsonObject.getString("udServer"));
        }

        if (jsonObject.has("uploadHost")) {
            serverInfo.setUploadHost(jsonObject.getString("uploadHost"));
        }

        if (jsonObject.has("logHost")) {
            serverInfo.setLogHost(jsonObject.getString("logHost"));
        }

        if (jsonObject.has("expireTime")) {
            // This mirrors serverInfoToJson: seconds in the JSON become milliseconds in the model.
            serverInfo.setExpireTime(Long.valueOf(jsonObject.getString("expireTime")) * 1000);
        }
        return serverInfo;
    }

    /**
     * Writes every field without null checks, so a null version, service, upload type, upload way,
     * file or file type throws NullPointerException. The keys match the ones parseUploadInfo
     * reads.
     */
    public static JSONObject uploadInfoToJson(FileUploadInfo uploadInfo) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("sosVersionCode", uploadInfo.getSosVersion().getCode());
        json.put("serviceCode", uploadInfo.getService().getCode());
        json.put("serviceVersion", uploadInfo.getService().getVersion());
        json.put("serviceUserId", uploadInfo.getService().getUserId());
        json.put("udServer", uploadInfo.getUdServer());
        json.put("uploadType", uploadInfo.getUploadType().getCode());
        json.put("uploadWay", uploadInfo.getUploadWay().getCode());
        json.put("filePath", uploadInfo.getFile().getAbsolutePath());
        json.put("fileLength", uploadInfo.getFileLength());
        json.put("fileLastModifiedTime", uploadInfo.getFileLastModifiedTime());
        json.put("fileType", uploadInfo.getFileType().getCode());
        json.put("id", uploadInfo.getUploadId());
        json.put("unitSize", uploadInfo.getUnitSize());
        json.put("unitCount", uploadInfo.getUnitCount());
        // The AtomicIntegerArray is not a JSON type, so it is stored as its text form, such as
        // "[1, 0, 1]". That is why parseUploadInfo reads the value with getString and parses it
        // again.
        json.put("unitUploadInfo", uploadInfo.getUnitUploadInfo());
        // resourceToJson returns null for a null result. org.json's put with null removes the key,
        // so no "result" appears, and parseUploadInfo then leaves the result unset.
        json.put("result", resourceToJson(uploadInfo.getResult()));
        json.put("preparedTime", uploadInfo.getCreatedTime());

        return json;
    }

    public static FileUploadInfo parseUploadInfo(JSONObject json) throws JSONException {
        FileUploadInfo uploadInfo = new FileUploadInfo();

        if (json.has("sosVersionCode")) {
            uploadInfo.setSosVersion(Version.fromCode(json.getInt("sosVersionCode")));
        }

        Service service = new Service();

        if (json.has("serviceCode")) {
            service.setCode(json.getString("serviceCode"));
        }

        if (json.has("serviceVersion")) {
            service.setVersion(json.getString("serviceVersion"));
        }

        if (json.has("serviceUserId")) {
            service.setUserId(json.getString("serviceUserId"));
        }

        uploadInfo.setService(service);

        if (json.has("udServer")) {
            uploadInfo.setUdServer(json.getString("udServer"));
        }

        if (json.has("uploadType")) {
            uploadInfo.setUploadType(UploadType.fromCode(json.getInt("uploadType")));
        }

        if (json.has("uploadWay")) {
            uploadInfo.setUploadWay(UploadWay.fromCode(json.getInt("uploadWay")));
        }

        if (json.has("filePath")) {
            uploadInfo.setFile(new File(json.getString("filePath")));
        }

        if (json.has("fileLength")) {
            uploadInfo.setFileLength(json.getLong("fileLength"));
        }

        if (json.has("fileLastModifiedTime")) {
            uploadInfo.setFileLastModifiedTime(json.getLong("fileLastModifiedTime"));
        }

        if (json.has("fileType")) {
            uploadInfo.setFileType(FileType.fromCode(json.getInt("fileType")));
        }

        if (json.has("id")) {
            uploadInfo.setUploadId(json.getString("id"));
        }

        if (json.has("unitSize")) {
            uploadInfo.setUnitSize(json.getLong("unitSize"));
        }

        if (json.has("unitCount")) {
            uploadInfo.setUnitCount(json.getInt("unitCount"));
        }

        if (json.has("unitUploadInfo")) {
            // The stored text is parsed back into a JSONArray. Each element is copied into a new
            // AtomicIntegerArray of the same length, so "[1, 0, 1]" gives three slots holding 1, 0
            // and 1.
            JSONArray jsonArray = new JSONArray(json.getString("unitUploadInfo"));
            AtomicIntegerArray atomicIntegerArray = new AtomicIntegerArray(jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                atomicIntegerArray.set(i, jsonArray.getInt(i));
            }

            uploadInfo.setUnitUploadInfo(atomicIntegerArray);
        }

        if (json.has("result")) {
            uploadInfo.setResult(parseResource(json.getJSONObject("result")));
        }

        if (json.has("preparedTime")) {
            uploadInfo.setCreatedTime(json.getLong("preparedTime"));
        }

        return uploadInfo;
    }

    public static JSONObject resourceToJson(UploadResult result) throws JSONException {
        JSONObject json = null;

        if (result != null) {
            json = new JSONObject();
            // A null id or url is written as JSONObject.NULL, not as null, so the key stays in the
            // object. parseResource turns it back into null through isNull.
            json.put("id", (result.getId() == null ? JSONObject.NULL : result.getId()));
            json.put("url", (result.getUrl() == null ? JSONObject.NULL : result.getUrl()));
        }

        return json;
    }

    /**
     * A null json gives a null result. A key that is absent is left unset, and a key that holds
     * JSON null is set to null explicitly.
     */
    public static UploadResult parseResource(JSONObject json) throws JSONException {
        UploadResult resource = null;

        if (json != null) {
            resource = new UploadResult();

            if (json.has("id")) {
                if (json.isNull("id")) {
                    resource.setId(null);
                } else {
                    resource.setId(json.getString("id"));
                }
            }

            if (json.has("url")) {
                if (json.isNull("url")) {
                    resource.setUrl(null);
                } else {
                    resource.setUrl(json.getString("url"));
                }
            }
        }

        return resource;
    }
}
