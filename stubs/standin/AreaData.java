/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The data server's area table: /basic/areas?parent_code=..&read_current=..&read_sub=.. answers
 * [{code,name}] from data/areas.json.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class AreaData implements Handler {

    private final JsonArray areas;

    public AreaData(StandInServer server) throws IOException {
        areas = server.json("areas.json").getAsJsonArray();
    }

    /** The area's name, or null if the table does not hold it. */
    public String name(String code) {
        JsonObject a = StandInServer.find(areas, "code", code);
        return a == null ? null : a.get("name").getAsString();
    }

    /** "1" for the province (xx0000), "2" for a city (xxxx00), "3" for a county. */
    public static String level(String code) {
        return code.endsWith("0000") ? "1" : code.endsWith("00") ? "2" : "3";
    }

    @Override
    public void handle(Req r) throws IOException {
        String parent = r.param("parent_code");
        if (parent == null || parent.length() != 6) {
            r.error(400, "parent_code must be a six-digit area code");
            return;
        }
        boolean current = "true".equals(r.param("read_current"));
        boolean sub = "true".equals(r.param("read_sub"));
        // Everything under a province shares its first two digits, under a city its first four.
        String prefix = parent.endsWith("0000") ? parent.substring(0, 2)
                : parent.endsWith("00") ? parent.substring(0, 4) : null;
        JsonArray out = new JsonArray();
        for (JsonElement e : areas) {
            String code = e.getAsJsonObject().get("code").getAsString();
            if (code.equals(parent) ? current : sub && prefix != null && code.startsWith(prefix)) {
                out.add(e);
            }
        }
        r.json(out);
    }
}
