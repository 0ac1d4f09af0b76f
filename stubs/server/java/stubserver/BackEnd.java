/*
 * The replacement for the program's HTTP back ends (content API, app store, upgrade, stats and
 * logs, auth, weather, ...): a small HTTP server on this machine, started in-process by the start
 * example and by the tests. The JVM reaches it by settings, never by changed URLs: the hosts file
 * beside this folder maps the code's host names to 127.0.0.1; the server listens on the ports the
 * URLs name. Each area's routes are in a class of this package, installed by Routes. Every request
 * is kept, in order, so that a run can read what the program sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class BackEnd {
	/** The ports that the program's URLs name. */
	private static final int[] PORTS = {80, 8088};
	private static BackEnd sInstance;

	/** One request as the server received it. */
	public static final class Request {
		public final String method;
		public final String host;
		public final String path;
		public final String query;
		public final Map<String, String> params;
		public final Map<String, List<String>> headers;
		public final byte[] body;

		Request(String method, String host, String path, String query, Map<String, List<String>> headers, byte[] body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.headers = headers;
			this.body = body;
			this.params = parse(query);
		}

		public String header(String name) {
			for (Map.Entry<String, List<String>> e : headers.entrySet()) {
				if (e.getKey().equalsIgnoreCase(name)) {
					return e.getValue().get(0);
				}
			}
			return null;
		}

		public String bodyText() {
			return new String(body, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return method + " http://" + host + path + (query == null ? "" : "?" + query);
		}
	}

	/** An answer: status, content type, body and headers. */
	public static final class Response {
		public final int status;
		public final String type;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Response json(String json) {
			return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Response text(int status, String text) {
			return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Route {
		Response handle(Request request) throws Exception;
	}

	private static final class Entry {
		final String host;
		final String prefix;
		final Route route;

		Entry(String host, String prefix, Route route) {
			this.host = host;
			this.prefix = prefix;
			this.route = route;
		}
	}

	private final List<Entry> routes = new CopyOnWriteArrayList<Entry>();
	private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	/** Starts the server once for the JVM, with every area's routes. */
	public static synchronized BackEnd start() throws IOException {
		if (sInstance == null) {
			BackEnd backEnd = new BackEnd();
			Routes.install(backEnd);
			for (int port : PORTS) {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				server.createContext("/", backEnd::serve);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				backEnd.servers.add(server);
			}
			sInstance = backEnd;
		}
		return sInstance;
	}

	/** Answers requests to host (without port) whose path starts with pathPrefix; the longest prefix wins. */
	public void route(String host, String pathPrefix, Route route) {
		routes.add(new Entry(host, pathPrefix, route));
	}

	/** The requests received so far, in order, whose host is host and whose path starts with pathPrefix. */
	public List<Request> received(String host, String pathPrefix) {
		List<Request> result = new ArrayList<Request>();
		synchronized (received) {
			for (Request r : received) {
				if (r.host.equals(host) && r.path.startsWith(pathPrefix)) {
					result.add(r);
				}
			}
		}
		return result;
	}

	public void clearReceived() {
		received.clear();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (exchange.getRequestURI().getHost() != null) {
				host = exchange.getRequestURI().getHost();
			}
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
					exchange.getRequestURI().getRawQuery(), new LinkedHashMap<String, List<String>>(exchange.getRequestHeaders()),
					readAll(exchange.getRequestBody()));
			received.add(request);
			Entry best = null;
			for (Entry e : routes) {
				if (e.host.equals(host) && request.path.startsWith(e.prefix)
						&& (best == null || e.prefix.length() > best.prefix.length())) {
					best = e;
				}
			}
			Response response;
			try {
				response = best == null ? Response.text(404, "no route for " + request) : best.route.handle(request);
			} catch (Exception e) {
				response = Response.text(500, String.valueOf(e));
			}
			exchange.getResponseHeaders().set("Content-Type", response.type);
			for (Map.Entry<String, String> h : response.headers.entrySet()) {
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			}
			boolean head = "HEAD".equals(request.method);
			exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length == 0 ? -1 : response.body.length);
			if (!head && response.body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(response.body);
			}
		} finally {
			exchange.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Decodes a query or form body a=1&b=2. */
	public static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException | IOException e) {
				map.put(key, value);
			}
		}
		return map;
	}
}
