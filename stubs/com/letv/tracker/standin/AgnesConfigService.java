package com.letv.tracker.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics configuration service that Configuration2 queries over HTTP GET
 * (agnes_home/config/query?imei=...; the real one can't be had). It listens on 127.0.0.1 on a free
 * port and answers {"res":{"value":CONFIG}} with the configuration set for the querying device's
 * imei, or the default one, and 404 when there is none. It records the imei of every query.
 */
public final class AgnesConfigService {
	public static final String PATH = "/agnes_home/config/query";

	private final Map<String, String> configurations = new HashMap<String, String>();
	private final List<String> queries = new ArrayList<String>();
	private String defaultConfiguration;
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** The configuration (the JSON object under res.value) for every device without its own. */
	public synchronized void setDefaultConfiguration(String valueJson) {
		defaultConfiguration = valueJson;
	}

	public synchronized void setConfiguration(String imei, String valueJson) {
		configurations.put(imei, valueJson);
	}

	/** The imei parameter of each query so far ("" when it was empty). */
	public synchronized List<String> getQueries() {
		return new ArrayList<String>(queries);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String imei = "";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals("imei")) {
					imei = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				}
			}
		}
		String value;
		synchronized (this) {
			queries.add(imei);
			value = configurations.containsKey(imei) ? configurations.get(imei) : defaultConfiguration;
		}
		byte[] body = value == null ? new byte[0] : ("{\"res\":{\"value\":" + value + "}}").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(value == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
