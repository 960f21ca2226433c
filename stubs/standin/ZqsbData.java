/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * Photo reports (zqsb, APPEXT.IMG / APPEXT.REPORT): POST /m/zqsb/img (multipart field "a") stores
 * the file under the upload folder and answers [{relative_path}]; POST /m/zqsb/report (form title,
 * content, area_code) stores the report and answers {id}; GET /m/zqsb/list[?area_code=..] lists
 * the stored files and the reports (of that area).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

public class ZqsbData implements Handler {

    private final File dir;
    private final JsonArray files = new JsonArray();
    private final JsonArray reports = new JsonArray();

    public ZqsbData(StandInServer server) {
        dir = new File(server.store(), "zqsb");
        dir.mkdirs();
    }

    @Override
    public synchronized void handle(Req r) throws IOException {
        if (r.path.equals("/m/zqsb/img") && r.method.equals("POST")) {
            JsonArray answer = new JsonArray();
            for (Req.Part p : r.parts()) {
                if (p.name.equals("a") && p.filename != null) {
                    String name = (files.size() + 1) + "_" + new File(p.filename).getName();
                    Files.write(new File(dir, name).toPath(), p.data);
                    JsonObject f = new JsonObject();
                    f.addProperty("relative_path", "upload/zqsb/" + name);
                    f.addProperty("size", p.data.length);
                    files.add(f);
                    answer.add(f);
                }
            }
            if (answer.size() == 0) {
                r.error(400, "no file in field a");
            } else {
                r.json(answer);
            }
        } else if (r.path.equals("/m/zqsb/report") && r.method.equals("POST")) {
            Map<String, String> form = r.form();
            JsonObject report = new JsonObject();
            report.addProperty("id", reports.size() + 1);
            for (String key : new String[]{"title", "content", "area_code"}) {
                if (form.get(key) == null) {
                    r.error(400, key + " is required");
                    return;
                }
                report.addProperty(key, form.get(key));
            }
            reports.add(report);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", reports.size());
            r.json(answer);
        } else if (r.path.equals("/m/zqsb/list")) {
            String area = r.param("area_code");
            JsonArray list = new JsonArray();
            for (int i = 0; i < reports.size(); i++) {
                JsonObject report = reports.get(i).getAsJsonObject();
                if (area == null || area.equals(report.get("area_code").getAsString())) {
                    list.add(report);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("files", files);
            answer.add("reports", list);
            r.json(answer);
        }
    }
}
