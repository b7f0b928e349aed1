// Stand-in for the app's backend servers (stubs/server, see README.md): not the real service.
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend servers: every host and port the app names, on 127.0.0.1.
 * State: tables seeded from data/*.tsv (lines "table\tkey=value\t..."). Endpoints: each other
 * class in this directory extends Server and registers its endpoints with on(...) in a static block.
 */
public class Server {
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	public static class Req {
		public final int port;
		public final String path;
		public final Map<String, String> q = new LinkedHashMap<>();

		Req(int port, String path, String query) {
			this.port = port;
			this.path = path;
			if (query != null)
				for (String kv : query.split("&")) {
					int e = kv.indexOf('=');
					if (e > 0)
						q.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
				}
		}

		/** The parameter's value, "" when absent. */
		public String p(String k) {
			return q.getOrDefault(k, "");
		}
	}

	static final String KEY = "YOUR_KEY", IV = "qdxjowin";
	/** 3002 last: once it accepts connections, every other port is bound too. */
	static final int[] PORTS = { 80, 296, 297, 300, 801, 803, 10298, 10299, 3002 };
	static final Map<String, Handler> handlers = new HashMap<>();
	public static final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
	static final Random random = new SecureRandom();

	/**
	 * Registers an endpoint by its last path segment ("Orders"), port-qualified ("10298/mydz"), which wins over that,
	 * or method-qualified ("Orders.GETASID", by the "method" parameter), which wins over both.
	 */
	public static void on(String name, Handler h) {
		handlers.put(name, h);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Path dir = Paths.get(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (Path f : list(Paths.get(System.getProperty("data.dir", "stubs/server/data")), ".tsv"))
			load(f);
		for (Path f : list(dir, ".class")) {
			String n = f.getFileName().toString().replace(".class", "");
			if (!n.contains("$") && !n.equals("Server"))
				Class.forName(n);
		}
		List<HttpServer> servers = new ArrayList<>();
		for (int port : PORTS) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", x -> serve(port, x));
			s.setExecutor(Executors.newCachedThreadPool());
			servers.add(s);
		}
		servers.forEach(HttpServer::start);
		System.out.println("serving " + handlers.keySet() + " on 127.0.0.1 ports " + java.util.Arrays.toString(PORTS));
	}

	static List<Path> list(Path dir, String suffix) throws IOException {
		try (Stream<Path> s = Files.list(dir)) {
			return s.filter(p -> p.toString().endsWith(suffix)).sorted().toList();
		}
	}

