/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The web pages of data/web.json: /m/web/page?name=..[&areacode=..] (APPURL of web, web$tflj,
 * web$zlts, web_xqzy; OFFLINE_WEB_URL) -> the page, headed with the area's name.
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class WebData implements Handler {

    private final StandInServer server;
    private final JsonObject pages;

    public WebData(StandInServer server) throws IOException {
        this.server = server;
        pages = server.json("web.json").getAsJsonObject();
    }

    @Override
    public void handle(Req r) throws IOException {
        JsonObject page = pages.getAsJsonObject(r.param("name", ""));
        String code = r.param("areacode");
        String area = code == null ? "" : server.module(AreaData.class).name(code);
        if (!r.path.equals("/m/web/page") || page == null || area == null) {
            r.error(404, "no page " + r.rawQuery);
            return;
        }
        String title = page.get("title").getAsString();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + area + title + "</h3><p>" + page.get("body").getAsString().replace("@area@", area) + "</p></body></html>";
        r.bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
