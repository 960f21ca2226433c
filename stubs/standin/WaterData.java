/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * Water levels (sqfw, qytj, sqfw$shi) and reservoirs (bxsk) from the stations of data/sqfw.json;
 * each reading is computed from the station and the hour (see the data file), so a time window or
 * a station id gives its own answer. Rows hold {_id,name,type,val,warn_val,ensure_val,
 * over_warn_val,otq_val,w_val,wptn,area_name,city_name,area_code,address,latitude,longitude,time}
 * at the hour of et, for the stations that filter (area_code[..], basin_code[..] of data/basins.json)
 * and atcunit keep.
 *   /m/sqfw/warn  rivers and tide gauges at or over warn_val  -> [{name: city, data:[row]}]
 *   /m/sqfw/major the important stations, /m/sqfw/reservoir the reservoirs -> the same shape
 *   /m/sqfw/tide the tide gauges, /m/sqfw/stations all of them -> [{data:[row]}]
 *   /m/sqfw/detail?id&st&et -> [{warn_val,ensure_val,data:[{time,val,otq_val|w_val}]}] hourly
 *   /m/sqfw/gq?stcd&time -> {schema:{field:label},data:[{field:value}]} (a reservoir's works)
 *   /m/bxsk/list -> {data:[{_id,name,address,time,val,inq_val,otq_val,w_val,rain_val}]} now
 *   /m/bxsk/detail?id&st&et -> {warn_val,ensure_val,data:[...]}
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes every reading from the station's own numbers instead of stored data: a level is base +
 * amp·sin(2π(h + phase)/period) for the whole hour h, a ZQ flow is k·(level − z0)^1.5, and an RR
 * storage rises with the square of the level's share between the dead and the ensure level. The
 * handle method dispatches on the last path segment: detail and gq look a station up by id or
 * stcd, bxsk/list adds 24 hours of sine-shaped rain, and all other names go to list. The list
 * method filters by type, unit, area or basin, and groups rows by city code (first four digits +
 * "00") in sorted order. Hours come from hour(), which reads the wall clock as if it were UTC.
 */
public class WaterData implements Handler {

    private static final Pattern FILTER = Pattern.compile("(\\w+)\\[([^\\]]*)\\]");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** At most this many hourly readings in one detail answer. */
    private static final int MAX_HOURS = 24 * 62;

    private final AreaData areas;
    private final JsonArray stations;

    public WaterData(StandInServer server) throws IOException {
        areas = server.module(AreaData.class);
        stations = server.json("sqfw.json").getAsJsonArray();
    }

    @Override
    public void handle(Req r) throws IOException {
        String what = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (what.equals("detail") || what.equals("gq")) {
            JsonObject s = station(r.param(what.equals("gq") ? "stcd" : "id", ""));
            if (s == null) {
                r.error(404, "no station " + r.param(what.equals("gq") ? "stcd" : "id"));
            } else if (what.equals("gq")) {
                r.json(works(s, hour(r.param("time"))));
            } else if (r.path.startsWith("/m/bxsk/")) {
                r.json(detail(s, r.param("st"), r.param("et")));
            } else {
                JsonArray a = new JsonArray();
                a.add(detail(s, r.param("st"), r.param("et")));
                r.json(a);
            }
        } else if (r.path.equals("/m/bxsk/list")) {
            long now = hour(null);
            JsonArray data = new JsonArray();
            for (JsonElement e : stations) {
                JsonObject s = e.getAsJsonObject();
                if (s.has("risky")) {
                    JsonObject o = reading(s, now);
                    o.addProperty("_id", s.get("id").getAsString());
                    o.addProperty("name", s.get("name").getAsString());
                    o.addProperty("address", s.get("address").getAsString());
                    double rain = 0;
                    for (long h = now - 23; h <= now; h++) {
                        rain += Math.max(0, 4 * Math.sin(2 * Math.PI * (h + num(s, "phase")) / 19));
                    }
                    o.addProperty("rain_val", round(rain, 1));
                    data.add(o);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            r.json(answer);
        } else {
            list(r, what);
        }
    }

    private void list(Req r, String what) throws IOException {
        List<String> types = what.equals("warn") ? Arrays.asList("ZZ", "ZQ", "TT")
                : what.equals("reservoir") ? Arrays.asList("RR")
                : what.equals("tide") ? Arrays.asList("TT")
                : what.equals("major") || what.equals("stations") ? Arrays.asList("ZZ", "ZQ", "RR", "TT") : null;
        if (types == null) {
            return;
        }
        long h = hour(r.param("et"));
        String atcunit = r.param("atcunit");
        Matcher f = FILTER.matcher(r.param("filter", ""));
        String key = f.find() ? f.group(1) : "", code = key.isEmpty() ? "" : f.group(2);
        Map<String, JsonArray> byCity = new TreeMap<>();
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            String field = key.equals("basin_code") ? "basin" : "area";
            boolean keep = types.contains(s.get("type").getAsString())
                    && (atcunit == null || Arrays.asList(atcunit.split(",")).contains("ACTUNIT_" + s.get("unit").getAsString()))
                    && (code.isEmpty() || s.has(field) && SideData.within(s.get(field).getAsString(), code))
                    && (!what.equals("major") || s.has("major"))
                    && (!what.equals("warn") || val(s, h) >= num(s, "warn"));
            if (keep) {
                String city = s.get("area").getAsString().substring(0, 4) + "00";
                byCity.computeIfAbsent(city, c -> new JsonArray()).add(row(s, h));
            }
        }
        JsonArray answer = new JsonArray();
        if (what.equals("tide") || what.equals("stations")) {
            JsonArray all = new JsonArray();
            byCity.values().forEach(all::addAll);
            JsonObject group = new JsonObject();
            group.add("data", all);
            answer.add(group);
        } else {
            for (Map.Entry<String, JsonArray> e : byCity.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("name", areas.name(e.getKey()));
                group.add("data", e.getValue());
                answer.add(group);
            }
        }
        r.json(answer);
    }

    private JsonObject row(JsonObject s, long h) {
        JsonObject o = reading(s, h);
        String area = s.get("area").getAsString();
        double v = o.get("val").getAsDouble();
        o.addProperty("_id", s.get("id").getAsString());
        o.addProperty("name", s.get("name").getAsString());
        o.addProperty("type", s.get("type").getAsString());
        o.addProperty("warn_val", num(s, "warn"));
        o.addProperty("ensure_val", num(s, "ensure"));
        o.addProperty("over_warn_val", round(v - num(s, "warn"), 2));
        double before = val(s, h - 1);
        o.addProperty("wptn", v > before + 0.005 ? 5 : v < before - 0.005 ? 4 : 6);
        o.addProperty("area_name", areas.name(area));
        o.addProperty("city_name", areas.name(area.substring(0, 4) + "00"));
        o.addProperty("area_code", area);
        o.addProperty("address", s.get("address").getAsString());
        o.addProperty("latitude", num(s, "lat"));
        o.addProperty("longitude", num(s, "lng"));
        return o;
    }

    /** {time, val} and, by type, the flow (ZQ) or the storage, inflow and outflow (RR). */
    private JsonObject reading(JsonObject s, long h) {
        JsonObject o = new JsonObject();
        double v = val(s, h);
        o.addProperty("time", LocalDateTime.ofEpochSecond(h * 3600, 0, ZoneOffset.UTC).format(TIME));
        o.addProperty("val", round(v, 2));
        String type = s.get("type").getAsString();
        if (type.equals("ZQ")) {
            o.addProperty("otq_val", round(num(s, "k") * Math.pow(Math.max(0, v - num(s, "z0")), 1.5), 1));
        } else if (type.equals("RR")) {
            double w = storage(s, v), out = num(s, "out");
            o.addProperty("w_val", round(w, 3));
            o.addProperty("otq_val", out);
            o.addProperty("inq_val", round(Math.max(0, out + (w - storage(s, val(s, h - 1))) * 1e6 / 3600), 1));
        }
        return o;
    }

    /** The readings of the whole hours from st to et. */
    private JsonObject detail(JsonObject s, String st, String et) {
        JsonArray data = new JsonArray();
        long end = hour(et);
        for (long h = Math.max(hour(st) + (st.endsWith(":00:00") ? 0 : 1), end - MAX_HOURS); h <= end; h++) {
            data.add(reading(s, h));
        }
        JsonObject o = new JsonObject();
        o.addProperty("warn_val", num(s, "warn"));
        o.addProperty("ensure_val", num(s, "ensure"));
        o.add("data", data);
        return o;
    }

    /** A reservoir's works and its state at the hour; no rows for other stations. */
    private JsonObject works(JsonObject s, long h) {
        JsonObject schema = new JsonObject();
        JsonArray data = new JsonArray();
        String[][] fields = {{"stnm", "水库名称"}, {"addr", "所在地"}, {"tm", "时间"}, {"rz", "库水位(m)"},
                {"w", "蓄水量(百万m³)"}, {"inq", "入库流量(m³/s)"}, {"otq", "出库流量(m³/s)"},
                {"fsltdz", "汛限水位(m)"}, {"normz", "正常水位(m)"}, {"ddz", "死水位(m)"}, {"ttcp", "正常库容(百万m³)"}};
        for (String[] f : fields) {
            schema.addProperty(f[0], f[1]);
        }
        if (s.get("type").getAsString().equals("RR")) {
            JsonObject now = reading(s, h), o = new JsonObject();
            o.addProperty("stnm", s.get("name").getAsString());
            o.addProperty("addr", s.get("address").getAsString());
            o.add("tm", now.get("time"));
            o.add("rz", now.get("val"));
            o.add("w", now.get("w_val"));
            o.add("inq", now.get("inq_val"));
            o.add("otq", now.get("otq_val"));
            o.addProperty("fsltdz", num(s, "warn"));
            o.addProperty("normz", num(s, "ensure"));
            o.addProperty("ddz", num(s, "dead"));
            o.addProperty("ttcp", num(s, "cap"));
            data.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.add("schema", schema);
        answer.add("data", data);
        return answer;
    }

    private JsonObject station(String id) {
        return StandInServer.find(stations, "id", id);
    }

    private static double val(JsonObject s, long h) {
        return num(s, "base") + num(s, "amp") * Math.sin(2 * Math.PI * (h + num(s, "phase")) / num(s, "period"));
    }

    private static double storage(JsonObject s, double v) {
        double x = Math.max(0, v - num(s, "dead")) / (num(s, "ensure") - num(s, "dead"));
        return num(s, "cap") * x * x;
    }

    private static double num(JsonObject s, String k) {
        return s.get(k).getAsDouble();
    }

    private static double round(double v, int digits) {
        double p = Math.pow(10, digits);
        return Math.round(v * p) / p;
    }

    /** The whole hour (since 1970, wall clock) of yyyy-MM-dd[T ]HH:mm[:ss], or of now if absent. */
    static long hour(String t) {
        LocalDateTime d = t == null || t.trim().isEmpty() ? LocalDateTime.now()
                : LocalDateTime.parse(t.trim().replace(' ', 'T') + (t.trim().length() == 16 ? ":00" : ""));
        return Math.floorDiv(d.toEpochSecond(ZoneOffset.UTC), 3600);
    }
}
