/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The weather forecast (APPEXT of the tqyb module):
 *   /m/tqyb/cities -> {data:[{areacode, stnm}]} (the area table of areas.json)
 *   /m/tqyb/temp?areacode=a,b,.. -> [{_id, name, forecast_time, publish_time, time_interval,
 *       temperature, weather_situation, wind_dir, wind_power}], per known city in the order asked,
 *       per day from today a day (白天) and a night (夜间) record, generated from data/tqyb.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;

public class TqybData implements Handler {

    private final JsonArray areas;
    private final JsonObject data;

    public TqybData(StandInServer server) throws IOException {
        areas = server.json("areas.json").getAsJsonArray();
        data = server.json("tqyb.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        if (r.path.equals("/m/tqyb/cities")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : areas) {
                JsonObject city = new JsonObject();
                city.add("areacode", e.getAsJsonObject().get("code"));
                city.add("stnm", e.getAsJsonObject().get("name"));
                list.add(city);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", list);
            r.json(answer);
        } else if (r.path.equals("/m/tqyb/temp")) {
            String codes = r.param("areacode", "");
            if (codes.isEmpty()) {
                r.error(400, "areacode is required");
                return;
            }
            JsonArray out = new JsonArray();
            LocalDate today = LocalDate.now();
            for (String code : codes.split(",")) {
                for (int i = 0; i < areas.size(); i++) {
                    JsonObject area = areas.get(i).getAsJsonObject();
                    if (area.get("code").getAsString().equals(code)) {
                        for (int d = 0; d < data.get("days").getAsInt(); d++) {
                            forecast(out, area, i, today, today.plusDays(d));
                        }
                    }
                }
            }
            r.json(out);
        }
    }

    /** The day and the night record of one city for one date. */
    private void forecast(JsonArray out, JsonObject area, int place, LocalDate today, LocalDate date) {
        String code = area.get("code").getAsString();
        int n = (int) date.toEpochDay() + place;
        JsonElement high = data.getAsJsonObject("high").get(code.substring(0, 4));
        int day = (high == null ? 29 : high.getAsInt()) + n % 4 - 1;
        for (int half = 0; half < 2; half++) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", code);
            o.add("name", area.get("name"));
            o.addProperty("forecast_time", date + "T00:00:00");
            o.addProperty("publish_time", today + "T06:00:00");
            o.addProperty("time_interval", half == 0 ? "白天" : "夜间");
            o.addProperty("temperature", half == 0 ? day : day - 6 - n % 3);
            o.add("weather_situation", pick("weather", half == 0 ? n : n * 3 + 1));
            o.add("wind_dir", pick("wind_dir", n + half));
            o.add("wind_power", pick("wind_power", n));
            out.add(o);
        }
    }

    private JsonElement pick(String list, int n) {
        JsonArray a = data.getAsJsonArray(list);
        return a.get(Math.floorMod(n, a.size()));
    }
}
