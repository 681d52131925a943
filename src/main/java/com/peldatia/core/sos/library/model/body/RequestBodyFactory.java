/*
 * Chooses the RequestBody subclass for a content type. The form, JSON and GraphQL types each get
 * their own body class. Both multipart types get MultipartBody, and the video one uses UTF-8 JSON
 * text parts. A null or unlisted type throws IllegalArgumentException.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;

public class RequestBodyFactory {

  public static RequestBody create(HttpContentType httpContentType) {
    if (httpContentType == null) {
      throw new IllegalArgumentException("Http Content Type is null.");
    }

    switch (httpContentType) {
      case APPLICATION_X_WWW_FORM_URLENCODED:
        return new FormBody(httpContentType);
      case MULTIPART_FORM_DATA:
        return new MultipartBody(httpContentType);
      case APPLICATION_JSON_TYPE:
        return new JsonBody(httpContentType);
      case VIDEO_MULTIPART_FORM_DATA:
        return new MultipartBody(httpContentType, HttpContentType.APPLICATION_JSON_TYPE, "UTF-8");
      case GRAPH_QL_QUERY:
        return new TextBody(httpContentType);
      default:
        throw new IllegalArgumentException(String.format("HttpContentType [%s] is not valid.", httpContentType.name()));
    }
  }
}
