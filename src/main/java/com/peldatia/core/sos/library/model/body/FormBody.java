/*
 * Sends a list of name-value pairs as a URL-encoded form body over an HttpURLConnection. addPart
 * collects the pairs in insertion order. writeTo joins them with RequestBody.toQueryString,
 * encoding values as UTF-8, and writes the result in one fixed-length write. No transfer result is
 * kept, so getResult returns null.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FormBody extends RequestBody {

  /**
   * Pairs keep the order they were added in, and duplicates are all sent, e.g. a=1 then a=2 gives
   * "a=1&a=2".
   */
  private List<NameValuePair> parts;

  public FormBody(HttpContentType contentType) {
    super(contentType);
    parts = new ArrayList<NameValuePair>();
  }

  public FormBody addPart(NameValuePair part) {
    parts.add(part);
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection connection, boolean isRetrying, PreCheckListener preCheckListener) throws IOException {
    String queryStr = RequestBody.toQueryString(parts, "UTF-8");
    // Content-Length is the char count. It matches the byte count only while each char fits in one
    // byte, because writeBytes sends the low byte of each char.
    long contentLength = queryStr.length();

    connection.setDoOutput(true);
    connection.setRequestProperty(HttpField.CONTENT_TYPE.getName(), contentType.getValue() + "; charset=UTF-8");
    connection.setRequestProperty(HttpField.CONTENT_LENGTH.getName(), String.valueOf(contentLength));
    connection.setFixedLengthStreamingMode((int) contentLength);
    DataOutputStream output = new DataOutputStream(connection.getOutputStream());
    output.writeBytes(queryStr);
    output.flush();
    if (output != null) {
      try {
        output.close();
      } catch (IOException e) {
      }
    }
  }

  @Override
  public FileDataTransferInfo getResult() {
    return null;
  }
}
