// Stands in, on loopback, for the web services the app reads (AEMET, Yahoo weather, tides, Red Cross, beach photos).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A proxy-form HTTP server with CONNECT + TLS for the https hosts. Every reply is built by Pages
 * from the request. The JVM's proxy settings point at it, so the URLs in the code stay as they are.
 */
public class WebStandin {
	private static final String PASS = "standin";
	private static int port;
	private static SSLContext ssl;

	/** Starts the server once, points the JVM's proxies and trust at it and returns its port. */
	public static synchronized int start() {
		if (port != 0) return port;
		try {
			File ks = new File(Files.createTempDirectory("standin").toFile(), "standin.p12");
			// The certificate is self-signed and lists only these two hosts, unlike the real https
			// hosts, which present certificates from a public authority; that is why the trust
			// store and default socket factory are changed below.
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-dname", "CN=standin",
					"-ext", "SAN=dns:servicio.mapama.gob.es,dns:query.yahooapis.com", "-validity", "30",
					"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASS).redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(ks)) {
				store.load(in, PASS.toCharArray());
			}
			// The host's first TLS provider (Conscrypt under Robolectric: the JDK's SunJSSE fails there)
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, PASS.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store);
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
			System.setProperty("javax.net.ssl.trustStore", ks.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

			final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread accept = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							final Socket s = server.accept();
							Thread t = new Thread(new Runnable() {
								public void run() {
									serve(s, null);
								}
							}, "standin-conn");
							t.setDaemon(true);
							t.start();
						} catch (IOException e) {
							return;
						}
					}
				}
			}, "standin-accept");
			accept.setDaemon(true);
			accept.start();
			port = server.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException("web stand-in did not start", e);
		}
		String p = Integer.toString(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", p);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", p);
		System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
		return port;
	}

	/** One request per connection; host is set once a CONNECT tunnel speaks TLS. */
	private static void serve(Socket s, String host) {
		try (Socket c = s) {
			c.setSoTimeout(20000);
			InputStream in = c.getInputStream();
			String[] line = readLine(in).split(" ");
			if (line.length < 2) return;
			int len = 0;
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) len = Integer.parseInt(h.substring(15).trim());
			}
			// The body is read and dropped, and the method is never checked, so a reply depends
			// only on host, path and query.
			in.readNBytes(len);
			OutputStream out = c.getOutputStream();
			if (line[0].equals("CONNECT")) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket t = (SSLSocket) ssl.getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
				t.setUseClientMode(false);
				serve(t, line[1].replaceAll(":\\d+$", ""));
				return;
			}
			String target = line[1];
			if (host == null && target.startsWith("http://")) {
				int i = target.indexOf('/', 7);
				host = target.substring(7, i < 0 ? target.length() : i);
				target = i < 0 ? "/" : target.substring(i);
			}
			int q = target.indexOf('?');
			Object[] r = Pages.reply(host, q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1));
			byte[] body = r == null ? "Not found".getBytes(StandardCharsets.ISO_8859_1) : (byte[]) r[1];
			// Each connection gets exactly one reply and is then closed, unlike a real HTTP/1.1
			// server, which can keep the connection alive for more requests.
			out.write(("HTTP/1.1 " + (r == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
					+ (r == null ? "text/plain" : r[0]) + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (Exception e) {
			// the client went away or sent no request (a connect() without a read)
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch = in.read(); ch != -1 && ch != '\n'; ch = in.read()) {
			if (ch != '\r') b.write(ch);
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}
}
