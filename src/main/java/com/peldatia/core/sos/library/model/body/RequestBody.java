/*
 * Base for request bodies that write themselves to an HttpURLConnection and may report a transfer
 * result afterwards. Subclasses keep the content type given at construction. They use the shared
 * helpers here to build URL-encoded query strings and quoted header values.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class RequestBody {

  protected HttpContentType contentType;

  protected RequestBody(HttpContentType contentType) {
    this.contentType = contentType;
  }

  /**
   * Sets the request headers and writes the body. Subclasses that send files use isRetrying and
   * the listener for progress reporting.
   */
  public abstract void writeTo(HttpURLConnection connection, boolean isRetrying, PreCheckListener preCheckListener) throws IOException, JSONException;

  /**
   * Returns transfer data after writeTo; subclasses that send no file return null.
   */
  public abstract FileDataTransferInfo getResult();

  /**
   * Only String values are included, and other values are skipped without adding a separator. Keys
   * are not encoded, and the order follows the map's iteration. For example, {a: "x y", n: 5}
   * gives "a=x+y".
   */
  public static String toQueryString(Map<String, Object> params, String charset) throws UnsupportedEncodingException {
    StringBuffer buff = new StringBuffer();
    if (params != null && !params.isEmpty()) {
      String appender = "";
      for (Map.Entry<String, Object> pair : params.entrySet()) {
        if (pair.getValue() instanceof String) {
          buff.append(appender);
          buff.append(pair.getKey()).append("=").append(URLEncoder.encode((String) pair.getValue(), charset));
          appender = "&";
        }
      }
    }
    return buff.toString();
  }

  /**
   * Every pair is included in list order, with values encoded and names left as they are. An
   * unsupported charset's exception is rethrown unchecked.
   */
  public static String toQueryString(List<NameValuePair> params, String charset) {
    StringBuffer buff = new StringBuffer();
    if (params != null && !params.isEmpty()) {
      String appender = "";
      for (NameValuePair pair : params) {
        buff.append(appender);
        try {
          buff.append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue(), charset));
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
        appender = "&";
      }
    }
    return buff.toString();
  }

  /**
   * Wraps the value in double quotes exactly as given, e.g. file becomes "file".
   */
  protected static String quote(String value) {
    return "\"" + value + "\"";
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
