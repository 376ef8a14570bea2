/*
 * Runs a loopback HTTP endpoint that turns a form-encoded game registration into a JSON verdict,
 * using a tab-separated catalogue loaded once in start() and DynamoDB calls made over HTTPS
 * through ddb(). start() must run before any request, since it fills the shared catalogue map; it
 * calls DynamoDbServer.start() on every call, even when this server is already up or the port is
 * taken. Each request, including a non-POST one, raises the shared counter first, and a failed
 * DynamoDB call still gives HTTP 200 with result_code 500 and an empty list.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the app's own server (Define.SERVER_URL, entry 0 of R.array.server_url:
 * http://localhost:18080). It answers POST /gcapi/game/global/allow, the game registration that
 * RegisterGamelistActivity sends through JSONParser (form fields pkg_name, region, country_code),
 * with the envelope BaseParser/GameGlobalAllow read: func, method, result_code, description and
 * data {"list":[{game_seq, game_name, pkg_name, status}]}.
 *
 * It decides from the request, the store catalogue in stubs/localserver/store_apps.txt (the apps
 * it knows as downloaded from the store, with their category) and the DynamoDB stand-in's tables:
 * no package: 100; a package in TB_FORBID_GAMES_GLB: 245 (policy violation); not in the
 * catalogue: 240 (unknown sources); not a game category: 241; otherwise 0, after putting the
 * package into TB_ALLOW_GAMES_GLB through DynamoDbServer (PutItem), so the app's next allow-list
 * load finds it.
 */
public final class AppServer {
    public static final int PORT = 18080;

    private static HttpServer server;
    private static final Map<String, String[]> catalogue = new HashMap<String, String[]>();

    /**
     * System property counting the allow requests received; a property, so every sandbox's copy
     * of this class reads the serving one's count.
     */
    private static final String REQUESTS = "localserver.AppServer.requests";

    private AppServer() {
    }

    /** The allow requests received so far. */
    public static int requests() {
        return Integer.getInteger(REQUESTS, 0);
    }

    /** Starts the server once (and the DynamoDB stand-in it writes to). */
    public static synchronized void start() throws Exception {
        DynamoDbServer.start();
        if (server != null) {
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(new File(DynamoDbServer.DIR, "store_apps.txt")), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                if (!line.startsWith("#") && fields.length == 3) {
                    catalogue.put(fields[0], fields);
                }
            }
        } finally {
            reader.close();
        }

        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            // Another copy of this class in this JVM (another Robolectric sandbox) serves the port.
            System.out.println("AppServer: port " + PORT + " already served");
            return;
        }
        s.setExecutor(DynamoDbServer.daemonThreads("appserver-standin"));
        s.createContext("/gcapi/game/global/allow", new AllowHandler());
        s.start();
        server = s;
    }

    private static final class AllowHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            synchronized (AppServer.class) {
                System.setProperty(REQUESTS, String.valueOf(requests() + 1));
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                ex.close();
                return;
            }
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : DynamoDbServer.readAll(ex.getRequestBody()).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }

            JsonObject reply = new JsonObject();
            reply.addProperty("func", "game");
            reply.addProperty("method", "global/allow");
            JsonArray list = new JsonArray();
            String pkg = form.get("pkg_name");
            String[] app = pkg == null ? null : catalogue.get(pkg);
            try {
                if (pkg == null || pkg.trim().isEmpty()) {
                    result(reply, "100", "pkg_name is missing");
                } else if (ddb("GetItem", keyRequest("TB_FORBID_GAMES_GLB", pkg)).has("Item")) {
                    result(reply, "245", "the package is forbidden by policy");
                } else if (app == null) {
                    result(reply, "240", "the package is not from the store");
                } else if (!app[1].startsWith("GAME")) {
                    result(reply, "241", "the package is not in a games category");
                } else {
                    JsonObject item = new JsonObject();
                    item.add("pkg_name", typed("S", pkg));
                    item.add("game_name", typed("S", app[2]));
                    item.add("reg_date", typed("S", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                    item.add("locale", typed("S", String.valueOf(form.get("country_code"))));
                    item.add("creator", typed("S", "user"));
                    item.add("region", typed("S", String.valueOf(form.get("region"))));
                    item.add("aws_node", typed("N", "1"));
                    JsonObject put = new JsonObject();
                    put.addProperty("TableName", "TB_ALLOW_GAMES_GLB");
                    put.add("Item", item);
                    ddb("PutItem", put);

                    JsonObject scan = new JsonObject();
                    scan.addProperty("TableName", "TB_ALLOW_GAMES_GLB");
                    int seq = ddb("Scan", scan).get("Count").getAsInt();
                    JsonObject game = new JsonObject();
                    game.addProperty("game_seq", seq);
                    game.addProperty("game_name", app[2]);
                    game.addProperty("pkg_name", pkg);
                    game.addProperty("status", "I");
                    list.add(game);
                    result(reply, "0", "registered");
                }
            } catch (IOException e) {
                result(reply, "500", "the game table is unreachable: " + e);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            reply.add("data", data);

            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void result(JsonObject reply, String code, String description) {
        reply.addProperty("result_code", code);
        reply.addProperty("description", description);
    }

    private static JsonObject typed(String type, String value) {
        JsonObject v = new JsonObject();
        v.addProperty(type, value);
        return v;
    }

    private static JsonObject keyRequest(String table, String pkg) {
        JsonObject key = new JsonObject();
        key.add("pkg_name", typed("S", pkg));
        JsonObject request = new JsonObject();
        request.addProperty("TableName", table);
        request.add("Key", key);
        return request;
    }

    /** One DynamoDB JSON 1.0 call to the DynamoDB stand-in. */
    private static JsonObject ddb(String operation, JsonObject request) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://localhost:" + DynamoDbServer.PORT + "/").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-amz-json-1.0");
        conn.setRequestProperty("X-Amz-Target", "DynamoDB_20120810." + operation);
        OutputStream out = conn.getOutputStream();
        out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
        InputStream in = conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream();
        try {
            String body = DynamoDbServer.readAll(in);
            if (conn.getResponseCode() != 200) {
                throw new IOException(operation + ": " + body);
            }
            return JsonParser.parseString(body).getAsJsonObject();
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
