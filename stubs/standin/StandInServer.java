/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement on this
 * machine (plain JDK HttpServer, data in memory). Every host in the app's URLs stands for that one
 * server: the app reaches it through the JVM's proxy settings (http.proxyHost/http.proxyPort), and
 * requests are routed by path whatever the host. Replies take the shape the callers read:
 * {"code":0 on success,"msg":...,"data":...}. The server's two static pages, the agreement and the FAQ,
 * are plain HTML.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInServer {

	/** One request path's work. */
	public interface Route {
		Object handle(Request request) throws Exception;
	}

	/** A request's form fields, uploaded files and session. */
	public static final class Request {
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		String sessionId;
		boolean newSession;
		/** The host the app addressed (this server stands for all of them). */
		String host;

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The session kept by cookie (made on first use). */
		public Map<String, Object> session() {
			if (sessionId == null || !sessions.containsKey(sessionId)) {
				sessionId = UUID.randomUUID().toString();
				sessions.put(sessionId, new ConcurrentHashMap<String, Object>());
				newSession = true;
			}
			return sessions.get(sessionId);
		}
	}

	private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private static final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	private static HttpServer server;

	static {
		Dictionaries.register();
		Users.register();
		Uploads.register();
		Resumes.register();
		Companies.register();
		Positions.register();
		Friends.register();
		Settings.register();
		Shares.register();
		Exchange.register();
		Searches.register();
		Favorites.register();
		History.register();
		ResumeSearches.register();
		ResumeFavorites.register();
		Moments.register();
		page("/agreementTC.html", "注册协议");
		page("/FAQTC.html", "常见问题");
		page("/FAQ.html", "常见问题");
	}

	private StandInServer() {
	}

	/** Starts the server once and points the JVM's http proxy at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::serve);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** One of the server's static pages: its heading, and that the full text is the server's. */
	private static void page(String path, String heading) {
		route(path, r -> "<!DOCTYPE html>\n<html><body><h1>" + heading + "</h1><p>全文以服务器上的页面为准。</p></body></html>\n");
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", 0).put("msg", "成功").put("data", data == null ? JSONObject.NULL : data);
	}

	public static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("code", 1).put("msg", msg).put("data", JSONObject.NULL);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		String contentType = "application/json; charset=UTF-8";
		Request request = new Request();
		try {
			String path = exchange.getRequestURI().getPath();
			Route route = routes.get(path);
			if (route == null) {
				status = 404;
				body = ("no route " + path).getBytes(StandardCharsets.UTF_8);
			} else {
				read(exchange, request);
				Object reply = signed(request) ? route.handle(request) : fail("签名错误");
				if (reply instanceof byte[]) {
					body = (byte[]) reply;
					contentType = "application/octet-stream";
				} else if (reply instanceof String) {
					body = ((String) reply).getBytes(StandardCharsets.UTF_8);
					contentType = "text/html; charset=UTF-8";
				} else {
					body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		if (request.newSession) {
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + request.sessionId + "; Path=/");
		}
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A request with a sign must carry the MD5 of its other fields, sorted by name. */
	private static boolean signed(Request request) throws Exception {
		String sign = request.params.remove("sign");
		if (sign == null) {
			return true;
		}
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> e : request.params.entrySet()) {
			pairs.add(e.getKey() + "=" + e.getValue());
		}
		Collections.sort(pairs);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(String.join("&", pairs).getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString().equals(sign);
	}

	private static void read(HttpExchange exchange, Request request) throws IOException {
		request.host = exchange.getRequestHeaders().getFirst("Host");
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			request.sessionId = cookie.substring("JSESSIONID=".length()).split(";")[0];
		}
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, request.params);
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), request);
		} else {
			form(new String(body, StandardCharsets.UTF_8), request.params);
		}
	}

	private static void form(String text, Map<String, String> params) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = between(head, "name=\"");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=\"")) {
				request.files.put(name, bytes);
			} else {
				request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String between(String head, String start) {
		int from = head.indexOf(start) + start.length();
		return head.substring(from, head.indexOf('"', from));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
