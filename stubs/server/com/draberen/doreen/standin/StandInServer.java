/*
 * Stand-in for the maker's content and order servers and for a webshop's own server, none of
 * which can be had here. A small working replacement on the JDK's HTTP server: it serves from the
 * data files in stubs/server/data and does the real work on each request. See README.md.
 */
package com.draberen.doreen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

	private static StandInServer sShared;

	private final HttpServer mServer;
	private final Path mDataDir;

	/** Starts the shared server once, on an ephemeral port of this machine, with the data files. */
	public static synchronized StandInServer shared() throws IOException {
		if (sShared == null) {
			sShared = new StandInServer(Paths.get(System.getProperty("doreen.standin.data", "stubs/server/data")));
		}
		return sShared;
	}

	public StandInServer(Path dataDir) throws IOException {
		mDataDir = dataDir;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.setExecutor(Executors.newCachedThreadPool());
		ContentServer content = new ContentServer(this);
		mServer.createContext("/content/", content);
		mServer.createContext("/rss.xml", content);
		mServer.createContext("/", new ImageServer());
		WebshopServer webshop = new WebshopServer(this);
		mServer.createContext("/api/", webshop);
		mServer.createContext("/appconnect/", webshop);
		mServer.start();
	}

	/** The server's base URL, such as http://host:port/ */
	public String baseURL() {
		return "http://" + address() + "/";
	}

	/** host:port of the server */
	public String address() {
		InetSocketAddress address = mServer.getAddress();
		return address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	String readData(String name) throws IOException {
		return new String(Files.readAllBytes(mDataDir.resolve(name)), StandardCharsets.UTF_8);
	}

	/** The data file with ${HOST} replaced by the address the client reached this server at. */
	String readData(String name, HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return readData(name).replace("${HOST}", host == null ? address() : host);
	}

	/** The query's parameters, in order; a repeated name keeps every value. */
	static Map<String, List<String>> query(HttpExchange exchange) {
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, new ArrayList<String>());
			}
			params.get(name).add(value);
		}
		return params;
	}

	static String param(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
		exchange.close();
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		send(exchange, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void redirect(HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		send(exchange, 302, "text/plain", new byte[0]);
	}
}
