/*
 * Sends form fields and files to an HTTP server as POST requests and returns the reply. Each post
 * method builds the whole body in memory, and send writes it at a fixed length and turns a status
 * of 400 or more into an IOException. readBody reads the reply to its end, decodes it and
 * disconnects. doPostGetStream skips readBody, so its caller owns the open connection.
 */
package com.mp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/* HTTP 工具：MPREC 以此向服务器提交字段和文件 */
public class WebUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /* multipart/form-data 提交字段和文件，返回应答正文 */
    public static String doPost(String url, Map<String, String> params, Map<String, FileItem> fileParams,
                                int connectTimeout, int readTimeout) throws IOException {
        // The multipart body is always UTF-8, and readBody closes the stream and disconnects
        // before the string is returned.
        return readBody(doPostGetStream(url, params, fileParams, connectTimeout, readTimeout), DEFAULT_CHARSET);
    }

    /* application/x-www-form-urlencoded 提交字段，返回应答正文 */
    public static String doPost(String url, Map<String, String> params, int connectTimeout, int readTimeout)
            throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are dropped rather than sent empty; keys and values are URL-encoded as
            // UTF-8, so {a="x y", b=null} becomes a=x+y.
            if (entry.getValue() == null)
                continue;
            if (query.length() > 0)
                query.append('&');
            query.append(URLEncoder.encode(entry.getKey(), DEFAULT_CHARSET)).append('=')
                    .append(URLEncoder.encode(entry.getValue(), DEFAULT_CHARSET));
        }
        HttpURLConnection conn = send(url, "application/x-www-form-urlencoded;charset=" + DEFAULT_CHARSET,
                query.toString().getBytes(DEFAULT_CHARSET), connectTimeout, readTimeout);
        return readBody(conn, DEFAULT_CHARSET);
    }

    /* multipart/form-data 只提交字段，按 charset 编码 */
    public static String doPostMultiPart(String url, Map<String, String> params, String charset,
                                         int connectTimeout, int readTimeout) throws IOException {
        // Fields only: the null file map means multipartBody writes no file parts, and the same
        // charset encodes the body and decodes the reply.
        return readBody(postMultipart(url, params, null, charset, connectTimeout, readTimeout), charset);
    }

    /* multipart/form-data 提交字段和文件，返回连接：调用方读取应答流后断开 */
    public static HttpURLConnection doPostGetStream(String url, Map<String, String> params,
                                                    Map<String, FileItem> fileParams,
                                                    int connectTimeout, int readTimeout) throws IOException {
        // The reply is not read here; the caller reads the input stream and disconnects, while
        // error statuses have already been thrown by send.
        return postMultipart(url, params, fileParams, DEFAULT_CHARSET, connectTimeout, readTimeout);
    }

    /* GET：服务器以 HTTP 应答即为 true，连接不上为 false */
    public static boolean testHttpConnection(String url, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, connectTimeout, readTimeout);
            // Any status, even 404 or 500, counts as reachable; only an IOException, such as a
            // refused connection, a timeout or a malformed URL, gives false.
            conn.getResponseCode();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private static HttpURLConnection postMultipart(String url, Map<String, String> params,
                                                   Map<String, FileItem> fileParams, String charset,
                                                   int connectTimeout, int readTimeout) throws IOException {
        // The nanoTime suffix varies the boundary from call to call; field values and file bytes
        // are not scanned for it.
        String boundary = "----MPBoundary" + System.nanoTime();
        return send(url, "multipart/form-data;charset=" + charset + ";boundary=" + boundary,
                multipartBody(params, fileParams, charset, boundary), connectTimeout, readTimeout);
    }

    private static byte[] multipartBody(Map<String, String> params, Map<String, FileItem> fileParams,
                                        String charset, String boundary) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null-valued fields are skipped; each part is a boundary line, its headers, a
                // blank line, the value and a closing CRLF.
                if (entry.getValue() == null)
                    continue;
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\nContent-Type: text/plain;charset=" + charset + "\r\n\r\n").getBytes(charset));
                body.write(entry.getValue().getBytes(charset));
                body.write("\r\n".getBytes(charset));
            }
        }
        if (fileParams != null) {
            for (Map.Entry<String, FileItem> entry : fileParams.entrySet()) {
                FileItem item = entry.getValue();
                // File parts come after all text fields, with the FileItem's name as filename and
                // its bytes written unchanged.
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + item.getFileName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
                body.write(item.getContent());
                body.write("\r\n".getBytes(charset));
            }
        }
        // The final delimiter ends with "--", and it is written even when both maps are null or
        // empty.
        body.write(("--" + boundary + "--\r\n").getBytes(charset));
        return body.toByteArray();
    }

    private static HttpURLConnection open(String url, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }

    /* 发送请求体；HTTP 错误状态抛 IOException */
    private static HttpURLConnection send(String url, String contentType, byte[] body,
                                          int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = open(url, connectTimeout, readTimeout);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        // Fixed-length streaming sends the prebuilt body's length as Content-Length, so the
        // connection does not buffer the body a second time.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        // Reading the status here makes every post method report an HTTP error as an exception
        // before any reply is read.
        int code = conn.getResponseCode();
        if (code >= 400) {
            // The connection is closed before throwing because callers never receive it on error;
            // a 404, for example, becomes an IOException whose text starts with "HTTP 404".
            IOException e = new IOException("HTTP " + code + " " + conn.getResponseMessage());
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    private static String readBody(HttpURLConnection conn, String charset) throws IOException {
        InputStream in = null;
        try {
            in = conn.getInputStream();
            // Length 0 makes FileItem.read read until end of stream, so the whole reply is
            // buffered before it is decoded.
            return new String(FileItem.read(in, 0), charset);
        } finally {
            if (in != null)
                in.close();
            // The disconnect runs even when reading fails, so the connection does not outlive this
            // call.
            conn.disconnect();
        }
    }
}
