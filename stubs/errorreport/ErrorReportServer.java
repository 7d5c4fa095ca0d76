// Stand-in for the error-report server (prod.sdk.example): HTTPS on 127.0.0.1 that keeps each event and serves files.
package errorreport;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * Answers POST /v1/frontend-error/sentry with 200 and keeps the JSON event (400 if the body is not
 * a JSON object), and GET of a path given to putFile with that file. The self-signed key for
 * 127.0.0.1 is made by keytool at start; sslContext() trusts it.
 */
public final class ErrorReportServer {

    public static final String EVENTS_PATH = "/v1/frontend-error/sentry";

    private final List<JSONObject> events = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SSLContext sslContext;
    private final HttpsServer server;

    public ErrorReportServer() throws Exception {
        File dir = Files.createTempDirectory("errorreport").toFile();
        File store = new File(dir, "server.p12");
        char[] pass = "changeit".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, pass);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] file = files.get(path);
        if (EVENTS_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject event = new JSONObject(new String(body, StandardCharsets.UTF_8));
                synchronized (events) {
                    events.add(event);
                    events.notifyAll();
                }
                answer(exchange, 200, ("{\"id\":\"" + event.optString("event_id") + "\"}").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                answer(exchange, 400, "not a JSON object".getBytes(StandardCharsets.UTF_8));
            }
        } else if (file != null && "GET".equals(exchange.getRequestMethod())) {
            answer(exchange, 200, file);
        } else {
            answer(exchange, 404, ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public SSLContext sslContext() {
        return sslContext;
    }

    public void putFile(String path, byte[] data) {
        files.put(path, data);
    }

    /** Waits up to timeoutMillis until at least count events have come, and returns those received. */
    public List<JSONObject> awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            while (events.size() < count && System.currentTimeMillis() < end) {
                events.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
