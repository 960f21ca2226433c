/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * Picture monitoring and components (APPEXT of the spjk module), from data/spjk.json:
 *   /m/spjk/sites -> {data:[{city_code, city_name, id, name, state, type}]}
 *   /m/spjk/images?id=..&st=..&et=.. -> {data:[{id, name, data:[{full_url, name, time}]}]}: the
 *       site's pictures taken from st to et (yyyy-MM-dd HH:mm:ss) and not after now, full_url a
 *       placeholder PNG that the server makes
 *   /m/spjk/apk/<file> -> a stand-in package
 * Errors answer {error:{status_code, message}}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

public class SpjkData implements Handler {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final StandInServer server;
    private final JsonObject data;

    public SpjkData(StandInServer server) throws IOException {
        this.server = server;
        data = server.json("spjk.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        JsonArray sites = data.getAsJsonArray("sites");
        if (r.path.equals("/m/spjk/sites")) {
            AreaData areas = server.module(AreaData.class);
            JsonArray list = new JsonArray();
            for (JsonElement e : sites) {
                JsonObject site = e.getAsJsonObject().deepCopy();
                site.remove("step");
                site.addProperty("city_name", areas.name(site.get("city_code").getAsString()));
                list.add(site);
            }
            r.json(answer(list));
        } else if (r.path.equals("/m/spjk/images")) {
            JsonObject site = StandInServer.find(sites, "id", r.param("id"));
            if (site == null) {
                r.error(404, "no site " + r.param("id"));
                return;
            }
            LocalDateTime st, et;
            try {
                st = LocalDateTime.parse(r.param("st", "").replace('T', ' '), TIME);
                et = LocalDateTime.parse(r.param("et", "").replace('T', ' '), TIME);
            } catch (DateTimeParseException e) {
                r.error(400, "st and et must read yyyy-MM-dd HH:mm:ss");
                return;
            }
            int step = site.get("step").getAsInt();
            String id = site.get("id").getAsString();
            JsonArray pics = new JsonArray();
            LocalDateTime t = st.truncatedTo(ChronoUnit.DAYS);
            t = t.plusMinutes((ChronoUnit.MINUTES.between(t, st) + step - 1) / step * step);
            // pictures are taken up to now
            LocalDateTime now = LocalDateTime.now(), end = et.isAfter(now) ? now : et;
            for (; "在线".equals(site.get("state").getAsString()) && !t.isAfter(end); t = t.plusMinutes(step)) {
                JsonObject pic = new JsonObject();
                pic.addProperty("full_url", server.base() + "/img/spjk/" + id + "/"
                        + t.format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")) + ".png");
                pic.addProperty("name", site.get("name").getAsString());
                pic.addProperty("time", t.format(TIME).replace(' ', 'T'));
                pics.add(pic);
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.add("name", site.get("name"));
            item.add("data", pics);
            JsonArray list = new JsonArray();
            list.add(item);
            r.json(answer(list));
        } else if (r.path.startsWith("/m/spjk/apk/")) {
            String file = r.path.substring("/m/spjk/apk/".length());
            if (!data.getAsJsonArray("apks").contains(new JsonPrimitive(file))) {
                r.error(404, "no package " + file);
                return;
            }
            r.bytes(200, "application/vnd.android.package-archive",
                    ("stand-in component package " + file + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("data", list);
        return o;
    }
}
