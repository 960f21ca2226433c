/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * The sign-in server and the applications it hands out:
 *   /SCOAuth/PhoneAuthorize.ashx?uid=..&pwd=..&drvType=Android&appType=..
 *       -> {"STATU":"success","RESULT":[application...]} or STATU LOGIN_ERROR / error
 *   /m/login/user?user_name=..&password=<md5>&type=1|2|3&baidu_user_id=..&baidu_channel_id=..
 *       (the APPEXT.LOGIN template: 1 login, 2 logout, 3 channel-id upload)
 *       -> {user_id,user_name,real_name,area_code,pops:[{menu_uri}],log} or {log} when refused
 *   /m/login/bindings -> the push bindings that type 3 stored and type 2 removed
 * Accounts come from data/accounts.json, applications from data/applications.json, their APPS
 * from data/apps.json; APPSHOW changes made through setAppShow live in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginData implements Handler {

    private final StandInServer server;
    private final JsonObject accounts;
    private final JsonObject applications;
    private final JsonArray apps;
    private final Map<String, Boolean> shown = new ConcurrentHashMap<>();
    private final List<JsonObject> bindings = new ArrayList<>();

    public LoginData(StandInServer server) throws IOException {
        this.server = server;
        accounts = server.json("accounts.json").getAsJsonObject();
        applications = server.json("applications.json").getAsJsonObject();
        apps = server.json("apps.json").getAsJsonArray();
    }

    /** Shows or hides a module (APPSHOW) in every application handed out from now on. */
    public void setAppShow(String appCode, boolean show) {
        shown.put(appCode, show);
    }

    @Override
    public void handle(Req r) throws IOException {
        if (r.path.equals("/SCOAuth/PhoneAuthorize.ashx")) {
            signIn(r);
        } else if (r.path.equals("/m/login/user")) {
            user(r);
        } else if (r.path.equals("/m/login/bindings")) {
            synchronized (bindings) {
                r.json(StandInServer.GSON.toJsonTree(bindings));
            }
        }
    }

    private void signIn(Req r) throws IOException {
        JsonObject answer = new JsonObject();
        if (!accounts.get("appType").getAsString().equals(r.param("appType"))) {
            answer.addProperty("STATU", "error");
            answer.addProperty("RESULT", "unknown appType " + r.param("appType"));
            r.json(answer);
            return;
        }
        for (JsonElement e : accounts.getAsJsonArray("signin")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("uid").getAsString().equals(r.param("uid"))
                    && a.get("pwd").getAsString().equals(r.param("pwd"))) {
                JsonArray result = new JsonArray();
                for (JsonElement key : a.getAsJsonArray("apps")) {
                    result.add(application(key.getAsString()));
                }
                answer.addProperty("STATU", "success");
                answer.add("RESULT", result);
                r.json(answer);
                return;
            }
        }
        answer.addProperty("STATU", "LOGIN_ERROR");
        answer.addProperty("RESULT", "用户名或密码错误");
        r.json(answer);
    }

    /** One application: its APPEXT with the area filled in, and every module of apps.json. */
    private JsonObject application(String key) {
        JsonObject def = applications.getAsJsonObject(key);
        String area = def.get("area").getAsString();
        String areaName = server.module(AreaData.class).name(area);
        JsonObject areaObj = new JsonObject();
        areaObj.addProperty("area_code", area);
        areaObj.addProperty("area_name", areaName);
        areaObj.addProperty("area_level", AreaData.level(area));
        JsonObject ext = def.getAsJsonObject("APPEXT").deepCopy();
        ext.add("AREA", areaObj);
        ext.addProperty("DEFAULT_AREA_NAME", areaName);
        ext.addProperty("DEFAULTCODE", area);

        JsonElement show = def.get("show");
        JsonArray list = new JsonArray();
        for (JsonElement e : apps) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            String code = m.get("APPCODE").getAsString();
            if (m.get("APPEXT").isJsonPrimitive()) {
                // "APPEXT":"sqfw" shares that module's APPEXT
                m.add("APPEXT", find(m.get("APPEXT").getAsString()).get("APPEXT").deepCopy());
            }
            Boolean s = shown.get(code);
            m.addProperty("APPSHOW", s != null ? s : show.isJsonPrimitive() || show.getAsJsonArray()
                    .contains(m.get("APPCODE")));
            if (!m.has("ICONBYANDROID")) {
                m.addProperty("ICONBYANDROID", server.base() + "/img/icon-" + code.replace('$', '-') + ".png");
            }
            list.add(m);
        }
        JsonObject app = new JsonObject();
        app.addProperty("APPLICATION", def.get("APPLICATION").getAsString());
        app.addProperty("APPLICATIONTAG", def.get("APPLICATIONTAG").getAsString());
        app.addProperty("APPLICATIONURL", server.base() + "/img/logo-" + key + ".png");
        app.add("APPEXT", ext);
        app.add("APPS", list);
        return app;
    }

    private JsonObject find(String appCode) {
        JsonObject app = StandInServer.find(apps, "APPCODE", appCode);
        if (app == null) {
            throw new IllegalStateException("apps.json has no " + appCode);
        }
        return app;
    }

    private void user(Req r) throws IOException {
        String name = r.param("user_name", "");
        String pass = r.param("password", "");
        JsonObject answer = new JsonObject();
        JsonObject user = null;
        for (JsonElement e : accounts.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("user_name").getAsString().equals(name)
                    && md5(u.get("password").getAsString()).equalsIgnoreCase(pass)) {
                user = u;
                break;
            }
        }
        String type = r.param("type", "");
        if (user == null || !type.matches("[123]")) {
            answer.addProperty("log", user == null ? "用户名或密码错误" : "未知的操作类型 " + type);
            r.json(answer);
            return;
        }
        for (String k : new String[]{"user_id", "user_name", "real_name", "area_code"}) {
            answer.add(k, user.get(k));
        }
        JsonArray pops = new JsonArray();
        JsonElement granted = user.get("pops");
        for (JsonElement e : apps) {
            JsonElement code = e.getAsJsonObject().get("APPCODE");
            if (granted.isJsonPrimitive() || granted.getAsJsonArray().contains(code)) {
                JsonObject p = new JsonObject();
                p.add("menu_uri", code);
                pops.add(p);
            }
        }
        answer.add("pops", pops);
        synchronized (bindings) {
            if (!type.equals("1")) {
                bindings.removeIf(b -> b.get("user_name").getAsString().equals(name));
            }
            if (type.equals("3")) {
                JsonObject b = new JsonObject();
                b.addProperty("user_name", name);
                b.addProperty("device_type", r.param("device_type", ""));
                b.addProperty("baidu_user_id", r.param("baidu_user_id", ""));
                b.addProperty("baidu_channel_id", r.param("baidu_channel_id", ""));
                bindings.add(b);
            }
        }
        answer.addProperty("log", type.equals("1") ? "登录成功" : type.equals("2") ? "注销成功" : "绑定成功");
        r.json(answer);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
