// Replaces the app's search server: /?q= lists [name, singer, album, url] of the matching songs
// <singer>/<album>/<name>.mp3 of a folder; url serves the file.
package searchserver;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.stream.Stream;

public class SearchServer {

	public static HttpServer start(File folder, int port) throws IOException {
		Path root = folder.toPath();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getQuery(), json = "";
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
			if (query != null) try (Stream<Path> songs = Files.walk(root, 3)) {
				for (Object song : songs.filter(p -> p.getNameCount() - root.getNameCount() == 3 && p.toString().endsWith(".mp3")).toArray()) {
					Path s = root.relativize((Path) song);
					String tags = s.getName(2).toString().replace(".mp3", "") + "\",\"" + s.getName(0) + "\",\"" + s.getName(1);
					if (tags.toLowerCase().contains(query.substring(2).toLowerCase())) {
						json += (json.isEmpty() ? "[\"" : ",[\"") + tags + "\",\"http://" + exchange.getRequestHeaders().getFirst("Host") + "/"
								+ URLEncoder.encode(s.toString(), "UTF-8").replace("+", "%20").replace("%2F", "/") + "\"]";
					}
				}
			}
			byte[] body = query != null ? ("[" + json + "]").getBytes("UTF-8") : Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), 8765);
	}
}
