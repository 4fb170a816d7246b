package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the app's servers (not the real ones): one local server on 127.0.0.1 that answers HTTP on port 80
 * (and TLS there too, for the US pre/post-market stream's wss on port 80) and HTTPS/WSS on port 443 for every placeholder host in stubs/hosts. Each part registers the endpoints its jobs
 * call ({@link #route}) and its WebSockets ({@link #socket}); the longest registered path prefix answers.
 * Its certificate is made at start and trusted by this JVM only.
 */
public final class LocalServer {
    /** Answers one HTTP request. */
    public interface Endpoint {
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private static final Map<String, Supplier<WebSocketListener>> sockets = new ConcurrentHashMap<>();
    private static final List<MockWebServer> servers = new ArrayList<>();
    private static java.nio.channels.FileLock portLock;

    private LocalServer() {
    }

    public static void route(String pathPrefix, Endpoint endpoint) {
        endpoints.put(pathPrefix, endpoint);
    }

    public static void socket(String path, Supplier<WebSocketListener> listener) {
        sockets.put(path, listener);
    }

    /** Starts both ports once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (!servers.isEmpty()) {
            return;
        }
        HeldCertificate.Builder certificate = new HeldCertificate.Builder().commonName("localhost")
                .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1");
        for (String line : Files.readAllLines(Paths.get("stubs/hosts"))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) {
                certificate.addSubjectAlternativeName(parts[1]);
            }
        }
        HeldCertificate held = certificate.build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(held).build();
        HandshakeCertificates trust = new HandshakeCertificates.Builder()
                .addTrustedCertificate(held.certificate()).addPlatformTrustedCertificates().build();
        SSLContext.setDefault(trust.sslContext());
        HttpsURLConnection.setDefaultSSLSocketFactory(trust.sslSocketFactory());
        // OkHttp clients read the trust store named by the system properties, not the default context.
        java.io.File file = java.io.File.createTempFile("local-trust", ".p12");
        file.deleteOnExit();
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            java.security.KeyStore store = java.security.KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("local", held.certificate());
            store.store(out, "local".toCharArray());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "local");

        MockWebServer plain = new MockWebServer();
        MockWebServer secure = new MockWebServer();
        secure.useHttps(serverCertificates.sslSocketFactory(), false);
        for (MockWebServer server : new MockWebServer[] {plain, secure}) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request);
                }
            });
            servers.add(server);
        }
        // Another test run on this machine holds the ports until its JVM ends: wait for its lock.
        portLock = java.nio.channels.FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stubs-local-server.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE).lock();
        plain.start(InetAddress.getByName("127.0.0.1"), 0);
        secure.start(InetAddress.getByName("127.0.0.1"), 443);
        // Port 80 takes plain HTTP and, for the US pre/post-market stream (wss on port 80), TLS: a
        // connection whose first byte opens a TLS handshake goes to the secure server, others to the plain one.
        java.net.ServerSocket front = new java.net.ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    java.net.Socket client = front.accept();
                    Thread pass = new Thread(() -> pass(client, plain.getPort()), "local-server-80");
                    pass.setDaemon(true);
                    pass.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "local-server-80");
        accept.setDaemon(true);
        accept.start();
    }

    /** Hands one port-80 connection to the plain server or, for a TLS handshake (first byte 0x16), to port 443. */
    static void pass(java.net.Socket client, int plainPort) {
        try (java.net.Socket c = client) {
            java.io.PushbackInputStream in = new java.io.PushbackInputStream(c.getInputStream(), 1);
            int first = in.read();
            if (first < 0) {
                return;
            }
            in.unread(first);
            try (java.net.Socket target = new java.net.Socket(InetAddress.getByName("127.0.0.1"), first == 0x16 ? 443 : plainPort)) {
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                        target.shutdownOutput();
                    } catch (IOException e) {
                        // either side went away
                    }
                }, "local-server-80");
                up.setDaemon(true);
                up.start();
                target.getInputStream().transferTo(c.getOutputStream());
                c.shutdownOutput();
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // either side went away
        }
    }

    static MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl() == null ? "/" : request.getRequestUrl().encodedPath();
        Supplier<WebSocketListener> socket = sockets.get(path);
        if (socket != null && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(socket.get());
        }
        String best = null;
        for (String prefix : endpoints.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            return new MockResponse().setResponseCode(404).setBody("no endpoint: " + path);
        }
        try {
            return endpoints.get(best).handle(request);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }
}
