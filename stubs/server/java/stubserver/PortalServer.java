/*
 * Stand-in for the agents' portal server that the app posts to (PackageUtil.getBaseUrl(context), the
 * preference serverUrlBase, plus paths such as /mobile/android/login.mobile3 and
 * /mobile/cobroke/*.cobroke with an "action" field). That server cannot be had; this small
 * replacement binds to 127.0.0.1, keeps its data in memory from stubserver/seed.json and does the
 * work of each call it knows (find, store, filter, sort, page), replying with the JSON keys the
 * app reads; GETs of files (photos, reports) get their stored bytes (onFiles, MediaActions).
 * Subscriptions and payments stay unpaid: only grantSubscription, a test's own call, can give an
 * account a subscription code.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PortalServer {
	private final HttpServer http;
	private final ExecutorService executor;
	private final Store store;
	private final Map<String, Action> routes = new HashMap<String, Action>();
	private final Map<String, FileAction> files = new HashMap<String, FileAction>();

	/** A file the server sends as it is: its bytes and content type. */
	static final class File {
		final byte[] bytes;
		final String contentType;

		File(byte[] bytes, String contentType) {
			this.bytes = bytes;
			this.contentType = contentType;
		}
	}

	/** Finds the file a GET names (path and query), or null when there is none. */
	interface FileAction {
		File handle(Request request, Store store) throws Exception;
	}

	/** App areas: each may add a class stubserver.<Area>Actions with a static register(PortalServer), and a seed-<area>.json. */
	static final String[] AREAS = {"Search", "MyListings", "Research", "Messaging", "Services", "Mortgage", "Photos", "Media", "ListingServices"};

	private PortalServer(int port) throws Exception {
		store = Store.loadSeed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.setBaseUrl("http://127.0.0.1:" + http.getAddress().getPort());
		LoginActions.register(this);
		ListingActions.register(this);
		SsmActions.register(this);
		AccountActions.register(this);
		NetworkActions.register(this);
		TransactionActions.register(this);
		for (String area : AREAS) {
			try {
				Class.forName("stubserver." + area + "Actions").getDeclaredMethod("register", PortalServer.class).invoke(null, this);
			} catch (ClassNotFoundException e) {
				// this area adds no actions of its own
			}
		}
		http.createContext("/", this::serve);
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static PortalServer start(int port) {
		try {
			PortalServer server = new PortalServer(port);
			server.http.start();
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("portal stand-in could not start on port " + port, e);
		}
	}

	public String baseUrl() {
		return store.baseUrl();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Test-only: gives the account a subscription code (e.g. "HRD") valid for a year, as a paid
	 * sign-up would. Not reachable over HTTP.
	 */
	public void grantSubscription(String email, String code) {
		synchronized (store) {
			JsonObject user = store.userByEmail(email);
			if (user == null) {
				throw new IllegalArgumentException("no seeded account " + email);
			}
			Calendar expiry = Calendar.getInstance();
			expiry.add(Calendar.YEAR, 1);
			user.addProperty("subscriptionType", code);
			user.addProperty("subscriptionExpiry", Store.format(expiry.getTime(), "dd MMM yyyy"));
		}
	}

	/**
	 * Test-only: enrols the account in the mortgage VIP programme, as its paid sign-up would (the
	 * flag hasMortgageRateAccess reads). Not reachable over HTTP.
	 */
	public void grantMortgageVip(String email) {
		synchronized (store) {
			JsonObject user = store.userByEmail(email);
			if (user == null) {
				throw new IllegalArgumentException("no seeded account " + email);
			}
			user.addProperty("mortgageVip", true);
		}
	}

	/** The action registered so far for the path and action name, or null. */
	Action route(String path, String action) {
		return routes.get(path + "#" + (action == null ? "" : action));
	}

	/** Registers an action; a null action name is the path's call without an action field. */
	void on(String path, String action, Action handler) {
		routes.put(path + "#" + (action == null ? "" : action), handler);
	}

	/** Registers the files served for GETs of paths that start with the prefix (calls with an action go to on's actions). */
	void onFiles(String prefix, FileAction handler) {
		files.put(prefix, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		JsonObject reply;
		try {
			Request request = Request.read(exchange);
			String action = request.action();
			Action handler = routes.get(request.path() + "#" + (action == null ? "" : action));
			File file = null;
			if (handler == null && "GET".equals(request.method())) {
				for (Map.Entry<String, FileAction> e : files.entrySet()) {
					if (file == null && request.path().startsWith(e.getKey())) {
						synchronized (store) {
							file = e.getValue().handle(request, store);
						}
					}
				}
			}
			if (file != null) {
				send(exchange, 200, file.contentType, file.bytes);
				return;
			}
			if (handler == null) {
				status = 404;
				reply = Store.error("No such call: " + request.path() + (action == null ? "" : " action " + action));
			} else {
				synchronized (store) {
					reply = handler.handle(request, store);
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = Store.error("Server error: " + e);
		}
		send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(System.getProperty("portal.port", "8089"));
		PortalServer server = start(port);
		System.out.println(server.baseUrl());
	}
}
