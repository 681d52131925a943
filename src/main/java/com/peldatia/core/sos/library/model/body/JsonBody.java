/*
 * Serializes a map of parameters to a JSON object and posts it as a UTF-8 body with a fixed
 * length. putParams merges maps into one HashMap, so a later key replaces an earlier one and the
 * key order in the output is not fixed. toJsonObject and toJsonValue recurse over nested maps,
 * collections and arrays, turning them into JSONObject and JSONArray. writeTo then encodes the
 * result and sends it in a single write.
 */
package com.peldatia.core.sos.library.model.body;

import com.peldatia.core.sos.library.common.HttpContentType;
import com.peldatia.core.sos.library.common.HttpField;
import com.peldatia.core.sos.library.callback.PreCheckListener;
import com.peldatia.core.sos.library.model.FileDataTransferInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBody extends RequestBody {

  /**
   * Every putParams call merges into this map with putAll.
   */
  private Map<String, Object> params;
  /**
   * When true, null values become JSONObject.NULL, so their keys appear with a JSON null.
   */
  private boolean writeNulls = true;

  public JsonBody(HttpContentType httpContentType) {
    super(httpContentType);
    params = new HashMap<String, Object>();
  }

  public JsonBody putParams(Map<String, Object> params) {
    this.params.putAll(params);
    return this;
  }

  @Override
  public void writeTo(HttpURLConnection connection, boolean isRetrying, PreCheckListener preCheckListener) throws IOException, JSONException {
    // Values that fail to convert are absorbed as nulls. Only top-level key problems and a
    // JSONException from put escape to the caller.
    JSONObject jsonObject = toJsonObject(this.params, writeNulls);
    // Like the text body, this relies on one char per byte: the UTF-8 bytes of the JSON are sent
    // unchanged, and their count is the length.
    String queryStr = new String(jsonObject.toString().getBytes("UTF-8"), "ISO-8859-1");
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

  /**
   * Keys must be Strings: a non-String key throws ClassCastException and a null key throws
   * NullPointerException. At the top level these reach writeTo's caller. For a nested map they are
   * caught in toJsonValue, which turns the whole nested map into null.
   */
  private static JSONObject toJsonObject(final Map<?, ?> map, boolean writeNulls) throws JSONException {
    final JSONObject root = new JSONObject();

    for (Map.Entry<?, ?> entry : map.entrySet()) {
      final String key = (String) entry.getKey();

      if (key == null) throw new NullPointerException("Key is null.");

      final Object value = toJsonValue(entry.getValue(), writeNulls);

      // A null value here means the value was dropped or nulls are not written. With org.json, put
      // with a null value removes the key instead of storing it.
      root.put(key, value);
    }

    return root;
  }

  private static JSONArray toJsonArray(final Collection c, boolean writeNulls) {
    final JSONArray root = new JSONArray();

    if (c != null) {
      for (Object obj : c) {
        root.put(toJsonValue(obj, writeNulls));
      }
    }

    return root;
  }

  /**
   * Handles any Java array, primitive or object, through reflection. For example, new int[]{1, 2}
   * gives [1,2], with each element boxed and passed through toJsonValue.
   */
  private static JSONArray toJsonArray(final Object primitiveArray, boolean writeNulls) throws JSONException {
    if (primitiveArray.getClass().isArray() == false)
      throw new JSONException("Not a primitive value : " + primitiveArray.getClass());

    final int length = Array.getLength(primitiveArray);
    final JSONArray vector = new JSONArray();

    for (int i = 0; i < length; ++i) {
      vector.put(toJsonValue(Array.get(primitiveArray, i), writeNulls));
    }

    return vector;
  }

  /**
   * Maps a Java value to a form JSONObject accepts. Collections and arrays become JSONArray and
   * maps become JSONObject. Enums, boxed primitives and strings pass unchanged. Other java.* types
   * become their toString text, e.g. a java.math.BigDecimal.
   */
  private static Object toJsonValue(Object obj, boolean writeNulls) {
    try {
      if (obj == null) {
        if (writeNulls) obj = JSONObject.NULL;
        else obj = null;
      } else if (obj instanceof JSONArray || obj instanceof JSONObject) {
        // do nothing
      } else if (obj instanceof java.util.Collection) {
        obj = toJsonArray((Collection) obj, writeNulls);
      } else if (obj.getClass().isArray()) {
        obj = toJsonArray(obj, writeNulls);
      } else if (obj instanceof Map<?, ?>) {
        obj = toJsonObject((Map<?, ?>) obj, writeNulls);
      } else if (obj instanceof Enum || obj instanceof Boolean || obj instanceof Byte ||
          obj instanceof Character || obj instanceof Double || obj instanceof Float ||
          obj instanceof Integer || obj instanceof Long || obj instanceof Short ||
          obj instanceof String) {
        // do nothing
      } else if (obj.getClass().getPackage().getName().startsWith("java.")) {
        obj = obj.toString();
      } else {
        // Values of any other class, such as the program's own types, are dropped as null.
        obj = null;
      }
    } catch (Exception e) {
      // Errors from a nested conversion, such as a non-String key in a nested map, land here and
      // drop only this value.
      obj = null;
    }

    return obj;
  }
}
