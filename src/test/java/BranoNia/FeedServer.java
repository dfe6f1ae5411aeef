package BranoNia;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves the test feeds on loopback: /name from src/test/resources/feeds, /private/name behind basic
 * credentials ann:secret, /token/name behind the bearer token tok, /slow/name after two seconds. As
 * a proxy it serves the same paths of any host.
 */
class FeedServer implements AutoCloseable {

	static final Path FEEDS = Paths.get("src/test/resources/feeds").toAbsolutePath();
	final HttpServer server;

	FeedServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			if (path.startsWith("/private/") && !("Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes())).equals(auth)) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"feeds\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			if (path.startsWith("/token/") && !"Bearer tok".equals(auth)) {
				exchange.sendResponseHeaders(403, -1);
				exchange.close();
				return;
			}
			if (path.startsWith("/slow/")) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}
			Path file = FEEDS.resolve(path.substring(path.lastIndexOf('/') + 1));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	/** An open connection with the given properties, as RSSDriver.connect makes one. */
	static BaseConnection connect(String... pairs) throws Exception {
		InternalConnection c = new InternalConnection("test");
		c.setProperty("Timeout", "60");
		c.setProperty("Verbosity", "1");
		for (int i = 0; i < pairs.length; i += 2)
			c.setProperty(pairs[i], pairs[i + 1]);
		c.open();
		return (BaseConnection) JdbcFactory.createConnection(c);
	}

	public void close() {
		server.stop(0);
	}
}
