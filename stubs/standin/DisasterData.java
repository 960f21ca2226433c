/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * County warnings and province disaster reports (data/disaster.json):
 *   /m/county/warn?start=..&end=..&adcd=.. (WARNLIST of warn$county) -> [{ADNM,ADCD,WARNNM,
 *       WARNGRADENM,WARNSTATUSNM,WARNSTM,WARNETM,RESPGRADENM,RESPSTIME,WARNDESC}]: the warnings of
 *       the area (and the areas under it) that began in the window, newest first
 *   /m/province/disaster?start=..&end=.. (RECORDURL of disaster$province) -> {data:[{id,atta_id,
 *       title,descriptions,position,createtime,lgtd,lttd,usr,...}]} made in the window, newest first
 *   POST /m/province/media_upload (multipart "file") stores the files -> [{id}]
 *   /m/province/upload?atta_id=..&title=..&descriptions=..&createtime=..&... stores the report -> {id};
 *       400 for an unknown attachment or a missing title, description or time
 *   /m/province/media?id=1,2 -> {data:[{name,filetype,filepath,previewpath}]}
 *   /m/province/files/PATH: a stored file as sent; another .jpg or .png (a seeded picture, a
 *       video's preview) a picture made from its path.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class DisasterData implements Handler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final File dir;
    private final List<JsonObject> warn = new ArrayList<>(), province = new ArrayList<>(),
            attachments = new ArrayList<>();

    public DisasterData(StandInServer server) throws IOException {
        dir = new File(server.store(), "province");
        JsonObject data = server.json("disaster.json").getAsJsonObject();
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JsonElement e : data.getAsJsonArray("warn")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            LocalDateTime stm = now.minusHours(o.remove("ago").getAsLong());
            o.addProperty("WARNSTM", stm.format(TIME));
            o.addProperty("RESPSTIME", stm.format(TIME));
            if (o.has("hours")) {
                o.addProperty("WARNETM", stm.plusHours(o.remove("hours").getAsLong()).format(TIME));
            }
            warn.add(o);
        }
        for (JsonElement e : data.getAsJsonArray("province")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            List<String> ids = new ArrayList<>();
            for (JsonElement f : o.remove("media").getAsJsonArray()) {
                JsonObject a = f.getAsJsonObject();
                ids.add(attach(a, a.get("name").getAsString() + a.get("filetype").getAsString()));
            }
            o.addProperty("createtime", now.minusHours(o.remove("ago").getAsLong()).format(TIME));
            store(o, String.join(",", ids));
        }
    }

    @Override
    public synchronized void handle(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/m/county/warn")) {
            r.json(window(warn, "WARNSTM", r, r.param("adcd", "").replaceAll("(00)+$", "")));
        } else if (p.equals("/m/province/disaster")) {
            JsonObject answer = new JsonObject();
            answer.add("data", window(province, "createtime", r, ""));
            r.json(answer);
        } else if (p.equals("/m/province/media_upload")) {
            JsonArray answer = new JsonArray();
            for (Req.Part part : r.parts()) {
                if (part.name.equals("file") && part.filename != null) {
                    String name = new File(part.filename).getName();
                    int dot = name.lastIndexOf('.');
                    JsonObject a = new JsonObject();
                    a.addProperty("name", dot < 0 ? name : name.substring(0, dot));
                    a.addProperty("filetype", dot < 0 ? "" : name.substring(dot));
                    JsonObject id = new JsonObject();
                    id.addProperty("id", attach(a, name));
                    File f = new File(dir, a.get("filepath").getAsString());
                    dir.mkdirs();
                    Files.write(f.toPath(), part.data);
                    answer.add(id);
                }
            }
            if (answer.size() == 0) {
                r.error(400, "no file in field file");
            } else {
                r.json(answer);
            }
        } else if (p.equals("/m/province/upload")) {
            String ids = r.param("atta_id", "");
            for (String id : ids.split(",")) {
                if (!id.isEmpty() && attachment(id) == null) {
                    r.error(400, "no attachment " + id);
                    return;
                }
            }
            if (empty(r.param("title")) || empty(r.param("descriptions")) || time(r.param("createtime")) == null) {
                r.error(400, "title, descriptions and createtime are required");
                return;
            }
            JsonObject o = new JsonObject();
            for (String k : new String[]{"title", "descriptions", "position", "createtime", "lgtd", "lttd", "usr",
                    "xcid", "stcd", "type"}) {
                o.addProperty(k, r.param(k, ""));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", store(o, ids));
            r.json(answer);
        } else if (p.equals("/m/province/media")) {
            JsonArray list = new JsonArray();
            for (String id : r.param("id", "").split(",")) {
                JsonObject a = attachment(id);
                if (a != null) {
                    list.add(a);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            r.json(answer);
        } else if (p.startsWith("/m/province/files/")) {
            String path = p.substring(18);
            File f = new File(dir, path);
            if (!path.contains("..") && f.isFile()) {
                r.bytes(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else if (path.matches(".*\\.(jpg|png)")) {
                r.bytes(200, "image/png", StandInServer.png(path));
            }
        }
    }

    /** The items whose time key falls in [start, end] and whose ADCD starts with area, newest first. */
    private static JsonArray window(List<JsonObject> items, String key, Req r, String area) {
        LocalDateTime start = time(r.param("start")), end = time(r.param("end"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : items) {
            LocalDateTime t = time(o.get(key).getAsString());
            if ((start == null || !t.isBefore(start)) && (end == null || !t.isAfter(end))
                    && (!o.has("ADCD") || o.get("ADCD").getAsString().startsWith(area))) {
                found.add(o);
            }
        }
        found.sort((a, b) -> b.get(key).getAsString().compareTo(a.get(key).getAsString()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /** yyyy-MM-dd[T ]HH:mm[:ss] as a time; null if absent or not such a time. */
    private static LocalDateTime time(String t) {
        try {
            t = t.trim().replace(' ', 'T');
            return LocalDateTime.parse(t.length() == 16 ? t + ":00" : t, TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Adds an attachment (name, filetype) kept as file; its new id. */
    private String attach(JsonObject a, String file) {
        String id = String.valueOf(attachments.size() + 1);
        String path = id + "_" + file;
        a.addProperty("id", id);
        a.addProperty("filepath", path);
        a.addProperty("previewpath", path.matches(".*\\.(jpg|png)") ? path : path.replaceAll("\\.[^.]*$", ".jpg"));
        attachments.add(a);
        return id;
    }

    private JsonObject attachment(String id) {
        return StandInServer.find(attachments, "id", id);
    }

    /** Adds a report with its attachments' ids; its new id. */
    private int store(JsonObject o, String ids) {
        o.addProperty("id", province.size() + 1);
        o.addProperty("atta_id", ids);
        province.add(o);
        return province.size();
    }
}
