/*
 * Performs one blocking HTTP request with HttpURLConnection. It builds the URL from a query map,
 * sets the headers, and flattens a model's fields through Gson into a URL-encoded form body. For a
 * 2xx reply it parses the text back into a model with Gson. Any other reply comes back as a
 * RestResponse holding the error text instead of a body, and throwIfError turns that into an
 * exception. IO failures are rethrown as IllegalStateException naming the URL.
 */
package com.zenbevio.udp.sdk.common.rest;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The REST client: sends a model's fields form-encoded and reads the JSON answer into a model.
 */
public class RestClient {
    private static final Gson GSON = new Gson();

    /**
     * Sends body's fields as a form to url, with the headers and query parameters given (either
     * may be null), and reads a 2xx answer into responseClass; any other answer keeps its text.
     */
    protected <T extends RestModel> RestResponse<T> request(HttpMethod method, String url, RestModel body, Map<String, String> headers,
                                                            Map<String, String> query, Class<? extends T> responseClass, String contentType) {
        try {
            String queryString = encode(query);
            // The query is appended only when the map yields text, so a null or empty map leaves
            // url unchanged.
            HttpURLConnection connection = (HttpURLConnection) new URL(queryString.isEmpty() ? url : url + "?" + queryString).openConnection();
            connection.setRequestMethod(method.name());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                Map<String, String> fields = new LinkedHashMap<String, String>();
                // Flattens the model to its top-level JSON members. getAsString fails on a nested
                // object member. Gson drops null fields by default, so they are not sent at all.
                for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(body).getAsJsonObject().entrySet()) {
                    fields.put(field.getKey(), field.getValue().getAsString());
                }
                // Set only when there is a body, so a body-less request writes nothing.
                // Content-Type takes the caller's contentType and replaces any header of that name
                // set above.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream output = connection.getOutputStream();
                output.write(encode(fields).getBytes("UTF-8"));
                output.close();
            }
            // getResponseCode sends the request, including any body written above, and waits for
            // the status.
            int status = connection.getResponseCode();
            // Statuses from 400 up are read from the error stream, which can be null; read then
            // yields an empty string.
            String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Any status outside 200 to 299, such as 404, returns its text as the error with a
            // null body, and nothing is parsed.
            if (status < 200 || status >= 300) {
                return new RestResponse<T>(status, null, text);
            }
            // Gson returns null for empty text, so a 2xx with an empty body gives a null body.
            return new RestResponse<T>(status, GSON.fromJson(text, responseClass), null);
        } catch (IOException e) {
            // Failed connects and broken streams surface unchecked, with the IOException as cause.
            throw new IllegalStateException("Request to " + url + " failed.", e);
        }
    }

    /**
     * Throws when the answer is an error, with the server's status and text.
     */
    protected void throwIfError(RestResponse<?> response) {
        // Uses the same 2xx range as request, so a response from request that holds a parsed body
        // never throws here.
        if (response.status < 200 || response.status >= 300) {
            throw new IllegalStateException("HTTP " + response.status + ": " + response.error);
        }
    }

    private static String encode(Map<String, String> fields) throws IOException {
        StringBuilder text = new StringBuilder();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Pairs are joined with '&' after the first one, and form encoding turns {"a b":
                // "c&d"} into "a+b=c%26d". A null key or value throws NullPointerException.
                text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        }
        return text.toString();
    }

    private static String read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (input != null) {
            byte[] buffer = new byte[4096];
            // Collects all bytes in 4096-byte blocks before decoding as UTF-8, so a multi-byte
            // character split across two blocks still decodes correctly.
            for (int n; (n = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            input.close();
        }
        return bytes.toString("UTF-8");
    }
}
