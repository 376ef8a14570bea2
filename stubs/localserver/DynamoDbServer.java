package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for Amazon DynamoDB, the service DDBManager reaches through the AWS mapper. An HTTPS
 * server on localhost:18443 speaking the DynamoDB JSON 1.0 protocol (X-Amz-Target
 * DynamoDB_20120810.*): GetItem, BatchGetItem, Query with EQ key conditions and Scan, which the
 * app sends, and PutItem, which the app-server stand-in (AppServer) sends when it registers a
 * game. Tables are read from stubs/localserver/tables.json (per table: its key attribute names
 * and its items in DynamoDB's typed JSON) and kept in memory; every answer is computed from them.
 *
 * start() also points this JVM at the server: the AWS SDK's regions override file
 * (regions.xml, dynamodb of every region the app may pick is localhost:18443) and the trust
 * store (localhost.p12, the self-signed localhost certificate the server presents).
 */
public final class DynamoDbServer {
    public static final int PORT = 18443;
    static final String DIR = "stubs/localserver";
    static final char[] KEYSTORE_PASSWORD = "localhost".toCharArray();

    private static final String ERROR_PREFIX = "com.amazonaws.dynamodb.v20120810#";

    private static HttpsServer server;
    private static final Map<String, Table> tables = new HashMap<String, Table>();

    private DynamoDbServer() {
    }

    /** Starts the server once and sets this JVM's settings that lead the app to it. */
    public static synchronized void start() throws Exception {
        File keystore = new File(DIR, "localhost.p12").getAbsoluteFile();
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", new File(DIR, "regions.xml").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM's default HTTPS factory may have been made before the properties were set.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        if (server != null) {
            return;
        }
        loadTables(new File(DIR, "tables.json"));

        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, KEYSTORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            // Another copy of this class in this JVM (another Robolectric sandbox) serves the port.
            System.out.println("DynamoDbServer: port " + PORT + " already served");
            return;
        }
        s.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        s.setExecutor(daemonThreads("ddb-standin"));
        s.createContext("/", new Handler());
        s.start();
        server = s;
    }

    private static void loadTables(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (e.getKey().startsWith("_")) {
                    continue;
                }
                JsonObject t = e.getValue().getAsJsonObject();
                Table table = new Table();
                for (JsonElement k : t.getAsJsonArray("key")) {
                    table.key.add(k.getAsString());
                }
                for (JsonElement item : t.getAsJsonArray("items")) {
                    table.items.add(item.getAsJsonObject());
                }
                tables.put(e.getKey(), table);
            }
        } finally {
            reader.close();
        }
    }

    static final class Table {
        final List<String> key = new ArrayList<String>();
        final List<JsonObject> items = new ArrayList<JsonObject>();
    }

    static final class DdbError extends Exception {
        final String type;

        DdbError(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private static final class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 200;
            JsonObject answer;
            try {
                String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
                if (!"POST".equals(ex.getRequestMethod()) || target == null || !target.startsWith("DynamoDB_20120810.")) {
                    throw new DdbError("UnknownOperationException", "Expected a POST with X-Amz-Target DynamoDB_20120810.*");
                }
                JsonObject request = JsonParser.parseString(readAll(ex.getRequestBody())).getAsJsonObject();
                answer = answer(target.substring("DynamoDB_20120810.".length()), request);
            } catch (DdbError e) {
                status = 400;
                answer = new JsonObject();
                answer.addProperty("__type", ERROR_PREFIX + e.type);
                answer.addProperty("message", e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                answer = new JsonObject();
                answer.addProperty("__type", ERROR_PREFIX + "ValidationException");
                answer.addProperty("message", String.valueOf(e));
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.0");
            // Real DynamoDB also sends an x-amz-crc32 header that holds a CRC32 of the body; no
            // such header is sent here.
            ex.getResponseHeaders().set("x-amzn-RequestId", Long.toHexString(System.nanoTime()));
            ex.sendResponseHeaders(status, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Daemon threads of the given name, so a stand-in never keeps the JVM running. */
    static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static synchronized JsonObject answer(String operation, JsonObject request) throws DdbError {
        JsonObject answer = new JsonObject();
        if ("GetItem".equals(operation)) {
            // ProjectionExpression, AttributesToGet and ConsistentRead are ignored here and the
            // whole item is returned, whereas DynamoDB returns only the attributes a projection
            // asks for.
            JsonObject item = find(table(request), request.getAsJsonObject("Key"));
            if (item != null) {
                answer.add("Item", item.deepCopy());
            }
        } else if ("BatchGetItem".equals(operation)) {
            JsonObject responses = new JsonObject();
            for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("RequestItems").entrySet()) {
                Table table = table(e.getKey());
                JsonArray found = new JsonArray();
                for (JsonElement key : e.getValue().getAsJsonObject().getAsJsonArray("Keys")) {
                    JsonObject item = find(table, key.getAsJsonObject());
                    if (item != null) {
                        found.add(item.deepCopy());
                    }
                }
                responses.add(e.getKey(), found);
            }
            answer.add("Responses", responses);
            // UnprocessedKeys is always empty and the number of keys is not checked, whereas
            // DynamoDB refuses more than 100 keys in one BatchGetItem and may leave keys
            // unprocessed once its 16 MB response limit is reached.
            answer.add("UnprocessedKeys", new JsonObject());
        } else if ("Query".equals(operation)) {
            Table table = table(request);
            JsonObject conditions = request.getAsJsonObject("KeyConditions");
            if (conditions == null || !conditions.has(table.key.get(0))) {
                throw new DdbError("ValidationException", "Query needs an EQ condition on the hash key " + table.key.get(0));
            }
            // Every attribute named in KeyConditions is matched here, whereas DynamoDB accepts
            // conditions only on the table's key attributes and rejects any others.
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject item : table.items) {
                if (matchesConditions(item, conditions)) {
                    found.add(item);
                }
            }
            if (table.key.size() > 1) {
                final String range = table.key.get(1);
                Collections.sort(found, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return compareValues(a.getAsJsonObject(range), b.getAsJsonObject(range));
                    }
                });
                if (request.has("ScanIndexForward") && !request.get("ScanIndexForward").getAsBoolean()) {
                    Collections.reverse(found);
                }
            }
            // Every match comes back in one reply: Limit, ExclusiveStartKey and the 1 MB page size
            // are ignored, so no LastEvaluatedKey is ever set, unlike DynamoDB.
            addItems(answer, found);
        } else if ("Scan".equals(operation)) {
            if (request.has("ScanFilter") || request.has("FilterExpression")) {
                throw new DdbError("ValidationException", "Scan filters are not served here");
            }
            // Scan also returns every item in a single page, in the order they were loaded or put,
            // whereas DynamoDB pages its results at 1 MB and gives no documented order.
            addItems(answer, table(request).items);
        } else if ("PutItem".equals(operation)) {
            Table table = table(request);
            JsonObject item = request.getAsJsonObject("Item");
            JsonObject key = new JsonObject();
            for (String name : table.key) {
                if (!item.has(name)) {
                    throw new DdbError("ValidationException", "Missing the key " + name + " in the item");
                }
                key.add(name, item.get(name));
            }
            JsonObject old = find(table, key);
            if (old != null) {
                table.items.remove(old);
            }
            // ConditionExpression, Expected and ReturnValues are ignored, so a put always
            // overwrites and always answers with an empty object, whereas DynamoDB honours them
            // and can fail with ConditionalCheckFailedException.
            table.items.add(item.deepCopy());
        } else {
            throw new DdbError("UnknownOperationException", "Operation " + operation + " is not served here");
        }
        return answer;
    }

    private static void addItems(JsonObject answer, List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item.deepCopy());
        }
        answer.add("Items", array);
        answer.addProperty("Count", items.size());
        answer.addProperty("ScannedCount", items.size());
    }

    private static Table table(JsonObject request) throws DdbError {
        JsonElement name = request.get("TableName");
        return table(name == null ? null : name.getAsString());
    }

    private static Table table(String name) throws DdbError {
        Table table = name == null ? null : tables.get(name);
        if (table == null) {
            throw new DdbError("ResourceNotFoundException", "Requested resource not found: Table: " + name + " not found");
        }
        return table;
    }

    /** The item whose key attributes equal the given key, which must name exactly the table's key. */
    private static JsonObject find(Table table, JsonObject key) throws DdbError {
        if (key == null || !key.keySet().equals(new HashSet<String>(table.key))) {
            throw new DdbError("ValidationException", "The provided key element does not match the schema");
        }
        for (JsonObject item : table.items) {
            boolean same = true;
            for (Map.Entry<String, JsonElement> k : key.entrySet()) {
                same &= compareValues(item.getAsJsonObject(k.getKey()), k.getValue().getAsJsonObject()) == 0;
            }
            if (same) {
                return item;
            }
        }
        return null;
    }

    private static boolean matchesConditions(JsonObject item, JsonObject conditions) throws DdbError {
        for (Map.Entry<String, JsonElement> c : conditions.entrySet()) {
            JsonObject condition = c.getValue().getAsJsonObject();
            if (!"EQ".equals(condition.get("ComparisonOperator").getAsString())) {
                throw new DdbError("ValidationException", "Only EQ key conditions are served here");
            }
            JsonObject wanted = condition.getAsJsonArray("AttributeValueList").get(0).getAsJsonObject();
            if (compareValues(item.getAsJsonObject(c.getKey()), wanted) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Orders two typed values: N by number, S by text; a missing value or other types sort first. */
    private static int compareValues(JsonObject a, JsonObject b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a.has("N") && b.has("N")) {
            return new BigDecimal(a.get("N").getAsString()).compareTo(new BigDecimal(b.get("N").getAsString()));
        }
        if (a.has("S") && b.has("S")) {
            // Strings are ordered here by Java's UTF-16 code units, whereas DynamoDB orders S
            // values by their UTF-8 bytes, and the two orders can differ for characters outside
            // the Basic Multilingual Plane.
            return a.get("S").getAsString().compareTo(b.get("S").getAsString());
        }
        // Binary (B) values get no order here, and two unequal values always give -1, whereas
        // DynamoDB orders B values byte by byte.
        return a.equals(b) ? 0 : -1;
    }
}
