// Stand-in for the cross-promotion ad server at http://ads.example/android/index.php: a small HTTP
// server on 127.0.0.1 port 80 that answers method=getList with the list file it was given, as it
// is, and method=adCount with a short body, and keeps what it was asked.
// Run by hand: java stubs/host/adserver/AdServer.java <list.json>
// (the app reaches it when ads.example names this machine, e.g. -Djdk.net.hosts.file=stubs/hosts).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdServer {
	private final HttpServer server;
	private final Path list;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private AdServer(Path list) throws IOException {
		this.list = list;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/android/index.php", this::handle);
		server.start();
	}

	public static AdServer start(Path list) throws IOException {
		return new AdServer(list);
	}

	/** Each request as "METHOD query", in the order received. */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String request = exchange.getRequestMethod() + " " + query;
		System.out.println("AdServer: " + request);
		exchange.getRequestBody().readAllBytes();
		byte[] body;
		int status = 200;
		if ("method=getList".equals(query)) {
			body = Files.readAllBytes(list);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else if (query != null && query.startsWith("method=adCount&pid=")) {
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else {
			status = 404;
			body = "unknown method".getBytes(StandardCharsets.UTF_8);
		}
		requests.add(request);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java AdServer.java <list.json>");
			System.exit(2);
		}
		start(Paths.get(args[0]));
		System.out.println("AdServer: serving " + args[0] + " on http://127.0.0.1:80/android/index.php");
	}
}
