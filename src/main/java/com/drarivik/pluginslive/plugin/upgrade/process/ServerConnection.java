/*
 * Template for one JSON POST round trip with an upgrade server: subclasses supply the URL, the
 * request body and the parser for the reply, and perform chains them. perform checks the context
 * and the network, packs the body, sends it through performRequest, and hands the reply text to
 * parseJsonResult only when the transport step reports CODE_SUCCESS. Any other outcome becomes a
 * PluginResponse that carries the transport code and detail and has no bean. Errors use codes 100
 * to 110 and success uses 199.
 */
package com.drarivik.pluginslive.plugin.upgrade.process;

import android.content.Context;

import com.drarivik.pluginslive.PluginsLive;
import com.drarivik.pluginslive.plugin.util.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public abstract class ServerConnection<T> {

    static final String PRODUCT_NUMBER = "3";

    public static final short CODE_SUCCESS = 199;
    public static final short CODE_ERROR_CONTENT = 102;

    public static final short CODE_ERROR_UNKNOWN = 100;
    public static final short CODE_ERROR_REQUEST = 101;
    public static final short CODE_ERROR_HTTP = 103;
    public static final short CODE_ERROR_JSON = 104;
    public static final short CODE_ERROR_RET = 105;
    public static final short CODE_ERROR_PLUGIN_DECRYPT = 106;
    public static final short CODE_ERROR_PLUGIN_PARSE = 107;
    public static final short CODE_ERROR_PLUGIN_EXCEPTION = 108;
    public static final short CODE_ERROR_DESC_DECODE = 109;
    public static final short CODE_ERROR_NETWORK_UNAVAILABLE = 110;

    private static final int HTTP_READ_TIMEOUT_MILLIS = 30 * 1000;
    private static final int HTTP_CONNECT_TIMEOUT_MILLIS = 15 * 1000;

    abstract String takeServerUrl();
    abstract String packRequestJsonParams(Context context);
    /**
     * Receives the reply body exactly as read and decoded as UTF-8, and must build the whole
     * PluginResponse, including its code, by itself.
     */
    abstract PluginResponse<T> parseJsonResult(String json_event);

    /**
     * Checks run cheapest first: a null context or a missing network returns before the subclass
     * is asked for a body, and a null body stops before any connection opens.
     */
    public PluginResponse<T> perform(Context context) {
        PluginResponse<T> response;
        if (context == null) {
            response = new PluginResponse<>(CODE_ERROR_UNKNOWN, "Context Null");
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            response = new PluginResponse<>(CODE_ERROR_NETWORK_UNAVAILABLE, null);
        } else {
            String uploadJson = packRequestJsonParams(context);
            if (uploadJson == null) {
                response = new PluginResponse<>(CODE_ERROR_UNKNOWN, "JSON Null");
            } else {
                Response httpResp = performRequest(uploadJson);
                response = httpResp.code != ServerConnection.CODE_SUCCESS
                        ? new PluginResponse<T>(httpResp.code, httpResp.detail)
                        : parseJsonResult(httpResp.data);
            }
        }
        return response;
    }

    private Response performRequest(String uploadJson) {
        Response resp = new Response();
        HttpURLConnection conn = null;
        try {
            // The timestamp parameter makes every request URL distinct, so no cache along the way
            // can answer with an earlier reply; because it is joined with "?", this assumes
            // takeServerUrl returns a URL without its own query string.
            URL myUrl = new URL(takeServerUrl() + "?t=" + System.currentTimeMillis());
            conn = (HttpURLConnection) myUrl.openConnection();

            conn.setConnectTimeout(HTTP_CONNECT_TIMEOUT_MILLIS);
            conn.setReadTimeout(HTTP_READ_TIMEOUT_MILLIS);
            // Redirects are not followed, so a 3xx reply falls into the non-200 branch and becomes
            // CODE_ERROR_HTTP with its status in the detail.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoOutput(true);

            // The body is sent as raw UTF-8 bytes, and the stream is closed before the response
            // code is read, which completes the request.
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(uploadJson.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String data = readData(conn.getInputStream());
                // The length header counts bytes; a reply sent without one (-1) is taken whole.
                int dataSize = data.getBytes("UTF-8").length;
                // Example: a 1024-byte body with a length header of 1024 succeeds; the same body
                // with a header of 2048 yields CODE_ERROR_CONTENT with detail "1024/2048".
                if (conn.getContentLength() != -1 && conn.getContentLength() != dataSize) {
                    resp.code = CODE_ERROR_CONTENT;
                    resp.detail = dataSize + "/" + conn.getContentLength();
                } else {
                    resp.code = CODE_SUCCESS;
                    resp.data = data;
                }
            } else {
                resp.code = CODE_ERROR_HTTP;
                resp.detail = "code=" + conn.getResponseCode();
            }
        } catch (Throwable e) {
            resp.code = CODE_ERROR_REQUEST;
            resp.detail = e instanceof SocketTimeoutException
                    ? "SocketTimeoutException" : e.getMessage();
            PluginsLive.printLog("ServerConnection error", e);
        } finally {
            // Runs on every path, so the connection is released whether the request succeeded, got
            // a bad status or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resp;
    }

    /**
     * Reads to end of stream in 128-byte chunks and decodes only after all bytes are gathered, so
     * a multi-byte UTF-8 character split across two chunks still decodes correctly.
     */
    private String readData(InputStream input) throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        while (true) {
            int count = input.read(buffer);
            if (count == -1) {
                break;
            }
            os.write(buffer, 0, count);
        }
        byte[] ret = os.toByteArray();
        return new String(ret, "UTF-8");
    }

    /**
     * Holds the transport outcome; code stays 0 until set, and each path through performRequest
     * sets it.
     */
    private static class Response {
        private short code;
        private String data;
        private String detail;
    }
}
