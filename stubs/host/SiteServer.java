package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the sites the app reads (publicinfo.example, portal.example, xxgk.hainan.gov.cn,
 * ...), which cannot be reached here. It is not those sites: it serves the sample files of
 * {@code <root>/<host>/<path>} (stubs/site by default) from the JDK's HTTP server on a free
 * loopback port, and points the JVM's HTTP proxy settings at itself, so every HttpURLConnection
 * of the app reaches it unchanged. A path ending in "/" serves its index.html, the query string
 * is ignored, and a missing file answers 404. With several roots the first that holds the file
 * wins, so a test can lay an overlay directory over the sample site.
 */
public final class SiteServer {

	private final HttpServer server;
	private final ExecutorService executor;
	private final File[] roots;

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
	}

	/** Starts a server over the given roots and sets http.proxyHost/http.proxyPort to it. */
	public static SiteServer start(File... roots) {
		try {
			SiteServer s = new SiteServer(roots);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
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
		executor.shutdownNow();
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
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
