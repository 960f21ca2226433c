/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The rainfall modules (yqfw, jyfbt), computed from data/yqfw.json's stations and their hourly
 * readings over the window (st, et]; "filter" is key[code] (area_code or a basin key), "atcunit"
 * a comma list of station units, "station_range" province or all:
 *   /m/yqfw/ljtj  (stat_type county|town) -> [{grade, data:[{station_id, station_name, val, ...}]}]
 *   /m/yqfw/jzyl, /m/yqfw/area_extreme     -> [{extrema_hour, data:[{_id, name, val, begin_time, end_time, ...}]}]
 *   /m/yqfw/dlsjy   -> {data:[{warn_duration, warn_info, begin_time, end_time, name, sum_val, _id, ...}]}
 *   /m/yqfw/radar   -> {data:[{data_time, county_name, town_name, rain_val, rain_description}]} (next hour)
 *   /m/yqfw/avg, /m/yqfw/avg_max3 (t = level, code) -> [{data:[{code, name, val}]}] (area means)
 *   /m/yqfw/max     -> [{data:[{station_id, station_name, name, val, address}]}] (top three)
 *   /m/yqfw/stations -> [{data:[{_id, name, sum_val, ...}]}]
 *   /m/yqfw/detail (id, interval) -> [{begin_time, end_time, data:[{time, val}]}]
 *   /m/jyfbt/fbt (code) -> {data:{isoline_path, grade_data:[{begin_val, color}]}}; /m/jyfbt/img the PNG
 * Every request is kept in requests() (path?query, decoded).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class RainData implements Handler {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Pattern FILTER = Pattern.compile("(\\w+)\\[([^\\]]*)\\]");

    private final StandInServer server;
    private final List<JsonObject> stations = new ArrayList<>();
    private final double[] profile;
    private final double[] grades;
    private final String[] colors;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public RainData(StandInServer server) throws IOException {
        this.server = server;
        JsonObject d = server.json("yqfw.json").getAsJsonObject();
        for (JsonElement e : d.getAsJsonArray("stations")) {
            stations.add(e.getAsJsonObject());
        }
        profile = doubles(d.getAsJsonArray("profile"));
        grades = doubles(d.getAsJsonArray("grades"));
        colors = new String[grades.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = d.getAsJsonArray("colors").get(i).getAsString();
        }
    }

    /** The requests answered so far, as decoded "path?query". */
    public List<String> requests() {
        return requests;
    }

    private static double[] doubles(JsonArray a) {
        double[] v = new double[a.size()];
        for (int i = 0; i < v.length; i++) {
            v[i] = a.get(i).getAsDouble();
        }
        return v;
    }

    /** The reading of a station for the hour ending at hour h (hours since 1970, local time). */
    double reading(JsonObject s, long h) {
        int p = (int) Math.floorMod(h + s.get("offset").getAsLong(), 24L);
        return p < profile.length ? round(s.get("peak").getAsDouble() * profile[p]) : 0;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** "2024-07-01T08:00:00", "2024-07-01 08:00" ... as hours since 1970 (minutes dropped). */
    static long hour(String t) {
        String s = t.replace('T', ' ').trim();
        LocalDateTime d = LocalDateTime.parse(s.length() == 16 ? s + ":00" : s,
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return d.toEpochSecond(ZoneOffset.UTC) / 3600;
    }

    static String time(long h) {
        return LocalDateTime.ofEpochSecond(h * 3600, 0, ZoneOffset.UTC).format(ISO);
    }

    /** The hourly readings of a station over the window: hours ending after st up to et. */
    private double[] series(JsonObject s, long st, long et) {
        double[] v = new double[(int) Math.max(0, et - st)];
        for (int i = 0; i < v.length; i++) {
            v[i] = reading(s, st + 1 + i);
        }
        return v;
    }

    private static double sum(double[] v) {
        double t = 0;
        for (double x : v) {
            t += x;
        }
        return round(t);
    }

    /** The largest n-hour sum of a series and the index of its last hour, or null if too short. */
    private static double[] maxRun(double[] v, int n) {
        double[] best = null;
        for (int end = n - 1; end < v.length; end++) {
            double t = 0;
            for (int i = end - n + 1; i <= end; i++) {
                t += v[i];
            }
            if (best == null || t > best[0]) {
                best = new double[]{round(t), end};
            }
        }
        return best;
    }

    private String areaName(String code) {
        String n = server.module(AreaData.class).name(code);
        return n == null ? "" : n;
    }

    private String basinName(String code) {
        JsonObject b = StandInServer.find(server.module(SideData.class).basins(), "code", code);
        return b == null ? "" : b.get("name").getAsString();
    }

    private static String str(JsonObject s, String k) {
        return s.get(k).getAsString();
    }

    /** The stations that the request's station_range, atcunit and filter (or code/t) select. */
    private List<JsonObject> select(Req r) {
        List<JsonObject> out = new ArrayList<>();
        boolean provOnly = !"all".equals(r.param("station_range"));
        String units = r.param("atcunit");
        Matcher f = FILTER.matcher(r.param("filter", ""));
        String key = f.find() ? f.group(1) : null;
        String code = key == null ? "" : f.group(2);
        if (key == null && r.param("code") != null) {
            key = r.param("t", "").startsWith("basin") ? "basin" : "area_code";
            code = r.param("code");
        }
        for (JsonObject s : stations) {
            if (provOnly && !s.get("prov").getAsBoolean()
                    || units != null && !("," + units + ",").contains("," + str(s, "unit") + ",")) {
                continue;
            }
            if (key != null && key.contains("basin")) {
                if (str(s, "basin").isEmpty() || !SideData.within(str(s, "basin"), code)) {
                    continue;
                }
            } else if (!SideData.within(str(s, "area_code"), code)) {
                continue;
            }
            out.add(s);
        }
        return out;
    }

    /** The station fields that every row carries. */
    private JsonObject row(JsonObject s, String idKey, String nameKey) {
        String county = str(s, "area_code");
        String city = county.substring(0, 4) + "00";
        JsonObject o = new JsonObject();
        o.addProperty(idKey, str(s, "_id"));
        o.addProperty(nameKey, str(s, "name"));
        o.addProperty("area_code", county);
        o.addProperty("area_name", areaName(county));
        o.addProperty("city_name", areaName(city));
        o.addProperty("address", areaName(city) + areaName(county) + str(s, "town"));
        o.add("latitude", s.get("latitude"));
        o.add("longitude", s.get("longitude"));
        return o;
    }

    private static JsonArray wrap(JsonArray data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    @Override
    public void handle(Req r) throws IOException {
        requests.add(r.path + (r.rawQuery == null ? "" : "?" + Req.decode(r.rawQuery)));
        String op = r.path.substring(r.path.lastIndexOf('/') + 1);
        if (op.equals("radar")) {
            radar(r);
            return;
        }
        long st, et;
        try {
            st = hour(r.param("st"));
            et = hour(r.param("et"));
        } catch (RuntimeException e) {
            r.error(400, "st and et must be times, e.g. 2024-07-01T08:00:00");
            return;
        }
        switch (op) {
            case "ljtj":
                r.json(magnitude(select(r), st, et, "town".equals(r.param("stat_type"))));
                break;
            case "jzyl":
                r.json(extreme(select(r), st, et, new int[]{1, 3, 6, 12, 24}, 10));
                break;
            case "area_extreme":
                r.json(extreme(select(r), st, et, new int[]{1, 3, 6}, 5));
                break;
            case "dlsjy":
                r.json(warnings(select(r), st, et));
                break;
            case "avg":
            case "avg_max3":
                r.json(wrap(areaMeans(r, select(r), st, et, op.equals("avg"))));
                break;
            case "max":
                r.json(wrap(top(select(r), st, et)));
                break;
            case "stations":
                JsonArray all = new JsonArray();
                for (JsonObject s : select(r)) {
                    JsonObject o = row(s, "_id", "name");
                    o.addProperty("sum_val", sum(series(s, st, et)));
                    all.add(o);
                }
                r.json(wrap(all));
                break;
            case "detail":
                detail(r, st, et);
                break;
            case "fbt":
                isoline(r, st, et);
                break;
            case "img":
                r.bytes(200, "image/png", image(select(r), st, et));
                break;
            default:
                break;
        }
    }

    /** The grade label of a sum: "250毫米以上", "100~250毫米", ... and "0" below the last grade. */
    private String grade(double v) {
        for (int i = 0; i < grades.length; i++) {
            if (v >= grades[i]) {
                return i == 0 ? fmt(grades[0]) + "毫米以上" : fmt(grades[i]) + "~" + fmt(grades[i - 1]) + "毫米";
            }
        }
        return "0";
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private JsonArray magnitude(List<JsonObject> sel, long st, long et, boolean town) {
        // By town: the wettest station of each town stands for it.
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject s : sel) {
            double v = sum(series(s, st, et));
            String key = town ? str(s, "area_code") + str(s, "town") : str(s, "_id");
            if (rows.containsKey(key) && rows.get(key).get("val").getAsDouble() >= v) {
                continue;
            }
            JsonObject o = row(s, "station_id", "station_name");
            o.addProperty("name", town ? str(s, "town") : str(s, "name"));
            o.addProperty("val", v);
            rows.put(key, o);
        }
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (int i = 0; i < grades.length; i++) {
            groups.put(grade(grades[i]), new JsonArray());
        }
        groups.put("0", new JsonArray());
        List<JsonObject> sorted = new ArrayList<>(rows.values());
        sorted.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("val").getAsDouble()));
        for (JsonObject o : sorted) {
            groups.get(grade(o.get("val").getAsDouble())).add(o);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            if (g.getValue().size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("grade", g.getKey());
                o.add("data", g.getValue());
                out.add(o);
            }
        }
        return out;
    }

    /** A station's row for its wettest n hours in the window, or null without rain. */
    private JsonObject run(JsonObject s, long st, long et, int n, String valKey) {
        double[] m = maxRun(series(s, st, et), n);
        if (m == null || m[0] <= 0) {
            return null;
        }
        long end = st + 1 + (long) m[1];
        JsonObject o = row(s, "_id", "name");
        o.addProperty(valKey, m[0]);
        o.addProperty("begin_time", time(end - n));
        o.addProperty("end_time", time(end));
        return o;
    }

    private JsonArray extreme(List<JsonObject> sel, long st, long et, int[] hours, int limit) {
        JsonArray out = new JsonArray();
        for (int n : hours) {
            if (n > et - st) {
                break;
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : sel) {
                JsonObject o = run(s, st, et, n, "val");
                if (o != null) {
                    rows.add(o);
                }
            }
            rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("val").getAsDouble()));
            JsonArray data = new JsonArray();
            for (int i = 0; i < rows.size() && i < limit; i++) {
                data.add(rows.get(i));
            }
            JsonObject g = new JsonObject();
            g.addProperty("extrema_hour", String.valueOf(n));
            g.add("data", data);
            out.add(g);
        }
        return out;
    }

    /** Short-duration warnings: 1 hour past 50 mm, 3 hours past 100 mm. */
    private JsonObject warnings(List<JsonObject> sel, long st, long et) {
        JsonArray data = new JsonArray();
        int[][] rules = {{1, 50}, {3, 100}};
        for (int[] rule : rules) {
            for (JsonObject s : sel) {
                JsonObject o = run(s, st, et, rule[0], "sum_val");
                if (o != null && o.get("sum_val").getAsDouble() >= rule[1]) {
                    o.addProperty("warn_duration", String.valueOf(rule[0]));
                    o.addProperty("warn_info", "最近" + rule[0] + "小时降雨" + o.get("sum_val").getAsDouble() + "毫米");
                    data.add(o);
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    /** The next hour's readings from now, by town, wettest first. */
    private void radar(Req r) throws IOException {
        long now = LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) / 3600;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : select(r)) {
            double v = reading(s, now + 1);
            if (v > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("data_time", time(now));
                o.addProperty("county_name", areaName(str(s, "area_code")));
                o.addProperty("town_name", str(s, "town"));
                o.addProperty("rain_val", v);
                o.addProperty("rain_description", v < 2.5 ? "小雨" : v < 8 ? "中雨" : v < 16 ? "大雨" : "暴雨");
                rows.add(o);
            }
        }
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("rain_val").getAsDouble()));
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        JsonObject out = new JsonObject();
        out.add("data", data);
        r.json(out);
    }

    /**
     * The mean sum of the stations in code (avg), or of each unit of level t within it, the
     * three wettest (avg_max3). t: province, city, county, basin, basin1..basin3.
     */
    private JsonArray areaMeans(Req r, List<JsonObject> sel, long st, long et, boolean whole) {
        String t = r.param("t", "");
        String code = r.param("code", "");
        Map<String, double[]> units = new LinkedHashMap<>();
        for (JsonObject s : sel) {
            String unit;
            if (whole) {
                unit = code;
            } else if (t.startsWith("basin")) {
                // basinN: the level-N basin that holds the station's, if it lies that deep
                int n = 2 * Integer.parseInt(t.substring(5));
                String b = str(s, "basin");
                if (b.replaceAll("(00)+$", "").length() < n) {
                    continue;
                }
                unit = b.substring(0, n) + "000000000000".substring(n);
            } else {
                unit = t.equals("city") ? str(s, "area_code").substring(0, 4) + "00" : str(s, "area_code");
            }
            double[] acc = units.computeIfAbsent(unit, k -> new double[2]);
            acc[0] += sum(series(s, st, et));
            acc[1]++;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, double[]> u : units.entrySet()) {
            String c = u.getKey();
            JsonObject o = new JsonObject();
            o.addProperty("code", c);
            o.addProperty("name", c.isEmpty() ? (t.startsWith("basin") ? "全流域" : "全省")
                    : c.length() == 12 ? basinName(c) : areaName(c));
            o.addProperty("val", round(u.getValue()[0] / u.getValue()[1]));
            rows.add(o);
        }
        return top3(rows);
    }

    /** The three rows of the highest val. */
    private static JsonArray top3(List<JsonObject> rows) {
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("val").getAsDouble()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < rows.size() && i < 3; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private JsonArray top(List<JsonObject> sel, long st, long et) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : sel) {
            JsonObject o = row(s, "station_id", "station_name");
            o.addProperty("name", o.get("area_name").getAsString());
            o.addProperty("val", sum(series(s, st, et)));
            rows.add(o);
        }
        return top3(rows);
    }

    private void detail(Req r, long st, long et) throws IOException {
        JsonObject s = null;
        for (JsonObject x : stations) {
            if (str(x, "_id").equals(r.param("id"))) {
                s = x;
            }
        }
        if (s == null) {
            r.error(404, "no station " + r.param("id"));
            return;
        }
        int n = Math.max(1, Integer.parseInt(r.param("interval", "1")));
        double[] v = series(s, st, et);
        JsonArray data = new JsonArray();
        for (int i = 0; i < v.length; i += n) {
            double t = 0;
            for (int k = i; k < i + n && k < v.length; k++) {
                t += v[k];
            }
            JsonObject o = new JsonObject();
            o.addProperty("time", time(st + Math.min(i + n, v.length)));
            o.addProperty("val", round(t));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("begin_time", time(st));
        o.addProperty("end_time", time(et));
        o.add("data", data);
        JsonArray out = new JsonArray();
        out.add(o);
        r.json(out);
    }

    /** The grade colours up to the wettest station of the area, and where its image is. */
    private void isoline(Req r, long st, long et) throws IOException {
        double max = 0;
        for (JsonObject s : select(r)) {
            max = Math.max(max, sum(series(s, st, et)));
        }
        JsonArray legend = new JsonArray();
        for (int i = grades.length - 1; i >= 0 && grades[i] <= max; i--) {
            JsonObject g = new JsonObject();
            g.addProperty("begin_val", grades[i]);
            g.addProperty("color", colors[i]);
            legend.add(g);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isoline_path", server.base() + "/m/jyfbt/img?" + r.rawQuery);
        data.add("grade_data", legend);
        JsonObject out = new JsonObject();
        out.add("data", data);
        r.json(out);
    }

    /**
     * The window's sums over the area's stations (their box, half a degree round), interpolated
     * by inverse squared distance, 160 pixels a degree, in the grade colours (white below).
     */
    private byte[] image(List<JsonObject> sel, long st, long et) throws IOException {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        double[] sums = new double[sel.size()];
        for (int i = 0; i < sums.length; i++) {
            JsonObject s = sel.get(i);
            sums[i] = sum(series(s, st, et));
            minLat = Math.min(minLat, s.get("latitude").getAsDouble());
            maxLat = Math.max(maxLat, s.get("latitude").getAsDouble());
            minLng = Math.min(minLng, s.get("longitude").getAsDouble());
            maxLng = Math.max(maxLng, s.get("longitude").getAsDouble());
        }
        int w = sums.length == 0 ? 64 : (int) ((maxLng - minLng + 1) * 160);
        int h = sums.length == 0 ? 64 : (int) ((maxLat - minLat + 1) * 160);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double lat = maxLat + 0.5 - y / 160.0, lng = minLng - 0.5 + x / 160.0, num = 0, den = 0;
                for (int i = 0; i < sums.length; i++) {
                    double dy = lat - sel.get(i).get("latitude").getAsDouble();
                    double dx = lng - sel.get(i).get("longitude").getAsDouble();
                    double wt = 1 / (dx * dx + dy * dy + 1e-9);
                    num += wt * sums[i];
                    den += wt;
                }
                int rgb = 0xFFFFFF;
                for (int g = 0; g < grades.length && den > 0; g++) {
                    if (num / den >= grades[g]) {
                        rgb = Integer.parseInt(colors[g].substring(1), 16);
                        break;
                    }
                }
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }
}
