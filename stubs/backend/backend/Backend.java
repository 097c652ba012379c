package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1 that
 * serves exactly the paths URLServer calls and does their work for real, in memory. The app reaches
 * it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port), so
 * Constants.basic_url stays as it is. What only the doctors' side creates comes from the seed file
 * named by the setting backend.seed (default stubs/backend/seed.json).
 */
public class Backend {

	/** One path's work: the request's fields in, the reply (turned into JSON) out. */
	public interface Call {
		Object answer(Request request);
	}

	public static class Request {
		public final Map<String, String> form = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** Base of the URLs this server hands out, e.g. http://backend.example/hosa/ */
		public String base;

		public String get(String name) {
			String value = form.get(name);
			return value == null ? "" : value;
		}

		public int getInt(String name) {
			return Integer.parseInt(get(name).trim());
		}
	}

	private static Backend running;

	public Store store;
	private JsonObject seed;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Gson gson = new Gson();

	/** Starts the stand-in once per JVM, on the port of the http.proxyPort setting. */
	public static synchronized Backend start() throws IOException {
		if (running == null) {
			Backend backend = new Backend();
			backend.seed = loadSeed(System.getProperty("backend.seed", "stubs/backend/seed.json"));
			backend.reset();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
			server.createContext("/", backend::serve);
			server.start();
			running = backend;
		}
		return running;
	}

	/** Forgets everything the app has done: back to the seed alone. */
	public synchronized void reset() {
		store = new Store(seed.deepCopy());
		calls.clear();
		AccountApi.register(this);
		NewsApi.register(this);
		CourseApi.register(this);
		FlupApi.register(this);
		DoctorApi.register(this);
		MeApi.register(this);
	}

	private static JsonObject loadSeed(String path) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, JsonObject.class);
		}
	}

	public void on(String path, Call call) {
		calls.put(path, call);
	}

	public static Map<String, Object> ok(Object result) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", "0");
		reply.put("message", "成功");
		if (result != null) {
			reply.put("result", result);
		}
		return reply;
	}

	public static Map<String, Object> fail(String message) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", "1");
		reply.put("message", message);
		return reply;
	}

	/** A map of name, value pairs, for replies. */
	public static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] body = readAll(exchange.getRequestBody());
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		if (path.contains("/file/")) {
			reply = store.file(name);
			type = "application/octet-stream";
		} else if (calls.containsKey(name)) {
			Request request = parse(exchange, body);
			Object answer;
			synchronized (this) {
				answer = calls.get(name).answer(request);
			}
			reply = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		} else {
			reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Request parse(HttpExchange exchange, byte[] body) throws IOException {
		Request request = new Request();
		String host = exchange.getRequestHeaders().getFirst("Host");
		request.base = "http://" + host + exchange.getRequestURI().getPath().replaceAll("[^/]*$", "");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(request, body, type.substring(type.indexOf("boundary=") + 9));
		} else {
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					request.form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return request;
	}

	private static void parseMultipart(Request request, byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				request.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				request.form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
