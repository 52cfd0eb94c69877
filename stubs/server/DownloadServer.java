/*
 * Stand-in for the app's download servers (zima.co, solar.example, images.example, media.example; JOBS.md section 4):
 * a small HTTP server (JDK com.sun.net.httpserver) that serves, under the same paths as on those hosts, the files the
 * downloads expect from the folder stubs/server/files (satellite elements, solar data, sun image, ambient sounds,
 * faint star catalogue, version files) and the shipped databases of src/main/assets/databases (minor planets and
 * comets, object descriptions, predefined sky situations). The app reaches it through the one base-address setting of
 * tools/DataServer (preference or system property "DownloadBaseAddress", e.g. http://127.0.0.1:8080/ on this machine).
 *
 * Run: java stubs/server/DownloadServer.java [port] [files folder] [databases folder]   (defaults: 8080,
 * stubs/server/files, src/main/assets/databases); tests call start(0, ...) and read the port from the result.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class DownloadServer {

	// paths on the app's hosts that are served from another file: "db:" names a shipped database
	private static final Map<String, String> ALIASES = new HashMap<>();

	static {
		ALIASES.put("MobileObservatoryPro/minor_planets_new.db", "db:minor_planets.db");
		ALIASES.put("MobileObservatoryPro/object_descriptions_2.db", "db:object_descriptions_2.db");
		ALIASES.put("MobileObservatoryPro/skyview_save_predefined.db", "db:skyview_save_predefined.db");
		// SoundDownloader asks media.example for the same zip as DownloadManager
		ALIASES.put("ambient_music.zip", "MobileObservatory/ambient_music.zip");
		ALIASES.put("ambient_music_version.txt", "MobileObservatory/ambient_music_version.txt");
		// the continuum image of the Sun is the visible-light disc
		ALIASES.put("live/sunContinuum.jpg", "live/sunVisual.jpg");
		ALIASES.put("live/sunContinuumHiRes.jpg", "live/sunVisualHiRes.jpg");
	}

	public static HttpServer start(int port, File files, File databases) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", exchange -> serve(exchange, files, databases));
		server.start();
		return server;
	}

	// The file for a request path, or null
	static File resolve(String path, File files, File databases) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		if (name.contains("..") || name.isEmpty())
			return null;
		String alias = ALIASES.get(name);
		if (alias != null)
			name = alias;
		File file = name.startsWith("db:") ? new File(databases, name.substring(3)) : new File(files, name);
		return file.isFile() ? file : null;
	}

	private static void serve(HttpExchange exchange, File files, File databases) throws IOException {
		String method = exchange.getRequestMethod();
		File file = resolve(exchange.getRequestURI().getPath(), files, databases);
		if (file == null || !(method.equals("GET") || method.equals("HEAD"))) {
			exchange.sendResponseHeaders(file == null ? 404 : 405, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
		if (method.equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static String contentType(String name) {
		if (name.endsWith(".txt"))
			return "text/plain; charset=utf-8";
		if (name.endsWith(".jpg"))
			return "image/jpeg";
		if (name.endsWith(".png"))
			return "image/png";
		if (name.endsWith(".gif"))
			return "image/gif";
		if (name.endsWith(".zip"))
			return "application/zip";
		return "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File files = new File(args.length > 1 ? args[1] : "stubs/server/files");
		File databases = new File(args.length > 2 ? args[2] : "src/main/assets/databases");
		start(port, files, databases);
		System.out.println("Download stand-in on port " + port + ", serving " + files + " and " + databases);
	}
}
