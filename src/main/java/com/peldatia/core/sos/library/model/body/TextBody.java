/*
 * Sends one string, such as a GraphQL query, as a UTF-8 body with a fixed Content-Length. setBody
 * stores the text, and writeTo encodes it, sets the headers and writes it in a single call. No
 * transfer result is kept, so getResult returns null.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

public class TextBody extends RequestBody {

  /**
   * Must be set with setBody before writeTo, because writeTo calls body.getBytes.
   */
  private String body;

  public TextBody(HttpContentType contentType) {
    super(contentType);
  }

  public TextBody setBody(String body) {
    this.body = body;
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection connection, boolean isRetrying, PreCheckListener preCheckListener) throws IOException {
    // One char per encoded byte, so writeBytes sends the encoded bytes unchanged
    String queryStr = new String(body.getBytes("UTF-8"), "ISO-8859-1");
    // This counts the UTF-8 bytes of body, because each ISO-8859-1 char stands for exactly one
    // byte.
    long contentLength = queryStr.length();

    connection.setDoOutput(true);
    connection.setRequestProperty(HttpField.CONTENT_TYPE.getName(), contentType.getValue() + "; charset=UTF-8");
    connection.setRequestProperty(HttpField.CONTENT_LENGTH.getName(), String.valueOf(contentLength));
    // The declared length must equal the bytes written, and the one-char-per-byte form above keeps
    // the two in step.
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
