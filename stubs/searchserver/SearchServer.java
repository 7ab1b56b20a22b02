// Replacement for the app's search server, which can't be had. It searches a folder of mp3 files,
// laid out as <singer>/<album>/<name>.mp3, for the query in each song's name, singer or album,
// answers a JSON array of {name, singer, album, url}, and serves each file at its url.
// Run alone: java stubs/searchserver/SearchServer.java <folder> [port, 8765 by default]
package searchserver;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.stream.*;

public class SearchServer {

	public static HttpServer start(File folder, int port) throws IOException {
		final Path root = folder.toPath();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String path = uri.getPath(), query = uri.getQuery(), host = exchange.getRequestHeaders().getFirst("Host");
			byte[] body = null;
			if (path.startsWith("/files/") && !path.contains("..") && root.resolve(path.substring(7)).toFile().isFile()) {
				body = Files.readAllBytes(root.resolve(path.substring(7)));
			} else if (path.equals("/search") && query != null && query.startsWith("q=")) {
				StringBuilder json = new StringBuilder();
				try (Stream<Path> files = Files.walk(root)) {
					for (Path rel : files.filter(p -> p.toString().endsWith(".mp3")).map(root::relativize).sorted().toArray(Path[]::new)) {
						int n = rel.getNameCount();
						String name = rel.getFileName().toString().replaceAll("\\.mp3$", "");
						String album = n > 1 ? rel.getName(n - 2).toString() : "", singer = n > 2 ? rel.getName(n - 3).toString() : "";
						if ((name + "\n" + singer + "\n" + album).toLowerCase().contains(query.substring(2).toLowerCase())) {
							String url = new URI("http", host, "/files/" + rel.toString().replace('\\', '/'), null, null).toASCIIString();
							json.append(json.length() > 0 ? "," : "").append(String.format("{\"name\":%s,\"singer\":%s,\"album\":%s,\"url\":%s}",
									quote(name), quote(singer), quote(album), quote(url)));
						}
					}
				} catch (URISyntaxException e) {
					throw new IOException(e);
				}
				body = ("[" + json + "]").getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
	}
}
