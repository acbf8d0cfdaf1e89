// Stands in for the app's HTTP backend (the API host and the feedback, op, static, img, stat,
// picstat, app update and m hosts) and the sign-in providers' hosts (ProviderRoutes), which cannot
// be reached here. A small working server on 127.0.0.1: its answers are computed from catalog.json
// and from what the app sends.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppUrls;
import unnamed.PrefUtils;

public class Backend {

	/** Answers one path. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** The app's host preferences and the hosts.json key that carries each. */
	static final String[][] HOST_KEYS = {
			{"url_waqu_api", "api"},
			{"url_feedback_api", "feedback"},
			{"url_op_api", "op"},
			{"url_static_api", "static"},
			{"url_picstat_api", "picstat"},
			{"url_stat_api", "stat"},
			{"url_img_api", "img"},
			{"url_app_update_api", "appupdate"},
			{"url_m_api", "m"},
	};

	private static final Gson GSON = new Gson();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Handler> routes = new ConcurrentHashMap<>();
	private final Map<String, Deque<Integer>> faults = new ConcurrentHashMap<>();
	private final List<Request> received = Collections.synchronizedList(new ArrayList<>());
	private final Catalog catalog;
	private final State state = new State();

	private Backend(Catalog catalog) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		Routes.install(this);
	}

	/**
	 * Starts a backend on a free port of 127.0.0.1 with the shipped catalog.
	 */
	public static Backend start() throws IOException {
		Backend backend = new Backend(Catalog.load());
		backend.server.start();
		return backend;
	}

	/**
	 * Starts a backend and points the running app's hosts at it.
	 */
	public static Backend startForApp() throws IOException {
		Backend backend = start();
		backend.pointApp();
		return backend;
	}

	/**
	 * Writes the app's host settings so that every host is this server, the way hosts.json would,
	 * and has the app build its urls again.
	 */
	public void pointApp() {
		for (String[] key : HOST_KEYS) {
			PrefUtils.putString(key[0], baseUrl());
		}
		for (String key : OldRoutes.HOST_KEYS) {
			PrefUtils.putString(key, baseUrl());
		}
		for (String key : ProviderRoutes.HOST_KEYS) {
			PrefUtils.putString(key, baseUrl());
		}
		PrefUtils.putString("app_common_host", "online");
		PrefUtils.putString("url_hosts_config", baseUrl() + "hosts.json");
		AppUrls.instance = null;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port/" */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public Catalog catalog() {
		return catalog;
	}

	public State state() {
		return state;
	}

	/** The requests answered so far, in the order their answers were made. */
	public List<Request> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** Serves path (like "/v4/config/appconfig.json") with handler. */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	/** The next request to path gets the HTTP status instead of its answer. */
	public void failNext(String path, int status) {
		faults.computeIfAbsent(path, p -> new ArrayDeque<>()).add(status);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI(),
					exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
			Integer fault = null;
			Deque<Integer> pending = faults.get(request.path);
			if (pending != null) {
				fault = pending.poll();
			}
			Handler handler = routes.get(request.path);
			if (fault != null) {
				reply = Reply.error(fault, "fault injected");
			} else if (handler == null) {
				reply = Reply.error(404, "no such path: " + request.path);
			} else {
				reply = handler.handle(request);
			}
			received.add(request);
		} catch (Exception e) {
			reply = Reply.error(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** The hosts.json answer: every host key is this server. */
	Map<String, String> hosts() {
		Map<String, String> hosts = new LinkedHashMap<>();
		for (String[] key : HOST_KEYS) {
			hosts.put(key[1], baseUrl());
		}
		return hosts;
	}

	static Gson gson() {
		return GSON;
	}
}
