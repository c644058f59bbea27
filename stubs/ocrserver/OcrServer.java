// Stand-in for the OCR and image-slicing server that MPREC talks to. It recognises nothing:
// it answers each request with what it received (the path, each text field, each file part's
// name, file name and size), so that the library's calls can be run and tested here.
// Start: java stubs/ocrserver/OcrServer.java PORT   (listens on 127.0.0.1 only)
package ocrserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class OcrServer {

    /* the summary of the last POST, for tests of the calls whose answer MPREC drops */
    private static volatile String lastSummary;

    public static String lastSummary() {
        return lastSummary;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("OcrServer stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    /* port 0 picks a free port */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", OcrServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String answer = "OcrServer stand-in\n";
        if ("POST".equals(exchange.getRequestMethod())) {
            answer = lastSummary = summary(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String summary(String path, String contentType, byte[] body) {
        StringBuilder out = new StringBuilder(path).append('\n');
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + parameter(type, "boundary");
            // ISO-8859-1 keeps one char per byte, so sizes and offsets stay those of the body
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0)
                    continue;
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, part.length() - 2); // drop the closing CRLF
                String name = parameter(headers, "name");
                String fileName = parameter(headers, "filename");
                if (fileName == null) {
                    String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    out.append(name).append('=').append(value).append('\n');
                } else {
                    out.append(name).append('=').append(fileName)
                            .append(" (").append(content.length()).append(" bytes)\n");
                }
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                out.append(decode(kv[0])).append('=').append(kv.length > 1 ? decode(kv[1]) : "").append('\n');
            }
        }
        return out.toString();
    }

    /* the value of key=value or key="value" in a header, or null */
    private static String parameter(String header, String key) {
        for (String piece : header.split("[;\r\n]")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                String value = p.substring(key.length() + 1);
                return value.startsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