	static void load(Path f) throws IOException {
		for (String line : Files.readAllLines(f, UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] c = line.split("\t");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < c.length; i++) {
				int e = c[i].indexOf('=');
				if (e < 1)
					throw new IOException(f + ": no key=value in: " + line);
				row.put(c[i].substring(0, e), c[i].substring(e + 1));
			}
			rows(c[0]).add(row);
		}
	}

	static void serve(int port, HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		System.out.println(port + " " + x.getRequestMethod() + " " + x.getRequestURI());
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body;
		try {
			if (path.startsWith("/api/")) {
				String name = path.replaceAll("/+$", "");
				name = name.substring(name.lastIndexOf('/') + 1);
				String query = x.getRequestURI().getRawQuery(), form = new String(x.getRequestBody().readAllBytes(), UTF_8);
				Req req = new Req(port, path, form.isEmpty() ? query : query == null ? form : query + "&" + form);
				Handler h = handlers.getOrDefault(name + "." + req.p("method"), handlers.getOrDefault(port + "/" + name, handlers.get(name)));
				if (h == null) {
					status = 404;
					body = ("no endpoint " + name).getBytes(UTF_8);
				} else {
					String json;
					synchronized (tables) {
						json = json(h.handle(req));
					}
					body = envelope(json).getBytes(UTF_8);
				}
			} else if (path.startsWith("/files/")) {
				type = "application/vnd.android.package-archive";
				body = ("placeholder package " + path + "\n").getBytes(UTF_8);
			} else if (path.startsWith("/pics/") && path.endsWith(".png")) {
				type = "image/png";
				body = png(path);
			} else if (path.endsWith(".html") || path.endsWith(".php")) {
				type = "text/html; charset=utf-8";
				body = ("<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>" + path
						+ "</h1></body></html>").getBytes(UTF_8);
			} else {
				status = 404;
				body = ("not found " + path).getBytes(UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = e.toString().getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** A light solid colour per name. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(480, 240, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.95f);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/** The reply as utils/AnalyJson reads it: Base64(DES/CBC(UTF-8 JSON)) followed by the 8-character key. */
	public static String envelope(String json) throws Exception {
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))),
				new IvParameterSpec(IV.getBytes(UTF_8)));
		return Base64.getEncoder().encodeToString(c.doFinal(json.getBytes(UTF_8))) + KEY;
	}

	public static String json(Object o) {
		StringBuilder b = new StringBuilder();
		json(b, o);
		return b.toString();
	}

	static void json(StringBuilder b, Object o) {
		String sep = "";
		if (o == null || o instanceof Number || o instanceof Boolean)
			b.append(o);
		else if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				json(b.append(sep), String.valueOf(e.getKey()));
				json(b.append(':'), e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object e : (Collection<?>) o) {
				json(b.append(sep), e);
				sep = ",";
			}
			b.append(']');
		} else {
			b.append('"');
			for (char ch : o.toString().toCharArray())
				if (ch == '"' || ch == '\\')
					b.append('\\').append(ch);
				else if (ch < 0x20)
					b.append(String.format("\\u%04x", (int) ch));
				else
					b.append(ch);
			b.append('"');
		}
	}

	// ---- helpers for the endpoint files (they run under the lock on tables) ----

	/** A reply with "Code":"0000" and the given key/value pairs. */
	public static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Code", "0000");
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public static Map<String, Object> fail(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Code", code);
		m.put("Msg", msg);
		return m;
	}

	/** The table's live rows (created empty when absent). */
	public static List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	/** The rows whose fields equal the given key/value pairs. */
	public static List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		next: for (Map<String, String> r : rows(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (!Objects.equals(kv[i + 1], r.get(kv[i])))
					continue next;
			out.add(r);
		}
		return out;
	}

	/** The first row of where(...), or null. */
	public static Map<String, String> first(String table, String... kv) {
		List<Map<String, String>> l = where(table, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Appends a row made of the key/value pairs and returns it. */
	public static Map<String, String> add(String table, String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			r.put(kv[i], kv[i + 1]);
		rows(table).add(r);
		return r;
	}

	/** A copy of the row with just these fields. */
	public static Map<String, String> pick(Map<String, String> row, String... keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys)
			m.put(k, row.get(k));
		return m;
	}

	/** Users: table "users", id = phone. */
	public static Map<String, String> userByToken(String token) {
		return token == null || token.isEmpty() ? null : first("users", "token", token);
	}

	public static Map<String, String> userById(String phone) {
		return phone == null || phone.isEmpty() ? null : first("users", "phone", phone);
	}

	/** A "username" parameter: a login token on some calls, the phone number on others. */
	public static Map<String, String> user(String usernameOrToken) {
		Map<String, String> u = userByToken(usernameOrToken);
		return u != null ? u : userById(usernameOrToken);
	}

	/** The date in the format, or null. */
	public static LocalDate date(String s, DateTimeFormatter f) {
		try {
			return LocalDate.parse(s, f);
		} catch (Exception e) {
			return null;
		}
	}

	/** An 18-digit ID number: a real birth date and the check digit. */
	public static boolean idOk(String id) {
		LocalDate birth = id.matches("\\d{17}[\\dX]") ? date(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
		if (birth == null || birth.isAfter(LocalDate.now()))
			return false;
		int s = 0;
		for (int i = 0; i < 17; i++)
			s += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		return "10X98765432".charAt(s % 11) == id.charAt(17);
	}

	/** n random digits. */
	public static String code(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n)
			b.append(random.nextInt(10));
		return b.toString();
	}

	/** The SMS gateway: appends "phone\tcode\ttext" to the outbox (-Dsms.outbox) and returns the new 6-digit code. */
	public static String sms(String phone, String text) throws IOException {
		String code = code(6);
		Path f = Paths.get(System.getProperty("sms.outbox", "target/sms-outbox.txt")).toAbsolutePath();
		Files.createDirectories(f.getParent());
		Files.writeString(f, phone + "\t" + code + "\t" + text + "\n", UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND);
		return code;
	}
}
