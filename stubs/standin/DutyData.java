/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The data server's /basic/common-data, by key:
 *   key=select_comapi_duty_person_list&time=[yyyy-MM-dd,yyyy-MM-dd]&orderby=time
 *       -> {keys:[], schema:{..}, data:[{_id,time,leader_id,leader_name,driver_id,driver_name,
 *          day_duty_first_id,day_duty_first,...}]}: one row a day of the window in time order, each
 *          slot from the rota of data/zbxx.json, the names from the contact book (TxlData)
 *   key=select_comapi_backstage_contact_list&_id=.. -> {data:[{name,mobile,phone,unit_name,duty,
 *          unit_address,remark}]}, empty when the contact book has no such _id
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DutyData implements Handler {

    private static final Pattern WINDOW = Pattern.compile("\\[(\\d{4}-\\d\\d-\\d\\d),(\\d{4}-\\d\\d-\\d\\d)]");

    private final StandInServer server;
    private final JsonObject rota;

    public DutyData(StandInServer server) throws IOException {
        this.server = server;
        rota = server.json("zbxx.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        TxlData book = server.module(TxlData.class);
        String key = r.param("key", "");
        JsonObject o = new JsonObject();
        JsonArray data = new JsonArray();
        if (key.equals("select_comapi_duty_person_list")) {
            Matcher m = WINDOW.matcher(r.param("time", ""));
            if (!m.matches()) {
                r.error(400, "time must be [yyyy-MM-dd,yyyy-MM-dd]");
                return;
            }
            long start = LocalDate.parse(rota.get("start").getAsString()).toEpochDay();
            for (LocalDate d = LocalDate.parse(m.group(1)); !d.isAfter(LocalDate.parse(m.group(2))); d = d.plusDays(1)) {
                JsonObject row = new JsonObject();
                row.addProperty("_id", d.toEpochDay());
                row.addProperty("time", d + "T00:00:00");
                for (Map.Entry<String, JsonElement> slot : rota.getAsJsonObject("rota").entrySet()) {
                    JsonArray ids = slot.getValue().getAsJsonArray();
                    JsonElement id = ids.get((int) Math.floorMod(d.toEpochDay() - start, (long) ids.size()));
                    JsonObject p = id.isJsonNull() ? null : book.person(id.getAsString());
                    // leader_id -> leader_name, day_duty_first_id -> day_duty_first
                    String name = slot.getKey().replaceAll("^(leader|driver)_id$", "$1_name").replace("_id", "");
                    row.add(slot.getKey(), id);
                    row.add(name, p == null ? null : p.get("name"));
                }
                data.add(row);
            }
            o.add("keys", new JsonArray());
            o.add("schema", rota.get("schema"));
        } else if (key.equals("select_comapi_backstage_contact_list")) {
            JsonObject p = book.person(r.param("_id"));
            if (p != null) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"name", "phone", "unit_name", "duty", "unit_address", "remark"}) {
                    c.add(k, p.get(k));
                }
                c.add("mobile", p.get("mobileid"));
                data.add(c);
            }
        } else {
            r.error(400, "unknown key " + key);
            return;
        }
        o.add("data", data);
        r.json(o);
    }
}
