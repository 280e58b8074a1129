package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A stand-in for the sites the app reads (publicinfo.example, portal.example, xxgk.hainan.gov.cn,
 * ...), which cannot be reached here. It is not those sites: it serves the sample files of
 * {@code <root>/<host>/<path>} (stubs/site by default) from the JDK's HTTP server on a free
 * loopback port, and points the JVM's HTTP proxy settings at itself, so every HttpURLConnection
 * of the app reaches it unchanged. A path ending in "/" serves its index.html, the query string
 * is ignored, and a missing file answers 404. With several roots the first that holds the file
 * wins, so a test can lay an overlay directory over the sample site. HTTPS goes through a CONNECT
 * tunnel (https.proxyHost/https.proxyPort) that ends TLS with a self-signed certificate for the
 * sample site's hosts, made once by the JDK's keytool and the only one the JVM's HTTPS clients
 * trust, and passes the plain requests on to the same server.
 */
public final class SiteServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final File[] roots;
	private final ServerSocket tunnel;
	private final List<String> tunnelled = new CopyOnWriteArrayList<>();
	private static SSLContext tls;

	private SiteServer(File[] roots) throws IOException {
		this.roots = roots.clone();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "SiteServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		executor.execute(this::accept);
	}

	/** Starts a server over the given roots and sets http.proxyHost/http.proxyPort and https.* to it. */
	public static SiteServer start(File... roots) {
		try {
			SiteServer s = new SiteServer(roots);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			// This replaces the socket factory for every later HttpsURLConnection in the JVM, not
			// only the app's. While it is set, hosts whose certificate is not the one made in
			// tls() fail the handshake.
			HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Stops the server and clears the proxy settings if they still point at it. */
	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// closed already
		}
		executor.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** The host:port of each CONNECT the tunnel has served, in order. */
	public List<String> tunnelled() {
		return new ArrayList<>(tunnelled);
	}

	/** The sample site, stubs/site, looked up from the working directory (the project root). */
	public static File siteDir() {
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File site = new File(d, "stubs/site");
			if (site.isDirectory()) {
				return site;
			}
		}
		throw new IllegalStateException("stubs/site not found from " + System.getProperty("user.dir"));
	}

	private void accept() {
		try {
			while (true) {
				Socket socket = tunnel.accept();
				executor.execute(() -> connect(socket));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** Answers a CONNECT, ends its TLS and pipes the plain bytes to and from the HTTP server. */
	private void connect(Socket socket) {
		try (Socket client = socket) {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			String[] line = head.toString().split(" ", 3); // CONNECT host:port HTTP/1.1
			if (line.length < 3 || !line[0].equals("CONNECT") || !line[1].matches(".+:\\d+")) {
				return;
			}
			tunnelled.add(line[1]);
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			int colon = line[1].lastIndexOf(':');
			// Forwarding ignores the CONNECT target: every tunnel leads to the same local HTTP
			// server, which then picks the file by the Host header of the decrypted request.
			try (SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(client,
					line[1].substring(0, colon), Integer.parseInt(line[1].substring(colon + 1)), true);
					Socket plain = new Socket(InetAddress.getLoopbackAddress(), port())) {
				secure.setUseClientMode(false);
				executor.execute(() -> pipe(plain, secure));
				pipe(secure, plain);
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException | UnsupportedOperationException e) {
			// one side closed
		}
	}

	/**
	 * A self-signed key and certificate for the host directories of the sample site, made once by
	 * the JDK's keytool: the server side of the tunnel uses the key, and the client side trusts
	 * exactly the certificate.
	 */
	private static synchronized SSLContext tls() {
		if (tls != null) {
			return tls;
		}
		try {
			File dir = Files.createTempDirectory("SiteServer").toFile();
			File store = new File(dir, "site.p12");
			StringBuilder san = new StringBuilder("SAN=");
			for (File host : siteDir().listFiles(File::isDirectory)) {
				san.append(san.length() > 4 ? ",dns:" : "dns:").append(host.getName());
			}
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "site",
					"-keyalg", "EC", "-dname", "CN=SiteServer stand-in", "-validity", "7", "-ext", san.toString())
					.redirectErrorStream(true).start();
			String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
			char[] pass = "stand-in".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			store.delete();
			dir.delete();
			KeyStore trusted = KeyStore.getInstance("PKCS12");
			trusted.load(null, null);
			trusted.setCertificateEntry("site", keys.getCertificate("site"));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			tls = context;
			return tls;
		} catch (IOException | GeneralSecurityException | InterruptedException e) {
			throw new IllegalStateException("no TLS key for the stand-in", e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			if (!method.equals("GET") && !method.equals("HEAD")) {
				send(ex, 405, "text/plain; charset=UTF-8", "405 Method Not Allowed".getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = find(ex);
			if (file == null) {
				send(ex, 404, "text/plain; charset=UTF-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
		} finally {
			ex.close();
		}
	}

	/** The file for the request, or null. A proxied request carries the full URL. */
	private File find(HttpExchange ex) {
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				return null;
			}
			host = host.replaceFirst(":\\d+$", "");
		}
		host = host.toLowerCase(Locale.ROOT);
		String path = uri.getPath();
		if (path == null || path.isEmpty()) {
			path = "/";
		}
		// The query string never reaches the lookup, so URLs that differ only in their query get
		// the same file, where a live site may answer them differently.
		if (path.endsWith("/")) {
			path += "index.html";
		}
		String rel = host + path;
		for (String part : rel.split("/")) {
			if (part.equals("..") || part.equals(".")) {
				return null; // no way out of the roots
			}
		}
		for (File root : roots) {
			File f = new File(root, rel);
			if (f.isFile()) {
				return f;
			}
		}
		return null;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "html":
		case "htm":
			return "text/html; charset=UTF-8";
		case "json":
		case "jsp":
			return "text/plain; charset=UTF-8";
		case "png":
			return "image/png";
		default:
			return "application/octet-stream";
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
