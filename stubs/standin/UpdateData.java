/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The update check (APPEXT.UPDATE of the xtgl module) and its download:
 *   /m/xtgl/update -> {"STATU":"success","RESULT":{VERSIONCODE,VERSIONNAME,UPDATEURL,MSG}}
 *   /m/xtgl/download/<VERSIONCODE>/<FILE> -> the package of that version
 * The version starts from data/update.json; setVersion changes it in memory.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class UpdateData implements Handler {

    private final StandInServer server;
    private final JsonObject data;

    public UpdateData(StandInServer server) throws IOException {
        this.server = server;
        data = server.json("update.json").getAsJsonObject();
    }

    /** The version that the check answers from now on. */
    public synchronized void setVersion(int code, String name) {
        data.addProperty("VERSIONCODE", code);
        data.addProperty("VERSIONNAME", name);
    }

    @Override
    public synchronized void handle(Req r) throws IOException {
        String file = "/m/xtgl/download/" + data.get("VERSIONCODE").getAsInt() + "/" + data.get("FILE").getAsString();
        if (r.path.equals("/m/xtgl/update")) {
            JsonObject result = new JsonObject();
            result.add("VERSIONCODE", data.get("VERSIONCODE"));
            result.add("VERSIONNAME", data.get("VERSIONNAME"));
            result.addProperty("UPDATEURL", server.base() + file);
            result.add("MSG", data.get("MSG"));
            JsonObject answer = new JsonObject();
            answer.addProperty("STATU", "success");
            answer.add("RESULT", result);
            r.json(answer);
        } else if (r.path.equals(file)) {
            String body = "stand-in update package " + data.get("VERSIONNAME").getAsString()
                    + " (" + data.get("VERSIONCODE").getAsInt() + ")\n";
            r.bytes(200, "application/vnd.android.package-archive", body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
