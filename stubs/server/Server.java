/*
 * Stand-in for the app's servers: the HTTP API that dataprovider.network.ServerInterface calls
 * (api, bbs, group, netstat and conference hosts) and the file storage behind VICFileStorage,
 * OSSPool and IOUtils.OSS_WHISPER_DOMAIN. One process, state in memory, answered in the JSON
 * shapes of the app's dataprovider.entity VOs.
 *
 * Routing is on the path only (the app's system property "alrerex.server" points every host here):
 * /QQHApiServer/api/<api>, /QQHApiServer/rest/..., /conferencecall/rpc/conferenceCall are APIs;
 * any other path is a file: PUT or POST stores the body and answers its URL as text (with
 * ?multi=1 it also stores a middle and a small picture and answers "big,middle,small"), GET reads
 * it back. Parameters come from the query, a form body, a raw JSON body (as "post-json-data") or
 * request headers (GET requests carry them there). Inside the app's process the club host and
 * the pushes go over the linphone stand-in (class Sip).
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Server {
	/** The domain every user's SIP address is in. */
	static final String SIP_DOMAIN = "sip.example";

	/** What an API answers from a request. */
	interface Api {
		Object call(Req r);
	}

	/** Thrown where a request needs a live session and has none: answered with status 9001. */
	static class Stale extends RuntimeException {
	}

	final Gson gson = new Gson();
	final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Users users = new Users(this);
	final Community community = new Community(this);
	final Clubs clubs = new Clubs(this);
	private HttpServer http;
	private ExecutorService threads;
	private String base;
	Sip sip;
	/** Where the PIN codes go that the SMS would bring (main prints them), or nowhere. */
	PrintStream sms;

	public static void main(String[] args) throws IOException {
		Server server = new Server();
		server.sms = System.out;
		System.out.println("Server running at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 43123));
	}

	/** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:43123". */
	public String start() throws IOException {
		return start(0);
	}

	public synchronized String start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(threads = Executors.newCachedThreadPool());
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			Class.forName("android.os.Looper");
			sip = new Sip(this);
		} catch (ClassNotFoundException e) {
			// A plain JVM without the Android classes: no app process to relay SIP messages to.
		}
		return base;
	}

	public synchronized void stop() {
		if (sip != null)
			sip.close();
		sip = null;
		if (http != null) {
			http.stop(0);
			threads.shutdown();
		}
		http = null;
	}

	public String getBaseUrl() {
		return base;
	}

	/** The last PIN code made for this number, as the SMS would bring it; null if none. */
	public synchronized String getPin(String countrycode, String tel) {
		return users.pin(countrycode, tel);
	}

	void api(String name, Api api) {
		apis.put(name, api);
	}

	/** "http://127.0.0.1:port/<path>" of a stored file. */
	String fileUrl(String path) {
		return base + "/" + path;
	}

	void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	/** The URL of a solid colour PNG at path (made on first use): pictures the server offers itself. */
	String picture(String path, int rgb) {
		if (files.containsKey(path))
			return fileUrl(path);
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		putFile(path, encode(image, "png"));
		return fileUrl(path);
	}

	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	static Map<String, Object> status(int status, Object... keyValues) {
		Map<String, Object> m = map("status", status);
		m.putAll(map(keyValues));
		return m;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String name = path.startsWith("/QQHApiServer/api/") ? path.substring(18)
					: path.startsWith("/QQHApiServer/rest/") ? path.substring(13)
					: path.startsWith("/conferencecall/") ? path.substring(1) : null;
			byte[] body = readAll(ex.getRequestBody());
			if (name == null) {
				file(ex, path.substring(1), body);
				return;
			}
			Api api = apis.get(name);
			if (api == null) {
				reply(ex, 404, "text/plain", ("No API " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(this, ex, body);
			Object result;
			synchronized (this) {
				try {
					result = api.call(req);
				} catch (Stale e) {
					result = status(9001);
				}
			}
			reply(ex, 200, "application/json; charset=UTF-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange ex, String path, byte[] body) throws IOException {
		String method = ex.getRequestMethod();
		if ("GET".equals(method)) {
			byte[] data = files.get(path);
			if (data == null)
				reply(ex, 404, "text/plain", ("No file " + path).getBytes(StandardCharsets.UTF_8));
			else
				reply(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: "application/octet-stream", data);
			return;
		}
		if (!"PUT".equals(method) && !"POST".equals(method)) {
			reply(ex, 405, "text/plain", new byte[0]);
			return;
		}
		putFile(path, body);
		String answer = fileUrl(path);
		String query = ex.getRequestURI().getQuery();
		if (query != null && query.contains("multi=1")) {
			int dot = path.lastIndexOf('.');
			String stem = dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
			String ext = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
			String middle = stem + "_middle" + ext, small = stem + "_small" + ext;
			putFile(middle, scaled(body, 320, ext));
			putFile(small, scaled(body, 120, ext));
			answer += "," + fileUrl(middle) + "," + fileUrl(small);
		}
		reply(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** The picture scaled down to width; data that is no picture, or is narrow enough, as it is. */
	private static byte[] scaled(byte[] data, int width, String ext) {
		try {
			BufferedImage in = ImageIO.read(new java.io.ByteArrayInputStream(data));
			if (in == null || in.getWidth() <= width)
				return data;
			int height = Math.max(1, in.getHeight() * width / in.getWidth());
			boolean png = ext.equalsIgnoreCase(".png");
			BufferedImage out = new BufferedImage(width, height, png ? BufferedImage.TYPE_INT_ARGB
					: BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, 0, 0, width, height, null);
			g.dispose();
			return encode(out, png ? "png" : "jpg");
		} catch (IOException e) {
			return data;
		}
	}

	private static byte[] encode(BufferedImage image, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** One API request: its parameters and the user it comes from. */
	static class Req {
		private final Server server;
		private final HttpExchange ex;
		private final Map<String, String> params = new HashMap<String, String>();

		Req(Server server, HttpExchange ex, byte[] body) {
			this.server = server;
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if (text.startsWith("{") || text.startsWith("["))
				params.put("post-json-data", text);
			else
				parse(text);
		}

		private void parse(String form) {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = decode(eq < 0 ? pair : pair.substring(0, eq));
				params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The parameter of that name (any case), or a request header of that name, or null. */
		String p(String name) {
			String value = params.get(name);
			if (value != null)
				return value;
			for (Map.Entry<String, String> e : params.entrySet())
				if (e.getKey().equalsIgnoreCase(name))
					return e.getValue();
			return ex.getRequestHeaders().getFirst(name);
		}

		String p(String name, String fallback) {
			String value = p(name);
			return value == null || value.isEmpty() ? fallback : value;
		}

		long num(String name, long fallback) {
			try {
				return Long.parseLong(p(name, "").trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/**
		 * The user of the request's session key; a key that is empty, unknown or replaced by a
		 * newer login is stale. Requests sent without any session key (the app drops it for its
		 * plain http APIs) are taken for the user their "userid" names.
		 */
		Users.User user() {
			String key = p("sessionkey");
			if (key == null) {
				Users.User u = server.users.byId.get(p("userid", ""));
				if (u == null)
					throw new Stale();
				return u;
			}
			Users.User u = server.users.bySession.get(key);
			if (u == null)
				throw new Stale();
			return u;
		}

		/** The user if the request names one, else null (a reader who is not logged in). */
		Users.User viewer() {
			try {
				return user();
			} catch (Stale e) {
				return null;
			}
		}
	}
}
