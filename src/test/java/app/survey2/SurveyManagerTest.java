/*
 * Exercises the survey manager against a local panel server whose base URL is passed through a
 * system property. Robolectric's paused AsyncTasks run on the real thread pool. A counter tracks
 * background tasks, so settle can wait until both the pool and the main looper are empty before
 * asserting. The tests cover fetching a token, the availability check and its country list,
 * notification only on list changes, one token renewal after a refusal, saved transaction ids that
 * outlive a manager, and mapping a 401 to an authorization error.
 */
package app.survey2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import app.model.Survey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import panel.PanelServer;

@RunWith(RobolectricTestRunner.class)
public class SurveyManagerTest {

    private PanelServer server;
    /**
     * Every survey list passed to the manager's listener, in order; its size counts notifications.
     */
    private final List<List<Survey>> notified = new ArrayList<>();
    private SurveyManager manager;
    /**
     * Number of submitted AsyncTasks that have not finished.
     */
    private final AtomicInteger running = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The count rises before the task reaches the pool, so settle never sees zero between
        // submission and start; finally lowers it even when the task throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        server = new PanelServer();
        System.setProperty("panel.api.base", server.base());
        manager = newManager();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("panel.api.base");
    }

    private SurveyManager newManager() {
        // Every manager gets the same application context and the same two ids, so a new one sees
        // what an earlier one saved.
        return new SurveyManager(RuntimeEnvironment.getApplication(), "p1", "proj", notified::add);
    }

    /** Runs the main looper until no task is left in the background or on the main thread. */
    private void settle() throws InterruptedException {
        // Polls every 5 ms for up to 20 seconds. Each round drains the main looper, where task
        // results are delivered, and returns once no task runs and nothing is queued; running out
        // of time fails the test.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle())
                return;
        }
        throw new AssertionError("tasks did not finish");
    }

    private String[] fetchToken() throws InterruptedException {
        // Slot 0 receives the token and slot 1 the failure as text.
        String[] got = new String[2];
        manager.requestToken(new TokenCallback() {
            @Override
            public void onToken(String token) {
                got[0] = token;
            }

            @Override
            public void onFailure(Throwable error) {
                got[1] = String.valueOf(error);
            }
        });
        settle();
        return got;
    }

    private List<Object> check() throws InterruptedException {
        // Records each answer, a Boolean or the exception, so the tests can also check that
        // exactly one arrives.
        List<Object> answers = new ArrayList<>();
        manager.checkSurveysAvailable(new SurveyManager.ResultCallback() {
            @Override
            public void onResult(boolean available) {
                answers.add(available);
            }

            @Override
            public void onError(Exception e) {
                answers.add(e);
            }
        });
        settle();
        return answers;
    }

    @Test
    public void tokenReachesTheCallbackAndIsKept() throws Exception {
        String[] got = fetchToken();

        assertNotNull(got[0]);
        assertNull(got[1]);
        assertEquals(got[0], manager.token);
    }

    @Test
    public void availabilityFollowsTheCountryListAndTheServer() throws Exception {
        fetchToken();
        server.addSurvey(7, "Coffee", 50);
        assertEquals(List.of(true), check());
        assertEquals(1, server.hits("surveys-available"));

        server.surveys.clear();
        List<Object> none = check();
        assertEquals(1, none.size());
        // An empty server list comes back through onError as an IllegalStateException, not as
        // false.
        assertTrue(none.get(0) instanceof IllegalStateException);

        // Robolectric's device is in the US.
        server.countries.remove("US");
        assertEquals(List.of(false), check());
        // Without the device's country the answer is false, and the count of 2 comes from the
        // first two checks alone, so the third made no server call.
        assertEquals(2, server.hits("surveys-available"));
    }

    @Test
    public void surveyListIsNotifiedOnlyWhenItChanges() throws Exception {
        fetchToken();
        server.addSurvey(7, "Coffee", 50);
        server.addSurvey(8, "Travel", 120);

        manager.requestSurveys();
        settle();
        // A survey's URL is the server base followed by take/ and its id.
        Survey coffee = new Survey(7, "Coffee", 50, server.base() + "take/7");
        assertEquals(1, notified.size());
        assertEquals(coffee, notified.get(0).get(0));
        assertEquals(2, manager.currentSurveys.size());

        manager.requestSurveys();
        settle();
        // Fetching an unchanged list raises no notification.
        assertEquals(1, notified.size());

        server.surveys.remove(1);
        manager.requestSurveys();
        settle();
        // After Travel at index 1 is removed, the shorter list is notified and the current set
        // holds only Coffee.
        assertEquals(List.of(coffee), notified.get(1));
        assertEquals(Set.of(coffee), manager.currentSurveys);
    }

    @Test
    public void aStaleTokenIsRenewedOnceForTheList() throws Exception {
        server.addSurvey(7, "Coffee", 50);
        manager.token = "stale";

        manager.requestSurveys();
        settle();
        assertEquals(1, notified.size());
        assertEquals(1, server.hits("token"));
        // The stale token is refused, one new token is fetched and the list is requested once
        // more: 1 token hit, 2 survey hits.
        assertEquals(2, server.hits("surveys"));

        // With a zero lifetime the new token is refused too. Clearing the current set means a
        // delivered list would notify, so the unchanged count shows failure after one more
        // renewal: 2 token hits, 4 survey hits.
        server.tokenTtlMillis = 0;
        manager.currentSurveys.clear();
        manager.requestSurveys();
        settle();
        assertEquals(2, server.hits("token"));
        assertEquals(4, server.hits("surveys"));
        assertEquals(1, notified.size());
    }

    @Test
    public void confirmedIdsLeaveTheSavedOnesWhichOutliveTheManager() throws Exception {
        fetchToken();
        server.tokenTtlMillis = 0;
        manager.confirmTransactions(Set.of(11L, 12L));
        settle();
        // Refused twice (the first time and the one retry): still pending, also for a new manager.
        assertEquals(2, server.hits("confirm-transactions"));
        // The ids stay saved, so a fresh manager reads them back, while none count as confirmed.
        assertEquals(Set.of(11L, 12L), newManager().getSavedIds());
        assertTrue(manager.confirmedIds.isEmpty());

        server.tokenTtlMillis = 3_600_000;
        // With a one-hour lifetime the stale token is refused once and the retry succeeds: 4
        // confirm hits in all, the server holds both ids for p1/proj, and nothing stays saved.
        manager.token = "stale";
        manager.confirmTransactions(Set.of(11L, 12L));
        settle();
        assertEquals(Set.of(11L, 12L), server.confirmed("p1", "proj"));
        assertEquals(Set.of(11L, 12L), manager.confirmedIds);
        assertTrue(newManager().getSavedIds().isEmpty());
        assertEquals(4, server.hits("confirm-transactions"));
    }

    /** A server whose every answer is a 401 with no reason text, as HTTP/2 servers give it. */
    private static String refusingServer() throws IOException {
        // Port 0 takes a free port on the loopback address, with a backlog of 50 pending
        // connections.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    // Reads and discards the request line and headers up to the blank line before
                    // answering.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    }
                    // No reason text follows 401; Content-Length 0 and Connection: close end the
                    // response, and try-with-resources closes the socket.
                    client.getOutputStream().write("HTTP/1.1 401 \r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // The first I/O failure ends the thread.
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    @Test
    public void aRefusedTokenFailsTheListAndAConfirmOnceWithTheAuthorizationErrorWhateverTheReasonText() throws Exception {
        String refusing = refusingServer();
        // A copy-on-write list lets failures be added from any thread without locking.
        List<Exception> failures = new CopyOnWriteArrayList<>();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(Exception e) {
                failures.add(e);
            }
        };
        // Each task must fail exactly once with AuthorizationException, so the 401 status is
        // recognised even without a reason phrase.
        new PostJsonTask(callback).execute(refusing + "external-surveys/confirm-transactions/p1/proj", "stale", "[11]");
        new GetSurveysTask(callback).execute(refusing + "external-surveys/surveys/p1/proj", "stale");
        settle();
        assertEquals(2, failures.size());
        assertTrue(failures.get(0) instanceof AuthorizationException);
        assertTrue(failures.get(1) instanceof AuthorizationException);
    }
}
