/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The pushed messages of data/sfwcx.json:
 *   /m/sfwcx/list?orderby=send_time|desc&sys_user_id=..&send_time=[st,et)&top=20&baidu_user_id=..
 *       (APPURL of sfwcx) -> {data:[{_id,title,send_time,time,url,msg_content}]}: the messages
 *       sent to that user or pushed to that device, in the window, ordered, the first top
 *   /m/sfwcx/detail?id=.. (APPEXT.DETAIL) -> {data:[message]}, {data:[]} for an unknown id
 *   /m/sfwcx/page?id=.. -> the message as a web page (a message's url)
 * Times are yyyy-MM-ddTHH:mm:ss; "[" and "]" include their end, "(" and ")" leave it out.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SfwcxData implements Handler {

    private final JsonObject data;
    private final List<JsonObject> messages = new ArrayList<>();

    public SfwcxData(StandInServer server) throws IOException {
        data = server.json("sfwcx.json").getAsJsonObject();
        LocalDateTime t = LocalDateTime.parse(data.get("from").getAsString());
        JsonArray titles = data.getAsJsonArray("titles");
        for (int i = 1; i <= data.get("count").getAsInt(); i++, t = t.plusHours(data.get("hours").getAsInt())) {
            JsonObject m = new JsonObject();
            String title = titles.get((i - 1) % titles.size()).getAsString() + "第" + i + "期";
            m.addProperty("_id", "m" + i);
            m.addProperty("title", title);
            m.addProperty("send_time", t + ":00");
            m.addProperty("msg_content", title + "：请各地按要求落实。");
            m.addProperty("url", i % data.get("linkEvery").getAsInt() == 0
                    ? server.base() + "/m/sfwcx/page?id=m" + i : "");
            messages.add(m);
        }
        for (JsonElement e : data.getAsJsonArray("device")) {
            messages.add(e.getAsJsonObject());
        }
        for (JsonObject m : messages) {
            String s = m.get("send_time").getAsString();
            m.addProperty("time", s.substring(5, 7) + "月" + s.substring(8, 10) + "日");
        }
    }

    private JsonObject find(String id) {
        return StandInServer.find(messages, "_id", id);
    }

    @Override
    public void handle(Req r) throws IOException {
        JsonObject answer = new JsonObject();
        JsonArray out = new JsonArray();
        answer.add("data", out);
        JsonObject m = find(r.param("id", ""));
        if (r.path.equals("/m/sfwcx/list")) {
            String range = r.param("send_time", "");
            String[] order = r.param("orderby", "send_time|desc").split("\\|");
            if (!range.matches("[\\[(].*,.*[\\])]")) {
                r.error(400, "send_time must be [st,et)");
                return;
            }
            String[] se = range.substring(1, range.length() - 1).split(",");
            boolean user = data.getAsJsonArray("users").contains(new JsonPrimitive(r.param("sys_user_id", "")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : messages) {
                String t = o.get("send_time").getAsString();
                int a = t.compareTo(se[0]), b = t.compareTo(se[1]);
                boolean mine = o.has("baidu_user_id")
                        ? o.get("baidu_user_id").getAsString().equals(r.param("baidu_user_id")) : user;
                if (mine && (a > 0 || a == 0 && range.startsWith("[")) && (b < 0 || b == 0 && range.endsWith("]"))) {
                    list.add(o);
                }
            }
            Comparator<JsonObject> c = Comparator.comparing(o -> o.get(order[0]).getAsString());
            list.sort(order.length > 1 && order[1].equals("desc") ? c.reversed() : c);
            list.subList(0, Math.min(Integer.parseInt(r.param("top", "20")), list.size())).forEach(out::add);
            r.json(answer);
        } else if (r.path.equals("/m/sfwcx/detail")) {
            if (m != null) {
                out.add(m);
            }
            r.json(answer);
        } else if (r.path.equals("/m/sfwcx/page") && m != null) {
            r.bytes(200, "text/html; charset=utf-8", ("<html><body><h3>" + m.get("title").getAsString() + "</h3><p>"
                    + m.get("msg_content").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }
}
