// Stand-in for the T store PAS ad server (http://ads.example/APP/...), not the real thing.
// Serves the made-up apps of stubs/adserver/apps.xml (read from the working directory) and keeps
// in memory what was asked. The app reaches it via -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasAdServer {
	static final Path DIR = Path.of("stubs/adserver");

	private final HttpServer server;
	private final List<String> apps = new ArrayList<>();        // one <app>...</app> block each
	private final List<String> requests = new ArrayList<>();
	private final Map<String, Set<String>> downloaded = new HashMap<>(); // phone -> pids
	private final Map<String, Integer> rewards = new HashMap<>();        // phone -> total reward
	private int next;                                            // next app pas_random serves

	private PasAdServer(int port) throws IOException {
		Matcher m = Pattern.compile("<app>.*?</app>", Pattern.DOTALL)
				.matcher(Files.readString(DIR.resolve("apps.xml")));
		while (m.find()) apps.add(m.group());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static PasAdServer start(int port) throws IOException {
		return new PasAdServer(port);
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); }

	/** Requests received, each "METHOD /path?params" with the query or form body decoded. */
	public synchronized List<String> requests() { return new ArrayList<>(requests); }

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String raw = "POST".equals(ex.getRequestMethod())
				? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
				: ex.getRequestURI().getRawQuery();
		String query = raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8);
		requests.add(ex.getRequestMethod() + " " + path + (query.isEmpty() ? "" : "?" + query));
		Map<String, String> p = new HashMap<>();
		for (String kv : (raw == null ? "" : raw).split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		String phone = p.getOrDefault("phone", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/APP/icon/") && Files.exists(DIR.resolve(name))) {
			send(ex, "image/png", Files.readAllBytes(DIR.resolve(name)));
		} else if (name.equals("pas_list_xml.asp")) {
			sendXml(ex, "<apps>" + String.join("", apps) + "</apps>");
		} else if (name.equals("pas_random_xml_v2.asp")) {
			sendXml(ex, "<apps>" + apps.get(next++ % apps.size()) + "</apps>");
		} else if (name.equals("pas_down.asp") || name.equals("pas_down_all.asp")) {
			String pids = name.equals("pas_down.asp") ? p.getOrDefault("pid", "") : p.getOrDefault("pids", "");
			Set<String> got = downloaded.computeIfAbsent(phone, k -> new HashSet<>());
			boolean any = false;
			for (String pid : pids.split("\\|")) {
				String app = app(pid);
				if (app != null && got.add(pid)) {
					any = true;
					rewards.merge(phone, Integer.parseInt(tag("reward", app)), Integer::sum);
				}
			}
			sendXml(ex, "<pas><result>" + (any ? "P0000" : "P9102") + "</result><total_reward>"
					+ rewards.getOrDefault(phone, 0) + "</total_reward></pas>");
		} else if (name.equals("pas_count_xml.asp")) {
			sendXml(ex, "<pas><total_count>" + apps.size() + "</total_count></pas>");
		} else if (name.equals("pas_list.asp")) {
			StringBuilder h = new StringBuilder("<html><body><h3>T store PAS (stand-in)</h3>");
			List<String> pids = new ArrayList<>();
			for (String app : apps) {
				pids.add(tag("pid", app));
				h.append("<p><img src=\"").append(tag("icon_filename", app)).append("\"> ")
						.append(tag("app_name", app)).append(" <a href=\"pas:").append(tag("pid", app))
						.append("\">download</a> <a href=\"market://details?id=").append(tag("package_name", app))
						.append("\">market</a></p>");
			}
			h.append("<p><a href=\"pasall:").append(String.join("|", pids)).append("\">download all</a></p></body></html>");
			send(ex, "text/html; charset=UTF-8", h.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}

	private String app(String pid) {
		for (String app : apps) if (tag("pid", app).equals(pid)) return app;
		return null;
	}

	private static String tag(String tag, String text) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text);
		return m.find() ? m.group(1) : "";
	}

	private static void sendXml(HttpExchange ex, String body) throws IOException {
		send(ex, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	public static void main(String[] args) throws IOException {
		PasAdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("PAS ad-server stand-in on 127.0.0.1:" + s.port());
	}
}
