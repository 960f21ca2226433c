/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The contact book of data/txl.json: /m/txl/list (APPEXT.TXL of txl) -> {data:[rows]}, the units
 * (no _id) then the people, each row joined with its unit (unit_name, workunit, unit_address).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TxlData implements Handler {

    private final JsonObject answer = new JsonObject();
    private final Map<String, JsonObject> people = new HashMap<>();

    public TxlData(StandInServer server) throws IOException {
        JsonObject book = server.json("txl.json").getAsJsonObject();
        JsonArray rows = new JsonArray();
        Map<String, JsonObject> units = new HashMap<>();
        for (JsonElement e : book.getAsJsonArray("units")) {
            JsonObject u = e.getAsJsonObject();
            units.put(u.get("unit_id").getAsString(), u);
            rows.add(u);
        }
        for (JsonElement e : book.getAsJsonArray("people")) {
            JsonObject p = e.getAsJsonObject();
            people.put(p.get("_id").getAsString(), p);
            rows.add(p);
        }
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            JsonObject u = units.get(row.get("unit_id").getAsString());
            row.add("unit_name", u.get("unit_name"));
            row.add("workunit", u.get("unit_name"));
            row.add("unit_address", u.get("unit_address"));
        }
        answer.add("data", rows);
    }

    /** The person with this _id, or null. */
    public JsonObject person(String id) {
        return id == null ? null : people.get(id);
    }

    @Override
    public void handle(Req r) throws IOException {
        if (r.path.equals("/m/txl/list")) {
            r.json(answer);
        }
    }
}
