/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The side panel's basin table, shared by the station modules (rainfall, water):
 *   /m/side/basins -> [{code,name,remark,current_level}] from data/basins.json
 * A basin code has 12 digits, two a level (level 1 "01" + ten zeros); area codes have six. The
 * side panel's areas are the /basic/areas table (AreaData).
 */
package standin;

import com.google.gson.JsonArray;

import java.io.IOException;

public class SideData implements Handler {

    private final JsonArray basins;

    public SideData(StandInServer server) throws IOException {
        basins = server.json("basins.json").getAsJsonArray();
    }

    public JsonArray basins() {
        return basins;
    }

    /**
     * Whether an area or basin code lies within another (the same or a parent): "350121" within
     * "350100" and "350000", "010301000000" within "010300000000". An empty filter holds all.
     */
    public static boolean within(String code, String filter) {
        String f = filter == null ? "" : filter;
        while (f.endsWith("00")) {
            f = f.substring(0, f.length() - 2);
        }
        return code != null && code.startsWith(f);
    }

    @Override
    public void handle(Req r) throws IOException {
        if (r.path.equals("/m/side/basins")) {
            r.json(basins);
        }
    }
}
