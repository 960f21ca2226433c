/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The documents of data/xgzl.json:
 *   /m/xgzl/list (APPEXT.XGZL of xgzl) -> {data:[folders {directory_id,directory_parent_id,
 *       directory_name}, files {_id,directory_id,file_title,file_type,file_path}]}
 *   /m/xgzl/files/<file_path> (APPEXT.HOST + file_path) -> the file: a PNG for an image type,
 *       else its text
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class XgzlData implements Handler {

    private static final String FILES = "/m/xgzl/files/";
    private final JsonObject data;

    public XgzlData(StandInServer server) throws IOException {
        data = server.json("xgzl.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        JsonArray files = data.getAsJsonArray("files");
        if (r.path.equals("/m/xgzl/list")) {
            JsonArray rows = data.getAsJsonArray("folders").deepCopy();
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject().deepCopy();
                f.remove("text");
                rows.add(f);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", rows);
            r.json(answer);
        } else if (r.path.startsWith(FILES)) {
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("file_path").getAsString().equals(r.path.substring(FILES.length()))) {
                    String type = f.get("file_type").getAsString();
                    if (type.matches("(?i)\\.(png|jpg|jpeg|bmp)")) {
                        r.bytes(200, "image/png", StandInServer.png(r.path));
                    } else {
                        r.bytes(200, type.equals(".pdf") ? "application/pdf" : "text/plain; charset=utf-8",
                                f.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        }
    }
}
