/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The flood news of data/fxkh.json: /m/fxkh/list?type=fangxun|shixian|kanghang&pi=.. (APPEXT
 * FANGXUN, SHIXIAN, KANGHANG of fxkh) -> {data:[{create_time,area_name,title|news_title,content}]},
 * page pi (from 0) of "size" items, newest first, '/' and ':' of the content as $ASCII_2F$ and
 * $ASCII_3A$; {data:[]} past the last page.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FxkhData implements Handler {

    private final JsonObject data;

    public FxkhData(StandInServer server) throws IOException {
        data = server.json("fxkh.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        String type = r.param("type", "");
        if (!r.path.equals("/m/fxkh/list") || !type.matches("fangxun|shixian|kanghang")) {
            r.error(404, "no news of type " + type);
            return;
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(type)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("content", o.get("content").getAsString().replace("/", "$ASCII_2F$").replace(":", "$ASCII_3A$"));
            items.add(o);
        }
        items.sort(Comparator.comparing((JsonObject o) -> o.get("create_time").getAsString()).reversed());
        int size = data.get("size").getAsInt();
        int from = Integer.parseInt(r.param("pi", "0")) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            page.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("data", page);
        r.json(answer);
    }
}
