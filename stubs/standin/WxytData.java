/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The weather images (APPEXT.PIC of wxyt, tqt, qxld, szyb; LIST_NEW of jsybt):
 *   /m/wxyt/pic?type=T -> [{url, name}] in time order, name = yyyyMMddHHmm of the picture and url
 *   = /img/wxyt/T/<name>.png (a placeholder PNG that the server makes), by the rule of T in
 *   data/wxyt.json and the present time.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class WxytData implements Handler {

    private static final DateTimeFormatter NAME = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private final StandInServer server;
    private final JsonObject types;

    public WxytData(StandInServer server) throws IOException {
        this.server = server;
        types = server.json("wxyt.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        if (!r.path.equals("/m/wxyt/pic")) {
            return;
        }
        String type = r.param("type", "");
        JsonObject t = types.getAsJsonObject(type);
        if (t == null) {
            r.error(404, "no image type " + type);
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime midnight = now.truncatedTo(ChronoUnit.DAYS);
        JsonArray out = new JsonArray();
        if (t.has("day")) {
            JsonArray day = t.getAsJsonArray("day");
            int last = day.get(day.size() - 1).getAsInt();
            if (ChronoUnit.MINUTES.between(midnight, now) < last) {
                midnight = midnight.minusDays(1);
            }
            for (JsonElement m : day) {
                add(out, type, midnight.plusMinutes(m.getAsInt()));
            }
        } else {
            int step = t.get("step").getAsInt();
            int count = t.get("count").getAsInt();
            LocalDateTime start = midnight.plusMinutes(t.has("offset") ? t.get("offset").getAsInt() : 0);
            // the latest time of the series that has passed
            LocalDateTime latest = start.plusMinutes(Math.floorDiv(ChronoUnit.MINUTES.between(start, now), step) * step);
            for (int i = 0; i < count; i++) {
                add(out, type, t.has("lead") ? latest.plusMinutes(t.get("lead").getAsInt() + (long) step * i)
                        : latest.minusMinutes((long) step * (count - 1 - i)));
            }
        }
        r.json(out);
    }

    private void add(JsonArray out, String type, LocalDateTime time) {
        JsonObject pic = new JsonObject();
        String name = time.format(NAME);
        pic.addProperty("url", server.base() + "/img/wxyt/" + type + "/" + name + ".png");
        pic.addProperty("name", name);
        out.add(pic);
    }
}
