/*
 * Everything is read in the constructor: the Bearer prefix is stripped from the Authorization
 * header, and the query string is parsed before the body, so a name in both keeps both values and
 * get returns the body's. JSON bodies fill json instead of params. Multipart parts are split on
 * the boundary bytes; parts without a filename become text parameters, and empty file parts are
 * skipped.
 */
package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One request as the handlers see it: method, path, the trailing id of paths like
 * {@code coupon_packages/12}, the token, and the parameters from the query string and the body
 * (urlencoded, multipart or JSON). Uploaded files are saved in the server's upload folder and
 * appear as parameters whose values are their URLs under the server.
 */
final class Req {
    final String method;
    final String path;
    final String token;
    String id;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    JsonObject json = new JsonObject();

    Req(HttpExchange ex, Path uploads, String baseUrl) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        token = auth == null ? "" : auth.replaceFirst("^Bearer ", "").trim();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } else if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), uploads, baseUrl);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The parameter's (last) value, or null. */
    String get(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
    }

    /** The parameter's value, or "" when absent. */
    String str(String name) {
        String v = get(name);
        return v == null ? "" : v;
    }

    List<String> all(String name) {
        return params.getOrDefault(name, List.of());
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Path uploads, String baseUrl) throws IOException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next boundary
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                add(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
            } else if (dataEnd > dataStart) {
                String ext = filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
                String saved = UUID.randomUUID().toString().replace("-", "") + ext;
                Files.write(uploads.resolve(saved), java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
                add(name, baseUrl + "/uploads/" + saved);
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        String k = "; " + key + "=\"";
        int i = head.indexOf(k);
        if (i < 0) return null;
        int s = i + k.length();
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
