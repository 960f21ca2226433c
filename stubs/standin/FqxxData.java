/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * Wind stations (APPEXT of fqxx) from data/fqxx.json; each station's hourly reading is made from
 * its id and the hour, so any window gives the same readings:
 *   /m/fqxx/list?st=..&et=..&areacode=3501*|350121|&atcunit=18,ACTUNIT_YJ[&representative=true]
 *       -> {data:[{_id,name,address,area_name,city_name,wind_dir,wind_power,wind_speed,latitude,
 *          longitude}]}, each station's strongest reading in the window
 *   /m/fqxx/detail?id=..&st=..&et=.. -> [{begin_time,end_time,data:[{time,wind_speed,wind_power,
 *          wind_dir}]}], one reading an hour; [] for an unknown station
 * Times are yyyy-MM-ddTHH:mm:ss.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

public class FqxxData implements Handler {

    /** Upper speed (m/s) of Beaufort forces 0..11. */
    private static final double[] BEAUFORT = {0.2, 1.5, 3.3, 5.4, 7.9, 10.7, 13.8, 17.1, 20.7, 24.4, 28.4, 32.6};

    private final StandInServer server;
    private final JsonArray stations;

    public FqxxData(StandInServer server) throws IOException {
        this.server = server;
        stations = server.json("fqxx.json").getAsJsonArray();
    }

    /** Hours since 1970 of a yyyy-MM-ddTHH:mm[:ss] time, rounded up if ceil. */
    static long hour(String t, boolean ceil) {
        long s = LocalDateTime.parse(t.length() == 16 ? t + ":00" : t).toEpochSecond(ZoneOffset.UTC);
        return Math.floorDiv(s + (ceil ? 3599 : 0), 3600);
    }

    /** The station's reading at an hour: {time, wind_speed, wind_power, wind_dir}. */
    public static JsonObject reading(String id, long hour) {
        int mix = (id.hashCode() * 31 + (int) hour * 7919) * 2654435;
        mix = (mix ^ (mix >>> 15)) & 0x7FFFFFFF;
        double speed = mix % 350 / 10.0;
        int power = 0;
        while (power < BEAUFORT.length && speed > BEAUFORT[power]) {
            power++;
        }
        JsonObject o = new JsonObject();
        o.addProperty("time", LocalDateTime.ofEpochSecond(hour * 3600, 0, ZoneOffset.UTC).toString() + ":00");
        o.addProperty("wind_speed", speed);
        o.addProperty("wind_power", power);
        o.addProperty("wind_dir", String.valueOf("ABCDEFGHIJKLMNOP".charAt(mix / 350 % 16)));
        return o;
    }

    @Override
    public void handle(Req r) throws IOException {
        long from = hour(r.param("st"), true), to = hour(r.param("et"), false);
        if (r.path.equals("/m/fqxx/list")) {
            String area = r.param("areacode", "");
            String units = r.param("atcunit", "");
            List<String> unit = Arrays.asList(units.split(","));
            boolean rep = "true".equals(r.param("representative"));
            JsonArray out = new JsonArray();
            for (JsonElement e : stations) {
                JsonObject s = e.getAsJsonObject();
                String code = s.get("area_code").getAsString();
                if (!(area.endsWith("*") ? code.startsWith(area.substring(0, area.length() - 1))
                        : area.isEmpty() || code.equals(area))
                        || !units.isEmpty() && !unit.contains(s.get("atcunit").getAsString())
                        || rep && !s.get("rep").getAsBoolean() || from > to) {
                    continue;
                }
                JsonObject max = null;
                for (long h = from; h <= to; h++) {
                    JsonObject o = reading(s.get("_id").getAsString(), h);
                    if (max == null || o.get("wind_speed").getAsDouble() > max.get("wind_speed").getAsDouble()) {
                        max = o;
                    }
                }
                JsonObject o = s.deepCopy();
                o.addProperty("area_name", server.module(AreaData.class).name(code));
                o.addProperty("city_name", server.module(AreaData.class).name(code.substring(0, 4) + "00"));
                for (String k : new String[]{"wind_dir", "wind_power", "wind_speed"}) {
                    o.add(k, max.get(k));
                }
                out.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", out);
            r.json(answer);
        } else if (r.path.equals("/m/fqxx/detail")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : stations) {
                if (e.getAsJsonObject().get("_id").getAsString().equals(r.param("id"))) {
                    JsonArray data = new JsonArray();
                    for (long h = from; h <= to; h++) {
                        data.add(reading(r.param("id"), h));
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("begin_time", r.param("st"));
                    o.addProperty("end_time", r.param("et"));
                    o.add("data", data);
                    out.add(o);
                }
            }
            r.json(out);
        }
    }
}
