/*
 * Builds a JSON request body that queries one video's thumbnails. The video id is substituted into
 * the query template, and toMap sends the finished body under the single key "key". There is no
 * file, type name or tag.
 */
package com.peldatia.core.sos.library.model.upload.params;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoQueryParams extends RequestParameter {
	String ingestQuery = "{\"query\":\"{video(id : \\\"%s\\\", type:[\\\"Ingest\\\", ]) { type, status, data {...ingest } errors {code message} } } fragment ingest on Ingest { videoId encodeType }\"}";
	String thumbnailsQuery = "{\"query\":\"{video(id : \\\"%s\\\", type:[\\\"Thumbnails\\\"]) { type, status, data {...thumbnails } errors {code message} } } fragment thumbnails on Thumbnails {videoId type path timeMark}\"}"; // Thumbnails
	String videoId;

	public VideoQueryParams(String videoId) {
		this.videoId = videoId;
	}
	
	public String buildThumbnailsQuery() {
		// String.format puts videoId in place of the single %s as is; a null id becomes the text
		// null.
		return String.format(thumbnailsQuery, videoId);
	}
	
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		// The whole JSON body is the value of the "key" entry.
		map.put("key", buildThumbnailsQuery());
		return map;
	}

	@Override
	public String getTypeName() {
		return "";
	}

	@Override
	public File getFile() {
		return null;
	}
	
	@Override
	public String[] getTags() {
		return new String[] { };
	}
}
