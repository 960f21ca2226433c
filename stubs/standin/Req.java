/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * One request and its answer: the query string, the form or multipart body, and the writers.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        /** Null for a plain field. */
        public final String filename;
        public final String type;
        public final byte[] data;

        Part(String name, String filename, String type, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    public final StandInServer server;
    public final String method;
    /** The path, percent-decoded. */
    public final String path;
    public final String rawQuery;
    /** Header names in lower case. */
    public final Map<String, String> headers;
    public final byte[] body;

    private final OutputStream out;
    private Map<String, String> query;
    private List<Part> parts;
    private Map<String, String> form;
    boolean answered;

    Req(StandInServer server, String method, String path, String rawQuery,
        Map<String, String> headers, byte[] body, OutputStream out) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.rawQuery = rawQuery;
        this.headers = headers;
        this.body = body;
        this.out = out;
    }

    /** The query string's parameters, URL-decoded. */
    public Map<String, String> query() {
        if (query == null) {
            query = parseForm(rawQuery);
        }
        return query;
    }

    /** A parameter from the query string, else from the form or multipart body; null if absent. */
    public String param(String name) {
        String v = query().get(name);
        return v != null ? v : form().get(name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** The fields of an application/x-www-form-urlencoded body, or the plain multipart fields. */
    public Map<String, String> form() {
        if (form == null) {
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("multipart/")) {
                form = new LinkedHashMap<>();
                for (Part p : parts()) {
                    if (p.filename == null) {
                        form.put(p.name, p.text());
                    }
                }
            } else if (type.startsWith("application/x-www-form-urlencoded")) {
                form = parseForm(new String(body, StandardCharsets.UTF_8));
            } else {
                form = new LinkedHashMap<>();
            }
        }
        return form;
    }

    /** The parts of a multipart/form-data body; empty for any other body. */
    public List<Part> parts() {
        if (parts == null) {
            parts = new ArrayList<>();
            String type = headers.getOrDefault("content-type", "");
            int b = type.indexOf("boundary=");
            if (type.startsWith("multipart/") && b >= 0) {
                String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
                parseParts(("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private void parseParts(byte[] delim) {
        byte[] gap = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int head = indexOf(body, gap, start);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String h = new String(body, start, head - start, StandardCharsets.UTF_8);
            Matcher name = NAME.matcher(h);
            Matcher file = FILENAME.matcher(h);
            Matcher type = CTYPE.matcher(h);
            parts.add(new Part(name.find() ? name.group(1) : "", file.find() ? file.group(1) : null,
                    type.find() ? type.group(1) : null, Arrays.copyOfRange(body, head + 4, next - 2)));
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Parses a=1&b=2 (query string or urlencoded body), URL-decoding names and values. */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Writes a JsonElement, or any object through Gson, as JSON with status 200. */
    public void json(Object o) throws IOException {
        json(200, o);
    }

    public void json(int status, Object o) throws IOException {
        String text = o instanceof JsonElement ? StandInServer.GSON.toJson((JsonElement) o)
                : StandInServer.GSON.toJson(o);
        bytes(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes {"error":{"status_code":..,"message":..}}. */
    public void error(int status, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("status_code", status);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        json(status, o);
    }

    public void bytes(int status, String type, byte[] data) throws IOException {
        answered = true;
        String head = "HTTP/1.1 " + status + " " + (status < 300 ? "OK" : status == 404 ? "Not Found"
                : status < 500 ? "Bad Request" : "Server Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }
}
