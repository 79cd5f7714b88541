/*
 * Stand-in for the game box's server (not rebuilt here): a small HTTP server on loopback that
 * answers every call the app's NetWork makes, and the sign-in, from a data file of games, slides,
 * users and the app's latest version (stubs/server/data.json). It serves each game's APK, made at
 * start by Debian's aapt from the game's package name and name, and one placeholder picture.
 *
 *   java -cp target/classes:<gson> stubserver.GameBoxServer [port] [folder with data.json]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameBoxServer {
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private final JsonObject data;
    private final File picture;
    private File apkDir;
    private HttpServer server;

    /**
     * data is read at every request, so a change to it shows in the next answer
     */
    public GameBoxServer(JsonObject data, File picture) {
        this.data = data;
        this.picture = picture;
    }

    public static JsonObject load(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Binds to loopback on port (0 picks one) and returns the base URL, ending in "/".
     */
    public String start(int port) throws IOException, InterruptedException {
        apkDir = Files.createTempDirectory("gamebox-apks").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        switch (path) {
            case "/app/update":
                json(exchange, update());
                return;
            case "/game/hot":
            case "/game/new":
                json(exchange, page(path.substring(6), q.get("page")));
                return;
            case "/game/recommend":
                json(exchange, recommend());
                return;
            case "/slide":
                json(exchange, slides());
                return;
            case "/game/detail":
                json(exchange, detail(q.get("gid")));
                return;
            case "/game/download":
                json(exchange, download(q.get("gid")));
                return;
            case "/user/login":
                json(exchange, login(q.get("account"), q.get("password")));
                return;
        }
        if (path.startsWith("/pic/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
        } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
            File apk = apk(path.substring(5, path.length() - 4));
            if (apk == null) {
                send(exchange, 404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            }
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject update() {
        JsonObject app = data.getAsJsonObject("app");
        if (app == null) {
            return answer("0", "没有版本信息");
        }
        JsonObject c = new JsonObject();
        c.addProperty("version", app.get("version").getAsString());
        c.addProperty("download_url", baseUrl() + "apk/app.apk");
        JsonObject answer = answer("1", "最新版本 " + app.get("version").getAsString());
        answer.add("c", c);
        return answer;
    }

    /**
     * One page (from 1) of the games flagged kind ("hot" or "new"), page_size a page.
     */
    private JsonObject page(String kind, String pageParam) {
        JsonArray all = new JsonArray();
        for (JsonElement game : data.getAsJsonArray("games")) {
            JsonObject g = game.getAsJsonObject();
            if (g.has(kind) && g.get(kind).getAsBoolean()) {
                all.add(g);
            }
        }
        int size = data.get("page_size").getAsInt();
        int totalPage = Math.max(1, (all.size() + size - 1) / size);
        int page = Math.min(Math.max(1, parseInt(pageParam)), totalPage);
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            JsonObject g = all.get(i).getAsJsonObject();
            JsonObject item = brief(g);
            item.addProperty("lastid", i + 1 < all.size() ? all.get(i + 1).getAsJsonObject().get("id").getAsString() : "0");
            lists.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("now_page", page);
        result.addProperty("total_page", totalPage);
        result.add("lists", lists);
        return result;
    }

    private JsonArray recommend() {
        JsonArray list = new JsonArray();
        for (JsonElement game : data.getAsJsonArray("games")) {
            JsonObject g = game.getAsJsonObject();
            if (g.has("recommend") && g.get("recommend").getAsBoolean()) {
                list.add(brief(g));
            }
        }
        return list;
    }

    private JsonArray slides() {
        JsonArray list = new JsonArray();
        int n = 0;
        for (JsonElement slide : data.getAsJsonArray("slides")) {
            JsonObject s = new JsonObject();
            s.addProperty("slide_pic", baseUrl() + "pic/slide" + (++n) + ".png");
            s.add("gid", slide.getAsJsonObject().get("gid"));
            list.add(s);
        }
        return list;
    }

    private JsonObject detail(String gid) {
        JsonObject g = game(gid);
        if (g == null) {
            return answer("-1", "游戏不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", g.get("id").getAsString());
        c.addProperty("gamename", g.get("gamename").getAsString());
        c.addProperty("pic1", picture(g));
        c.addProperty("apkname", g.get("apkname").getAsString());
        JsonObject answer = answer("1", "");
        answer.add("c", c);
        return answer;
    }

    private JsonObject download(String gid) {
        JsonObject g = game(gid);
        if (g == null) {
            return answer("-1", "游戏不存在");
        }
        if (g.has("refused")) {
            return answer("-1", g.get("refused").getAsString());
        }
        JsonObject answer = answer("1", "获取成功");
        answer.addProperty("c", baseUrl() + "apk/" + g.get("id").getAsString() + ".apk");
        return answer;
    }

    private JsonObject login(String account, String password) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("account").getAsString().equals(account) && u.get("password").getAsString().equals(password)) {
                JsonObject answer = answer("1", "登录成功");
                answer.addProperty("id", u.get("id").getAsString());
                return answer;
            }
        }
        return answer("-1", "账号或密码错误");
    }

    /**
     * The APK of game id ("app" for the app itself), made by aapt the first time it is asked for.
     */
    private synchronized File apk(String id) throws IOException, InterruptedException {
        String packageName, label, version;
        if (id.equals("app")) {
            packageName = "com.milevex.gamebox";
            label = "游戏盒子";
            version = data.getAsJsonObject("app").get("version").getAsString();
        } else {
            JsonObject g = game(id);
            if (g == null) {
                return null;
            }
            packageName = g.get("apkname").getAsString();
            label = g.get("gamename").getAsString();
            version = "1";
        }
        File apk = new File(apkDir, packageName + "-" + version + ".apk");
        if (!apk.exists()) {
            File manifest = new File(new File(apkDir, packageName), "AndroidManifest.xml");
            manifest.getParentFile().mkdirs();
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + packageName + "\" android:versionCode=\"" + version + "\" android:versionName=\"" + version + "\">"
                    + "<application android:label=\"" + label + "\"/></manifest>").getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK_RES,
                    "-F", apk.getPath()).redirectErrorStream(true).start();
            String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed: " + output);
            }
        }
        return apk;
    }

    private JsonObject game(String id) {
        for (JsonElement game : data.getAsJsonArray("games")) {
            if (game.getAsJsonObject().get("id").getAsString().equals(id)) {
                return game.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject brief(JsonObject g) {
        JsonObject item = new JsonObject();
        item.addProperty("id", g.get("id").getAsString());
        item.addProperty("gamename", g.get("gamename").getAsString());
        item.addProperty("pic", picture(g));
        return item;
    }

    private String picture(JsonObject g) {
        return baseUrl() + "pic/game" + g.get("id").getAsString() + ".png";
    }

    private static JsonObject answer(String a, String b) {
        JsonObject answer = new JsonObject();
        answer.addProperty("a", a);
        answer.addProperty("b", b);
        return answer;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 1 ? args[1] : "stubs/server");
        GameBoxServer server = new GameBoxServer(load(new File(dir, "data.json")), new File(dir, "picture.png"));
        System.out.println("game box server stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}
