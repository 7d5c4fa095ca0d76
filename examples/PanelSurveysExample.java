/*
 * Drives the survey client end to end against a local PanelServer holding two surveys: a token, a
 * country availability check, the survey list, then confirming two transaction ids. Every callback
 * appends one line to seen, and each step waits on the list's size before the next one starts, so
 * the steps run strictly in order. The last line sets the manager's confirmed and still-saved ids
 * beside what the server recorded for the same panelist and project.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.survey2.SurveyManager;
import app.survey2.TokenCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelServer;

/**
 * A host app of the panel client, against the stand-in panel server: builds the manager, gets a token, checks
 * availability, fetches the survey list and confirms two transactions. Run: mvn -q test -Dtest=PanelSurveysExample
 */
@RunWith(RobolectricTestRunner.class)
public class PanelSurveysExample {

    @Test
    public void run() throws Exception {
        PanelServer server = new PanelServer();
        server.addSurvey(1, "Coffee habits", 40);
        server.addSurvey(2, "Travel plans", 120);
        // Set before the manager is created and before any request, so the server's base address
        // is in place from the first call.
        System.setProperty("panel.api.base", server.base());

        List<Object> seen = new ArrayList<>();
        SurveyManager manager = new SurveyManager(RuntimeEnvironment.getApplication(), "panelist-42", "project-7",
                surveys -> seen.add("surveys available: " + surveys));

        manager.requestToken(new TokenCallback() {
            @Override
            public void onToken(String token) {
                seen.add("token: " + token);
            }

            @Override
            public void onFailure(Throwable error) {
                seen.add("no token: " + error);
            }
        });
        // The token step adds exactly one line, on success or on failure, so a size of one means
        // it has answered either way.
        waitFor(() -> seen.size() == 1);

        manager.checkSurveysAvailable(new SurveyManager.ResultCallback() {
            @Override
            public void onResult(boolean available) {
                seen.add("available in this country: " + available);
            }

            @Override
            public void onError(Exception e) {
                seen.add("check failed: " + e);
            }
        });
        waitFor(() -> seen.size() == 2);

        manager.requestSurveys();
        // The third line is expected from the surveys listener handed to the constructor, not from
        // a callback of this call.
        waitFor(() -> seen.size() == 3);

        manager.confirmTransactions(Set.of(1001L, 1002L));
        // Two distinct ids were confirmed, so two entries in confirmedIds means both answers came
        // back.
        waitFor(() -> manager.confirmedIds.size() == 2);
        seen.add("confirmed: " + manager.confirmedIds + ", still pending: " + manager.getSavedIds()
                + ", server keeps: " + server.confirmed("panelist-42", "project-7"));

        seen.forEach(System.out::println);
        server.stop();
    }

    /** The host's main thread: runs what the background requests post back until the answer is there. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of 10 ms, about 20 seconds; on timeout it simply returns and the
        // next step runs anyway.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
