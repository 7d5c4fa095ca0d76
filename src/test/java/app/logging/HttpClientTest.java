/*
 * Exercises HttpClient's blocking send, its main-thread async send and its streamed download
 * against one local HTTPS test server kept in a static field for the whole class. Before each test
 * the default HTTPS socket factory is taken from that server's SSL context, and after the last
 * test the server is stopped once.
 */
package app.logging;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import errorreport.ErrorReportServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ErrorReportServer server;

    @Before
    public void startServer() throws Exception {
        // Made once, inside the test environment, so that its TLS provider serves both ends.
        if (server == null) {
            server = new ErrorReportServer();
        }
        // Runs before every test, not only the one that creates the server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private NetworkRequest get(String url) {
        return new NetworkRequest("GET", url, null, null);
    }

    @Test
    public void sendGivesTheBodyOfA2xxTheErrorOfOtherAnswersAndRefusesHttp() throws Exception {
        // Three cases share this test: a 2xx gives its body, a 404 gives no body but the server's
        // error text, and a plain-http URL gets code 702 with an IllegalStateException cause.
        server.putFile("/hello.txt", "hi there".getBytes());
        HttpResponse ok = HttpClient.send(get(server.url("/hello.txt")));
        assertEquals(200, ok.getCode());
        assertEquals("hi there", ok.getBody());

        HttpResponse missing = HttpClient.send(get(server.url("/missing")));
        assertEquals(404, missing.getCode());
        assertFalse(missing.isSuccessful());
        assertNull(missing.getBody());
        assertEquals("no /missing", missing.getErrorResponse().errorBody);

        // Same URL with only the scheme changed, so the refusal rests on the scheme and not the
        // path.
        HttpResponse http = HttpClient.send(get(server.url("/hello.txt").replace("https:", "http:")));
        assertEquals(702, http.getCode());
        assertTrue(http.getErrorResponse().getCause() instanceof IllegalStateException);
    }

    @Test
    public void sendAsyncAnswersOnTheMainThread() throws Exception {
        NetworkRequest post = new NetworkRequest("POST", server.url(ErrorReportServer.EVENTS_PATH),
                Map.of("Content-Type", "application/json"), null, "{\"event_id\":\"e1\"}");
        AtomicReference<HttpResponse> answer = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        HttpClient.sendAsync(post, new HttpCallback() {
            public void onResponse(HttpResponse result) {
                looper.set(Looper.myLooper());
                answer.set(result);
            }

            public void onError(Exception result) {
            }
        });
        // The callback is expected on the main looper, which here runs queued work only when
        // idled, so the loop idles it every 10 ms until an answer arrives or 10 s pass.
        long end = System.currentTimeMillis() + 10000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("{\"id\":\"e1\"}", answer.get().getBody());
        assertSame(getMainLooper(), looper.get());
        // The body shows the server answered with the event's id; awaitEvents(1, 0) confirms the
        // posted event itself was stored.
        assertEquals("e1", server.awaitEvents(1, 0).get(0).getString("event_id"));
    }

    @Test
    public void downloadFileReportsProgressAsItStreams() throws Exception {
        // 100,000 bytes each set to its index cut to a byte, 0 to 255 repeating, so any lost or
        // reordered chunk changes the file.
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        server.putFile("/files/big.bin", data);
        List<int[]> progress = new ArrayList<>();
        File dir = new File(folder.getRoot(), "downloads");

        HttpResponse response = HttpClient.downloadFile(get(server.url("/files/big.bin")), dir.getPath(), "big.bin",
                (soFar, total) -> progress.add(new int[]{soFar, total}));

        assertEquals(200, response.getCode());
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "big.bin").toPath()));
        // More than two reports and a first one below the full size show progress came while
        // streaming, not only at the end; the last must be (100000, 100000).
        assertTrue(progress.size() > 2);
        assertTrue(progress.get(0)[0] < data.length);
        assertArrayEquals(new int[]{data.length, data.length}, progress.get(progress.size() - 1));
    }
}
