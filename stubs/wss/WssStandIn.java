/*
 * A stand-in for a WSS (Web Security Service) server, not part of the app: it lists the
 * password authentication method, checks HTTP Basic users and passes every other request
 * under /WSS on to one protected service (TARGET).
 * Run: java stubs/wss/WssStandIn.java PORT TARGET USER:PASSWORD...
 */
package wss;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WssStandIn {

	static final String PASSWORD_METHOD = "urn:opengeospatial:authNMethod:OWS:1.0:password";

	/** Starts the stand-in on localhost; port 0 takes any free port. */
	public static HttpServer start(int port, String target, String... users) throws IOException {
		Set<String> credentials = new HashSet<>();
		for (String user : users) {
			credentials.add("Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/WSS", exchange -> {
			try {
				handle(exchange, target, credentials);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange, String target, Set<String> credentials) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if ("SERVICE=WSS&REQUEST=GetCapabilities".equalsIgnoreCase(query)) {
			send(exchange, 200, "text/xml", "<Capabilities><AuthenticationMethod>" + PASSWORD_METHOD
				+ "</AuthenticationMethod></Capabilities>");
			return;
		}
		if (!credentials.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"WSS\"");
			send(exchange, 401, "text/plain", "Unauthorized");
			return;
		}
		if ("SERVICE=WSS&REQUEST=Authenticate".equalsIgnoreCase(query)) {
			send(exchange, 200, "text/plain", "Authenticated");
			return;
		}
		String path = exchange.getRequestURI().getRawPath().substring("/WSS".length());
		HttpURLConnection conn = (HttpURLConnection)new URL(target + path + (query == null ? "" : "?" + query))
			.openConnection();
		conn.setRequestMethod(exchange.getRequestMethod());
		for (String header : new String[] {"Content-Type", "X-Forwarded-For"}) {
			String value = exchange.getRequestHeaders().getFirst(header);
			if (value != null) {
				conn.setRequestProperty(header, value);
			}
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0) {
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body);
			}
		}
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		send(exchange, status, conn.getContentType(), in == null ? new byte[0] : in.readAllBytes());
	}

	static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], Arrays.copyOfRange(args, 2, args.length));
		System.out.println("WSS stand-in at http://localhost:" + args[0] + "/WSS/ passing on to " + args[1]);
	}
}
