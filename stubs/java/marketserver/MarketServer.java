// Replacement for the market server, which can't be had: one JDK HTTP server on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 answering every host name in stubs/hosts (API ops, downloads with Range, images, article
// pages, and the OSS object PUT/GET). Certificate: target/server/server.jks, trust store for test JVMs:
// target/server/truststore.jks (password changeit). Start with `bash stubs/server.sh start`.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MarketServer implements HttpHandler {
	static final File DIR = new File("target/server");
	static final char[] PASS = "changeit".toCharArray();
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Blobs blobs;
	final Api api;
	final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	final Map<String, String> objectTypes = new ConcurrentHashMap<>();
	final AtomicLong requestIds = new AtomicLong();

	MarketServer(Api api) {
		this.api = api;
		blobs = api.blobs;
	}

	public static void main(String[] args) throws Exception {
		String data = args.length > 0 ? args[0] : "stubs/server/data.json";
		String hosts = System.getProperty("jdk.net.hosts.file", "stubs/hosts");
		DIR.mkdirs();
		MarketServer s;
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
			s = new MarketServer(new Api(JsonParser.parseReader(r).getAsJsonObject(), new Blobs()));
		}
		InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("market.http.port", 80)), 64);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("market.https.port", 443)), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext(hostNames(hosts))));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.createContext("/", s);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("market server on 127.0.0.1 ports " + http.getAddress().getPort() + " and " + https.getAddress().getPort());
	}

	/** The names mapped in the hosts file, plus a wildcard for OSS bucket hosts. */
	static List<String> hostNames(String hostsFile) throws IOException {
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(new File(hostsFile).toPath())) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < f.length; i++) names.add(f[i]);
		}
		names.add("*.oss-cn-beijing.aliyuncs.com");
		return names;
	}

	/** Makes the self-signed key pair and the trust store with keytool when missing. */
	static SSLContext sslContext(List<String> names) throws Exception {
		File ks = new File(DIR, "server.jks"), ts = new File(DIR, "truststore.jks"), crt = new File(DIR, "server.crt");
		if (!ks.exists()) {
			ts.delete();
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			for (String n : names) san.append(",dns:").append(n);
			keytool("-genkeypair", "-alias", "market", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api-server.example",
					"-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
		}
		if (!ts.exists()) {
			keytool("-exportcert", "-rfc", "-alias", "market", "-keystore", ks.getPath(), "-storepass", "changeit", "-file", crt.getPath());
			keytool("-importcert", "-noprompt", "-alias", "market", "-file", crt.getPath(), "-keystore", ts.getPath(), "-storetype", "JKS", "-storepass", "changeit");
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(ks, PASS), PASS);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).inheritIO().start();
		if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + cmd);
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			serve(ex);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", t.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	void serve(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
		String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		System.out.println(method + " " + host + ex.getRequestURI() + (body.length > 0 ? " [" + body.length + " bytes]" : ""));
		if (host.endsWith(".aliyuncs.com")) {
			oss(ex, host, path, method, body);
			return;
		}
		Map<String, String> p = params(query);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) p.putAll(params(new String(body, StandardCharsets.UTF_8)));
		String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
		if (path.equals("/article.php")) {
			String page = api.articlePage(p.getOrDefault("id", ""));
			send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith(".php")) {
			JsonElement reply = api.call(scheme + host + path, path, p);
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/download/") || path.startsWith("/highdownload/") || path.startsWith("/patch/")) {
			byte[] f = api.file(path);
			if (f == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else download(ex, path, f);
		} else if (path.startsWith("/page/")) {
			send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + path.substring(6)
					+ "</h3><p>Placeholder page of the replacement market server.</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.matches(".*\\.(png|jpe?g|gif|webp)$")) {
			send(ex, 200, "image/png", blobs.png(path));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends f whole or the byte range asked for (bytes=a-b, bytes=a-, bytes=-n). */
	void download(HttpExchange ex, String path, byte[] f) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		long from = 0, to = f.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split(",")[0].trim().split("-", -1);
			if (r[0].isEmpty()) from = Math.max(0, f.length - Long.parseLong(r[1]));
			else {
				from = Long.parseLong(r[0]);
				if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
			}
			if (from >= f.length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + f.length);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
		}
		if (from == 0 && "GET".equals(ex.getRequestMethod())) {
			String[] parts = path.split("/");
			String name = parts[parts.length - 1];
			String pkg = path.startsWith("/highdownload/") ? parts[2] : name.contains("_") ? name.substring(0, name.lastIndexOf('_')) : name;
			api.downloaded(pkg);
		}
		var h = ex.getResponseHeaders();
		h.set("Accept-Ranges", "bytes");
		h.set("ETag", "\"" + Blobs.md5(f) + "\"");
		h.set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
		h.set("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
		if (range != null) h.set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
		byte[] part = java.util.Arrays.copyOfRange(f, (int) from, (int) to + 1);
		send(ex, range != null ? 206 : 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream", part);
	}

	/** OSS PutObject / GetObject, bucket from the virtual host (bucket.oss-...) or the first path segment. */
	void oss(HttpExchange ex, String host, String path, String method, byte[] body) throws IOException {
		int dot = host.indexOf(".oss-");
		String bucket, key;
		if (dot > 0) {
			bucket = host.substring(0, dot);
			key = path.substring(1);
		} else {
			int slash = path.indexOf('/', 1);
			bucket = path.substring(1, slash < 0 ? path.length() : slash);
			key = slash < 0 ? "" : path.substring(slash + 1);
		}
		String id = bucket + "/" + key, requestId = String.format("%024X", requestIds.incrementAndGet());
		var h = ex.getResponseHeaders();
		h.set("Server", "AliyunOSS");
		h.set("x-oss-request-id", requestId);
		if ("PUT".equals(method) && !key.isEmpty()) {
			objects.put(id, body);
			objectTypes.put(id, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
			h.set("ETag", "\"" + Blobs.md5(body).toUpperCase() + "\"");
			h.set("Content-MD5", Base64.getEncoder().encodeToString(java.util.HexFormat.of().parseHex(Blobs.md5(body))));
			h.set("x-oss-hash-crc64ecma", Long.toUnsignedString(Blobs.crc64(body)));
			send(ex, 200, null, new byte[0]);
			return;
		}
		byte[] o = objects.get(id);
		// Any method other than PUT, GET or HEAD on an existing key, DELETE included, gets 405
		// here, whereas OSS itself deletes the object on DELETE.
		if (o == null || !("GET".equals(method) || "HEAD".equals(method))) {
			String code = o == null ? "NoSuchKey" : "MethodNotAllowed";
			send(ex, o == null ? 404 : 405, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
					+ "</Message><RequestId>" + requestId + "</RequestId><HostId>" + host + "</HostId></Error>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		h.set("ETag", "\"" + Blobs.md5(o).toUpperCase() + "\"");
		h.set("x-oss-hash-crc64ecma", Long.toUnsignedString(Blobs.crc64(o)));
		// A Range header is ignored here and the whole object is sent with 200, whereas OSS
		// answers a valid range with 206 and only those bytes.
		send(ex, 200, objectTypes.get(id), o);
	}

	void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null && !"null".equals(type)) ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Query or form parameters, decoded; a repeated key keeps its last value. */
	static Map<String, String> params(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) return p;
		for (String item : query.split("&")) {
			int eq = item.indexOf('=');
			String k = eq < 0 ? item : item.substring(0, eq), v = eq < 0 ? "" : item.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return p;
	}
}
