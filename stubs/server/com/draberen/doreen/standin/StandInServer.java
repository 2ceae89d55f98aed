/*
 * Stand-in for the maker's content and order servers and for a webshop's own server, none of
 * which can be had here. A small working replacement on the JDK's HTTP server: it serves from the
 * data files in stubs/server/data and does the real work on each request. One port speaks both
 * http and https, as a shop's host does: a connection that opens with a TLS handshake goes to an
 * HTTPS server with a certificate made at start for this machine, the others to the HTTP server.
 * See README.md.
 */
package com.draberen.doreen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	private static StandInServer sShared;
	/** The password of the key store that holds the certificate */
	public static final String KEY_STORE_PASSWORD = "standin";

	private final HttpServer mServer;
	private final HttpsServer mSecureServer;
	private final ServerSocket mFront;
	private final ExecutorService mPool = Executors.newCachedThreadPool();
	private final Path mDataDir;
	private final Path mKeyStore;

	/** Starts the shared server once, on an ephemeral port of this machine, with the data files. */
	public static synchronized StandInServer shared() throws IOException {
		if (sShared == null) {
			sShared = new StandInServer(Paths.get(System.getProperty("doreen.standin.data", "stubs/server/data")));
		}
		return sShared;
	}

	public StandInServer(Path dataDir) throws IOException {
		mDataDir = dataDir;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mKeyStore = Files.createTempDirectory("standin").resolve("standin.p12");
		mServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		mSecureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		mSecureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext(loopback)));
		ContentServer content = new ContentServer(this);
		ImageServer images = new ImageServer();
		WebshopServer webshop = new WebshopServer(this);
		for (HttpServer server : new HttpServer[] { mServer, mSecureServer }) {
			server.setExecutor(mPool);
			server.createContext("/content/", content);
			server.createContext("/rss.xml", content);
			server.createContext("/", images);
			server.createContext("/api/", webshop);
			server.createContext("/appconnect/", webshop);
			server.start();
		}
		mFront = new ServerSocket(0, 50, loopback);
		mPool.execute(new Runnable() {
			public void run() {
				accept();
			}
		});
	}

	/** The server's base URL, such as http://host:port/ */
	public String baseURL() {
		return "http://" + address() + "/";
	}

	/** host:port of the server */
	public String address() {
		return mFront.getInetAddress().getHostAddress() + ":" + mFront.getLocalPort();
	}

	/** The PKCS12 key store with the server's certificate, for a client to trust */
	public Path keyStore() {
		return mKeyStore;
	}

	/** A certificate for this machine's loopback address, made with the JDK's keytool. */
	private SSLContext sslContext(InetAddress loopback) throws IOException {
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", mKeyStore.toString(), "-storetype", "PKCS12",
				"-storepass", KEY_STORE_PASSWORD, "-alias", "standin", "-keyalg", "RSA", "-validity", "30",
				"-dname", "CN=" + loopback.getHostAddress(), "-ext", "san=ip:" + loopback.getHostAddress()).inheritIO().start();
		try {
			if (process.waitFor() != 0) {
				throw new IOException("keytool could not make the certificate");
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(mKeyStore)) {
				store.load(in, KEY_STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			keys.init(store, KEY_STORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			context.init(keys.getKeyManagers(), null, null);
			// Sets up the JDK's TLS now, before a test's sandbox puts its own provider first
			context.createSSLEngine();
			return context;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Hands each connection to the HTTPS server when it opens with a TLS handshake, else to the HTTP server. */
	private void accept() {
		while (true) {
			try {
				final Socket client = mFront.accept();
				mPool.execute(new Runnable() {
					public void run() {
						route(client);
					}
				});
			} catch (IOException e) {
				return;
			}
		}
	}

	private void route(final Socket client) {
		try {
			InputStream in = client.getInputStream();
			int first = in.read();
			if (first < 0) {
				close(client);
				return;
			}
			HttpServer target = first == 0x16 ? mSecureServer : mServer;
			final Socket server = new Socket(target.getAddress().getAddress(), target.getAddress().getPort());
			server.getOutputStream().write(first);
			mPool.execute(new Runnable() {
				public void run() {
					pipe(server, client);
				}
			});
			pipe(client, server);
		} catch (IOException e) {
			close(client);
		}
	}

	/** Copies what one side sends to the other until either side closes, then closes both. */
	private static void pipe(Socket from, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int count = in.read(buffer); count >= 0; count = in.read(buffer)) {
				out.write(buffer, 0, count);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
		close(from);
		close(to);
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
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
