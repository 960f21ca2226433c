/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * Typhoon tracks (APPEXT of tflj) from data/tflj.json, whose points are rows
 * [time, latitude, longitude, power, speed, pressure, move_dir, move_speed, strong,
 *  radius7 quad, radius10 quad, radius12 quad] (quads as [ne, se, sw, nw] km); the last point
 * carries the typhoon's forecasts, rows of [time, latitude, longitude, power, speed, pressure]:
 *   /m/tflj/current -> [typhoon] of those still "current"
 *   /m/tflj/list?year=.. -> [{tfbh,name,ename}] of the year's typhoons (tfbh starts with the year)
 *   /m/tflj/tf?tfbh=a,b -> [typhoon] of those numbers
 * A typhoon: {tfbh,name,ename,points:[{time,latitude,longitude,power,speed,pressure,move_dir,
 * move_speed,strong,radius7,radius10,radius7_quad{ne,se,sw,nw},radius10_quad,radius12_quad,
 * forecast:[{sets,points:[{time,latitude,longitude,power,speed,pressure}]}]}]}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class TfljData implements Handler {

    private static final String[] KEYS = {"time", "latitude", "longitude", "power", "speed", "pressure",
            "move_dir", "move_speed", "strong"};
    private static final String[] QUADS = {"ne", "se", "sw", "nw"};

    private final JsonArray typhoons;

    public TfljData(StandInServer server) throws IOException {
        typhoons = server.json("tflj.json").getAsJsonArray();
    }

    private static JsonObject point(JsonArray row) {
        JsonObject p = new JsonObject();
        for (int i = 0; i < row.size(); i++) {
            if (i < KEYS.length) {
                p.add(KEYS[i], row.get(i));
                continue;
            }
            JsonObject quad = new JsonObject();
            int max = 0;
            for (int q = 0; q < 4; q++) {
                int km = row.get(i).getAsJsonArray().get(q).getAsInt();
                quad.addProperty(QUADS[q], km);
                max = Math.max(max, km);
            }
            int level = i == KEYS.length ? 7 : i == KEYS.length + 1 ? 10 : 12;
            p.add("radius" + level + "_quad", quad);
            if (level < 12) {
                p.addProperty("radius" + level, max == 0 ? "" : String.valueOf(max));
            }
        }
        return p;
    }

    private static JsonObject typhoon(JsonObject t) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"tfbh", "name", "ename"}) {
            o.add(k, t.get(k));
        }
        JsonArray points = new JsonArray();
        for (JsonElement row : t.getAsJsonArray("points")) {
            points.add(point(row.getAsJsonArray()));
        }
        JsonArray forecast = new JsonArray();
        for (JsonElement f : t.getAsJsonArray("forecast")) {
            JsonObject set = new JsonObject();
            set.add("sets", f.getAsJsonObject().get("sets"));
            JsonArray fp = new JsonArray();
            for (JsonElement row : f.getAsJsonObject().getAsJsonArray("points")) {
                fp.add(point(row.getAsJsonArray()));
            }
            set.add("points", fp);
            forecast.add(set);
        }
        points.get(points.size() - 1).getAsJsonObject().add("forecast", forecast);
        o.add("points", points);
        return o;
    }

    @Override
    public void handle(Req r) throws IOException {
        JsonArray out = new JsonArray();
        if (r.path.equals("/m/tflj/current")) {
            for (JsonElement e : typhoons) {
                if (e.getAsJsonObject().get("current").getAsBoolean()) {
                    out.add(typhoon(e.getAsJsonObject()));
                }
            }
        } else if (r.path.equals("/m/tflj/list")) {
            for (JsonElement e : typhoons) {
                if (e.getAsJsonObject().get("tfbh").getAsString().startsWith(r.param("year", "-"))) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"tfbh", "name", "ename"}) {
                        o.add(k, e.getAsJsonObject().get(k));
                    }
                    out.add(o);
                }
            }
        } else if (r.path.equals("/m/tflj/tf")) {
            List<String> tfbh = Arrays.asList(r.param("tfbh", "").split(","));
            for (JsonElement e : typhoons) {
                if (tfbh.contains(e.getAsJsonObject().get("tfbh").getAsString())) {
                    out.add(typhoon(e.getAsJsonObject()));
                }
            }
        } else {
            return;
        }
        r.json(out);
    }
}
