/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The county modules (APPEXT of danger$county and disaster$county), from data/county.json:
 *   /m/county/ennmtype -> [{VALUE,TEXT}]; /m/county/dangerlevel -> [{VALUE,TEXT}]
 *   /m/county/danger?list=1&params=start,end,EnnmType,STNM&start=..&end=..&EnnmType='X'&STNM=..
 *       -> [{ID,EnnmType,RSCD,STCD,LTTD,LGTD,CXTM,CXNM,XqType,Remark}] by the filters that params
 *       names (time window, type, place), newest first
 *   /m/county/stations?lgtd=..&lttd=..&ennmtype=X -> [{RSCD,STNM,EnnmType,LTTD,LGTD}] of that type
 *       within 5 km, nearest first
 *   POST /m/county/upload action=InsertRS_BPRP_B (RSCD or LGTD/LTTD, EnnmType, CXTM, CXNM, XqType,
 *       Remark, STCD) stores a danger record and answers its ID, or 0 when a field is missing
 *   POST /m/county/media_upload (multipart Filedata, BH, Type, DocType) stores the files under Type
 *       and BH and answers their count; POST /m/county/media (action=DocManage.P01_DOCUMENTPATH_List,
 *       BH, Type, pageSize, pageIndex) -> [{PATH,CNAME,DOCTYPE}]; /m/county/files/PATH serves a file
 *       (the .jpg of a stored video: a picture made for it).
 *   /m/county/disaster?start=..&end=.. -> [{ID,TITLE,DESCRIPTIONS,POSITION,CREATETIME,LGTD,LTTD,...}]
 *       in the window, newest first; POST /m/county/upload action=InsertUpRecorder (TITLE,
 *       DESCRIPTIONS, CREATETIME, POSITION, LGTD, LTTD, STCD, TYPE, XCID, USR) stores a disaster
 *       report and answers its ID, or 0 when the title, description or time is missing
 * Times are yyyy-MM-dd HH:mm[:ss].
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountyData implements Handler {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    protected final JsonObject data;
    protected final JsonArray danger = new JsonArray();
    protected final JsonArray disaster = new JsonArray();
    /** Type/BH to [{PATH,CNAME,DOCTYPE}]. */
    protected final Map<String, JsonArray> media = new HashMap<>();
    private final File dir;

    public CountyData(StandInServer server) throws IOException {
        data = server.json("county.json").getAsJsonObject();
        dir = new File(server.store(), "county");
        for (JsonElement e : data.getAsJsonArray("danger")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("CXTM", LocalDateTime.now().minusHours(o.remove("ago").getAsLong()).format(TIME));
            JsonObject st = station(o.get("RSCD").getAsString());
            o.add("LGTD", st.get("LGTD"));
            o.add("LTTD", st.get("LTTD"));
            danger.add(o);
        }
        for (JsonElement e : data.getAsJsonArray("disaster")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("CREATETIME", LocalDateTime.now().minusHours(o.remove("ago").getAsLong()).format(TIME));
            disaster.add(o);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("media").entrySet()) {
            JsonArray list = new JsonArray();
            for (JsonElement f : e.getValue().getAsJsonArray()) {
                JsonObject o = f.getAsJsonObject().deepCopy();
                o.addProperty("PATH", e.getKey() + "/" + o.get("CNAME").getAsString());
                list.add(o);
            }
            media.put(e.getKey(), list);
        }
    }

    /** yyyy-MM-dd HH:mm[:ss] as a time. */
    static LocalDateTime time(String t) {
        t = t.trim();
        return LocalDateTime.parse((t.length() == 16 ? t + ":00" : t).replace(' ', 'T'));
    }

    protected JsonObject station(String rscd) {
        for (JsonElement e : data.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("RSCD").getAsString().equals(rscd)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public synchronized void handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/m/county/ennmtype") || p.equals("/m/county/dangerlevel")) {
            r.json(data.get(p.substring(10)));
        } else if (p.equals("/m/county/danger")) {
            // Only the filters that params names apply.
            List<String> names = Arrays.asList(r.param("params", "").split(","));
            JsonArray out = new JsonArray();
            for (JsonElement e : danger) {
                JsonObject o = e.getAsJsonObject();
                LocalDateTime t = time(o.get("CXTM").getAsString());
                if ((!names.contains("start") || !t.isBefore(time(r.param("start"))))
                        && (!names.contains("end") || !t.isAfter(time(r.param("end"))))
                        && (!names.contains("EnnmType") || r.param("EnnmType").equals("'" + o.get("EnnmType").getAsString() + "'"))
                        && (!names.contains("STNM") || o.get("CXNM").getAsString().contains(r.param("STNM")))) {
                    out.add(o);
                }
            }
            out.asList().sort((a, b) -> b.getAsJsonObject().get("CXTM").getAsString()
                    .compareTo(a.getAsJsonObject().get("CXTM").getAsString()));
            r.json(out);
        } else if (p.equals("/m/county/disaster")) {
            LocalDateTime start = time(r.param("start")), end = time(r.param("end"));
            JsonArray out = new JsonArray();
            for (JsonElement e : disaster) {
                LocalDateTime t = time(e.getAsJsonObject().get("CREATETIME").getAsString());
                if (!t.isBefore(start) && !t.isAfter(end)) {
                    out.add(e);
                }
            }
            out.asList().sort((a, b) -> b.getAsJsonObject().get("CREATETIME").getAsString()
                    .compareTo(a.getAsJsonObject().get("CREATETIME").getAsString()));
            r.json(out);
        } else if (p.equals("/m/county/upload") && "InsertUpRecorder".equals(r.param("action"))) {
            r.bytes(200, "text/plain", String.valueOf(insertDisaster(r.form())).getBytes("UTF-8"));
        } else if (p.equals("/m/county/stations")) {
            double lng = Double.parseDouble(r.param("lgtd")), lat = Double.parseDouble(r.param("lttd"));
            JsonArray out = new JsonArray();
            data.getAsJsonArray("stations").forEach(e -> {
                JsonObject o = e.getAsJsonObject();
                if (o.get("EnnmType").getAsString().equals(r.param("ennmtype"))
                        && km(lat, lng, o.get("LTTD").getAsDouble(), o.get("LGTD").getAsDouble()) <= 5) {
                    out.add(o);
                }
            });
            out.asList().sort((a, b) -> Double.compare(
                    km(lat, lng, a.getAsJsonObject().get("LTTD").getAsDouble(), a.getAsJsonObject().get("LGTD").getAsDouble()),
                    km(lat, lng, b.getAsJsonObject().get("LTTD").getAsDouble(), b.getAsJsonObject().get("LGTD").getAsDouble())));
            r.json(out);
        } else if (p.equals("/m/county/upload") && "InsertRS_BPRP_B".equals(r.param("action"))) {
            r.bytes(200, "text/plain", String.valueOf(insertDanger(r.form())).getBytes("UTF-8"));
        } else if (p.equals("/m/county/media_upload")) {
            String key = r.param("Type") + "/" + r.param("BH");
            JsonArray list = media.computeIfAbsent(key, k -> new JsonArray());
            int n = 0;
            for (Req.Part part : r.parts()) {
                if (part.name.equals("Filedata") && part.filename != null && !empty(r.param("BH"))) {
                    String name = (list.size() + 1) + "_" + new File(part.filename).getName();
                    File f = new File(dir, key + "/" + name);
                    f.getParentFile().mkdirs();
                    Files.write(f.toPath(), part.data);
                    JsonObject o = new JsonObject();
                    o.addProperty("PATH", key + "/" + name);
                    o.addProperty("CNAME", part.filename);
                    o.addProperty("DOCTYPE", Integer.parseInt(r.param("DocType", "1")));
                    list.add(o);
                    n++;
                }
            }
            if (n == 0) {
                r.error(400, "no Filedata or no BH");
            } else {
                r.bytes(200, "text/plain", String.valueOf(n).getBytes("UTF-8"));
            }
        } else if (p.equals("/m/county/media") && "DocManage.P01_DOCUMENTPATH_List".equals(r.param("action"))) {
            JsonArray list = media.getOrDefault(r.param("Type") + "/" + r.param("BH"), new JsonArray());
            int size = Integer.parseInt(r.param("pageSize", "20")), from = (Integer.parseInt(r.param("pageIndex", "1")) - 1) * size;
            JsonArray out = new JsonArray();
            for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
                out.add(list.get(i));
            }
            r.json(out);
        } else if (p.startsWith("/m/county/files/")) {
            String path = p.substring(16);
            File f = new File(dir, path);
            if (f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                r.bytes(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
            } else if (listed(path)) {
                r.bytes(200, "image/png", StandInServer.png(path));
            }
        }
    }

    /** Whether a listed file has this path (one not stored: seeded), or a .jpg this stem (its picture). */
    private boolean listed(String path) {
        String stem = path.substring(0, path.lastIndexOf('.') + 1);
        for (JsonArray list : media.values()) {
            for (JsonElement e : list) {
                String q = e.getAsJsonObject().get("PATH").getAsString();
                if (q.equals(path) || path.endsWith(".jpg") && q.startsWith(stem) && q.indexOf('.', stem.length()) < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Stores a disaster report from the form: its new ID, or 0 when a title, description or time is missing. */
    private int insertDisaster(Map<String, String> form) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"TITLE", "DESCRIPTIONS", "POSITION", "CREATETIME", "LGTD", "LTTD", "STCD",
                "TYPE", "XCID", "USR"}) {
            o.addProperty(k, form.getOrDefault(k, ""));
        }
        try {
            time(form.get("CREATETIME"));
        } catch (RuntimeException e) {
            return 0;
        }
        if (empty(form.get("TITLE")) || empty(form.get("DESCRIPTIONS"))) {
            return 0;
        }
        o.addProperty("ID", disaster.size() + 1);
        disaster.add(o);
        return disaster.size();
    }

    /** Stores a danger record from the form: its new ID, or 0 when a field is missing. */
    private int insertDanger(Map<String, String> form) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"EnnmType", "CXTM", "CXNM", "XqType", "Remark"}) {
            if (empty(form.get(k))) {
                return 0;
            }
            o.addProperty(k, form.get(k));
        }
        JsonObject st = station(form.getOrDefault("RSCD", ""));
        try {
            time(form.get("CXTM"));
            o.addProperty("LGTD", st != null ? st.get("LGTD").getAsDouble() : Double.parseDouble(form.get("LGTD")));
            o.addProperty("LTTD", st != null ? st.get("LTTD").getAsDouble() : Double.parseDouble(form.get("LTTD")));
        } catch (RuntimeException e) {
            return 0;
        }
        int id = 0;
        for (JsonElement e : danger) {
            id = Math.max(id, e.getAsJsonObject().get("ID").getAsInt());
        }
        o.addProperty("ID", ++id);
        o.addProperty("RSCD", form.getOrDefault("RSCD", ""));
        o.addProperty("STCD", form.getOrDefault("STCD", ""));
        danger.add(o);
        return id;
    }
}
