package com.zennevan.courier.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Stand-in for the app's two servers: the courier service (api.primary-service.example, reached by
 * Net) and the partner parcel platform (api.partner-service.example, reached by new Net("fdm")).
 * One local com.sun.net.httpserver server answers both: start() points the JVM's proxy setting
 * (http.proxyHost/http.proxyPort) at it, the app's URLs stay as they are, and the Host header tells
 * the two services apart.
 *
 * Request: POST /rest, body = the Gson map SignUtil makes: {"method", "params" (the JSON payload
 * string), "timestamp", "sign"}, sign = lowercase hex MD5 (UTF-8) of
 * "method=" + method + "&params=" + params + "&timestamp=" + timestamp. A sign that doesn't match
 * gets errcode "20001". Every method but the open ones (log-in, registration, captcha, SMS,
 * forgotten password) needs a live courier_session in params: unknown or expired gets "20026",
 * one ended by a later log-in of the same courier gets "20027" (logged in elsewhere).
 * Reply (Net's envelope): {"success", "errcode" ("10000" ok), "message", "data"}.
 *
 * Methods live in area classes of this package: each class named *Api that implements Area is
 * found on start() and registers its methods (AuthApi, OrderApi, FdmApi, MessageApi, WorkApi, ...).
 * A method returns the reply's data, or throws Fail.
 * The data (couriers, shops, platforms, orders, partner orders, messages) is in Store.
 * Files: GET /download/NAME (the update APK a check_update reply names) answers a small placeholder file.
 */
public class Backend {

	public static final String PRIMARY = "api.primary-service.example";
	public static final String PARTNER = "api.partner-service.example";

	/** One API method: params is the request's payload, courier the session's courier (null for open methods). */
	public interface Method {
		Object call(JsonObject params, JsonObject courier, Store store) throws Fail;
	}

	/** An area of the API: registers its methods on the backend. */
	public interface Area {
		void register(Backend backend);
	}

	/** A failure reply: errcode (not "10000"), the message the app toasts and the reply's data (if any). */
	public static class Fail extends Exception {
		public final String errcode;
		public final JsonObject data;

		public Fail(String errcode, String message) {
			this(errcode, message, null);
		}

		public Fail(String errcode, String message, JsonObject data) {
			super(message);
			this.errcode = errcode;
			this.data = data;
		}

		public Fail(String message) {
			this("10001", message);
		}
	}

	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Set<String> open = new HashSet<String>();
	private final Store store = Store.seeded();
	private final Gson gson = new Gson();
	private HttpServer server;

	/** Starts a backend on a free 127.0.0.1 port and points the JVM's HTTP proxy at it. */
	public static Backend start() throws Exception {
		Backend b = new Backend();
		b.loadAreas();
		b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		b.server.createContext("/", ex -> b.handle(ex));
		b.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + b.port());
		return b;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public Store store() {
		return store;
	}

	/** Registers a method that needs a live courier_session. */
	public void on(String host, String name, Method m) {
		methods.put(host + " " + name, m);
	}

	/** Registers a method open without a session (log-in, registration, captcha, SMS, forgotten password). */
	public void open(String host, String name, Method m) {
		on(host, name, m);
		open.add(host + " " + name);
	}

	private void loadAreas() throws Exception {
		URL dir = Backend.class.getResource("");
		for (String f : new File(dir.toURI()).list()) {
			if (f.endsWith("Api.class")) {
				Class<?> c = Class.forName(Backend.class.getPackage().getName() + "." + f.replace(".class", ""));
				if (Area.class.isAssignableFrom(c)) {
					((Area) c.getDeclaredConstructor().newInstance()).register(this);
				}
			}
		}
	}

	private void handle(HttpExchange ex) {
		if ("GET".equals(ex.getRequestMethod()) && ex.getRequestURI().getPath().startsWith("/download/")) {
			download(ex);
			return;
		}
		JsonObject reply = new JsonObject();
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceAll(":\\d+$", "");
			Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String body = in.hasNext() ? in.next() : "{}";
			Object data;
			synchronized (store) {
				data = dispatch(host, body);
			}
			reply.addProperty("success", true);
			reply.addProperty("errcode", "10000");
			reply.addProperty("message", "成功");
			reply.add("data", data == null ? new JsonObject() : gson.toJsonTree(data));
		} catch (Fail f) {
			reply.addProperty("success", false);
			reply.addProperty("errcode", f.errcode);
			reply.addProperty("message", f.getMessage());
			reply.add("data", f.data == null ? new JsonObject() : f.data);
		} catch (Exception e) {
			e.printStackTrace();
			reply.addProperty("success", false);
			reply.addProperty("errcode", "10002");
			reply.addProperty("message", "服务器错误");
			reply.add("data", new JsonObject());
		}
		try {
			byte[] b = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
			ex.sendResponseHeaders(200, b.length);
			OutputStream out = ex.getResponseBody();
			out.write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private void download(HttpExchange ex) {
		try {
			byte[] b = ("placeholder " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private Object dispatch(String host, String body) throws Fail {
		JsonObject req = JsonParser.parseString(body).getAsJsonObject();
		String method = str(req, "method"), params = str(req, "params"), timestamp = str(req, "timestamp");
		if (!md5("method=" + method + "&params=" + params + "&timestamp=" + timestamp).equals(str(req, "sign"))) {
			throw new Fail("20001", "签名错误");
		}
		String key = host + " " + method;
		Method m = methods.get(key);
		if (m == null) {
			throw new Fail("20002", "接口不存在：" + method);
		}
		JsonElement p = JsonParser.parseString(params.isEmpty() ? "{}" : params);
		JsonObject payload = p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
		JsonObject courier = null;
		if (!open.contains(key)) {
			String session = str(payload, "courier_session");
			courier = store.courierBySession(session);
			if (courier == null && store.replaced(session)) {
				throw new Fail("20027", "您的账号已在其他地方登录");
			}
			if (courier == null) {
				throw new Fail("20026", "登录已过期，请重新登录");
			}
		}
		return m.call(payload, courier, store);
	}

	/** A member as text ("" when missing or null). */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
