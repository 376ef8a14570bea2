/*
 * Looks up the account for each request's bearer token through GoogleSignIn, then routes the
 * request by method and path. A resumable upload stays in UPLOADS until the bytes held reach its
 * X-Upload-Content-Length. It then moves to VIDEOS under a new 11-character id.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the YouTube Data API v3 on this machine, at http://localhost:18090/ (the app takes
 * its root URL from the default SharedPreference youtube_root_url). It answers what the app asks:
 * - GET youtube/v3/channels?part=id&mine=true: the channel of the signed-in account, if it has one;
 * - POST upload/youtube/v3/videos?uploadType=resumable: starts a resumable upload and answers its
 *   Location; the metadata is checked as videos.insert does (title at most 100 characters, no '<'
 *   or '>' in title or description, description at most 5000 bytes), and an account without a
 *   channel is refused;
 * - PUT on that Location: the chunks, each answered 308 with the Range held so far until the last
 *   one, which is answered with the new video resource and its new id;
 * - GET youtube/v3/videos?part=processingDetails&id=...: a kept video counts as processed.
 * Every request needs a token given by GoogleSignIn. Uploaded bytes are kept in memory.
 */
public final class YouTubeServer {

	public static final int PORT = 18090;

	private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\d+)");
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HttpServer server;

	/** Upload id to the upload going on. */
	private static final Map<String, Upload> UPLOADS = new ConcurrentHashMap<String, Upload>();
	/** Video id to its resource and bytes. */
	private static final Map<String, Upload> VIDEOS = new ConcurrentHashMap<String, Upload>();

	private static final class Upload {
		String account;
		JsonObject video;
		long length;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	private YouTubeServer() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		s.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					e.printStackTrace();
					error(exchange, 500, "global", "backendError", String.valueOf(e));
				} finally {
					exchange.close();
				}
			}
		});
		s.setExecutor(DynamoDbServer.daemonThreads("youtube-stand-in"));
		s.start();
		server = s;
	}

	/** The bytes uploaded for a video, or null for a video id the server does not hold. */
	public static byte[] getUploadedBytes(String videoId) {
		Upload video = VIDEOS.get(videoId);
		return video == null ? null : video.bytes.toByteArray();
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String account = authorization != null && authorization.startsWith("Bearer ")
				? GoogleSignIn.accountOf(authorization.substring("Bearer ".length())) : null;
		if (account == null) {
			error(exchange, 401, "global", "authError", "Invalid Credentials");
			return;
		}
		String channel = GoogleSignIn.accounts().get(account);

		if (method.equals("GET") && path.equals("/youtube/v3/channels")) {
			JsonArray items = new JsonArray();
			if ("true".equals(query.get("mine")) && channel != null) {
				JsonObject item = new JsonObject();
				item.addProperty("kind", "youtube#channel");
				item.addProperty("id", channel);
				items.add(item);
			}
			list(exchange, "youtube#channelListResponse", items);
		} else if (method.equals("GET") && path.equals("/youtube/v3/videos")) {
			JsonArray items = new JsonArray();
			String id = query.get("id");
			Upload video = id == null ? null : VIDEOS.get(id);
			if (video != null && video.account.equals(account)) {
				JsonObject processing = new JsonObject();
				processing.addProperty("processingStatus", "succeeded");
				JsonObject item = new JsonObject();
				item.addProperty("kind", "youtube#video");
				item.addProperty("id", id);
				item.add("processingDetails", processing);
				items.add(item);
			}
			list(exchange, "youtube#videoListResponse", items);
		} else if (method.equals("POST") && path.equals("/upload/youtube/v3/videos") && "resumable".equals(query.get("uploadType"))) {
			startUpload(exchange, account, channel);
		} else if (method.equals("PUT") && path.equals("/upload/youtube/v3/videos") && query.get("upload_id") != null) {
			putChunk(exchange, account, query.get("upload_id"));
		} else {
			error(exchange, 404, "global", "notFound", "Not Found");
		}
	}

	private static void startUpload(HttpExchange exchange, String account, String channel) throws IOException {
		if (channel == null) {
			error(exchange, 401, "youtube.header", "youtubeSignupRequired", "The account has no YouTube channel.");
			return;
		}
		String length = exchange.getRequestHeaders().getFirst("X-Upload-Content-Length");
		JsonElement body = JsonParser.parseString(new String(readBody(exchange), StandardCharsets.UTF_8));
		if (length == null || !body.isJsonObject()) {
			error(exchange, 400, "global", "badRequest", "Bad Request");
			return;
		}
		JsonObject video = body.getAsJsonObject();
		JsonObject snippet = video.has("snippet") ? video.getAsJsonObject("snippet") : new JsonObject();
		String title = snippet.has("title") ? snippet.get("title").getAsString() : "";
		String description = snippet.has("description") ? snippet.get("description").getAsString() : "";
		if (title.length() > 100 || title.contains("<") || title.contains(">")) {
			error(exchange, 400, "youtube.video", "invalidTitle", "The request metadata specifies an invalid video title.");
			return;
		}
		if (description.getBytes(StandardCharsets.UTF_8).length > 5000 || description.contains("<") || description.contains(">")) {
			error(exchange, 400, "youtube.video", "invalidDescription", "The request metadata specifies an invalid video description.");
			return;
		}

		Upload upload = new Upload();
		upload.account = account;
		upload.video = video;
		upload.length = Long.parseLong(length);
		String uploadId = newId(24);
		UPLOADS.put(uploadId, upload);

		String host = exchange.getRequestHeaders().getFirst("Host");
		exchange.getResponseHeaders().set("Location",
				"http://" + host + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + uploadId);
		exchange.sendResponseHeaders(200, -1);
	}

	private static void putChunk(HttpExchange exchange, String account, String uploadId) throws IOException {
		Upload upload = UPLOADS.get(uploadId);
		if (upload == null || !upload.account.equals(account)) {
			error(exchange, 404, "global", "notFound", "No such upload.");
			return;
		}
		byte[] chunk = readBody(exchange);
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		Matcher m = range == null ? null : CONTENT_RANGE.matcher(range);
		if (m != null && m.matches() && m.group(2) != null) {
			long first = Long.parseLong(m.group(2));
			// A chunk is kept only where it goes on from what is held; the 308 below tells the
			// client where to go on from.
			if (first == upload.bytes.size() && Long.parseLong(m.group(3)) - first + 1 == chunk.length) {
				upload.bytes.write(chunk);
			}
		} else if (range == null) {
			upload.bytes.write(chunk);
		}

		if (upload.bytes.size() < upload.length) {
			if (upload.bytes.size() > 0) {
				exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.bytes.size() - 1));
			}
			exchange.sendResponseHeaders(308, -1);
			return;
		}

		UPLOADS.remove(uploadId);
		String videoId = newId(11);
		// The answer is the sent metadata with only kind and id added, unlike YouTube, which also
		// fills in server-set fields such as etag and snippet.publishedAt.
		upload.video.addProperty("kind", "youtube#video");
		upload.video.addProperty("id", videoId);
		VIDEOS.put(videoId, upload);
		json(exchange, 200, upload.video);
	}

	private static void list(HttpExchange exchange, String kind, JsonArray items) throws IOException {
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("totalResults", items.size());
		pageInfo.addProperty("resultsPerPage", items.size());
		JsonObject response = new JsonObject();
		response.addProperty("kind", kind);
		response.add("pageInfo", pageInfo);
		response.add("items", items);
		json(exchange, 200, response);
	}

	private static void error(HttpExchange exchange, int code, String domain, String reason, String message) throws IOException {
		JsonObject detail = new JsonObject();
		detail.addProperty("domain", domain);
		detail.addProperty("reason", reason);
		detail.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(detail);
		JsonObject error = new JsonObject();
		error.add("errors", errors);
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonObject response = new JsonObject();
		response.add("error", error);
		json(exchange, code, response);
	}

	private static void json(HttpExchange exchange, int code, JsonObject body) throws IOException {
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		// The client library sends its JSON bodies gzipped.
		if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			in = new GZIPInputStream(in);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return params;
	}

	private static String newId(int length) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < length; i++) {
			id.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return id.toString();
	}
}
