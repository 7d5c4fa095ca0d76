/*
 * Drives the logger against a local HTTPS server whose events URL is put in the endpoint system
 * property, then reads back the JSON events the server received. The server is shared and never
 * cleared, so each test records in before how many events earlier tests left and reads its own by
 * offset from that count. Host facts come from a proxy hub, and the tests check level, message,
 * exception chain, contexts, tags and the breadcrumb trail carried from one event to the next.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import errorreport.ErrorReportServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentryLoggerTest {

    private static ErrorReportServer server;
    private int before;

    @Before
    public void startServer() throws Exception {
        // Made once, inside the test environment, so that its TLS provider serves both ends.
        if (server == null) {
            server = new ErrorReportServer();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        System.setProperty("logging.sentry.endpoint", server.url(ErrorReportServer.EVENTS_PATH));
        // A wanted count of 0 with no wait gives what has arrived so far, which is the count left
        // by earlier tests.
        before = server.awaitEvents(0, 0).size();
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("logging.sentry.endpoint");
        server.stop();
    }

    /** The caller's facts, answered by getter name; the rest are unknown. */
    static ReportHub hub() {
        // The proxy answers by method name, so only these four getters have values; any other int
        // getter gets 0 because returning null where an int is expected would fail on unboxing.
        return (ReportHub) Proxy.newProxyInstance(ReportHub.class.getClassLoader(), new Class<?>[]{ReportHub.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getLoggerName": return "host-logger";
                        case "getUserId": return "u-1";
                        case "getUsername": return "ann";
                        case "getAppVersion": return "3.4";
                        default: return method.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    private JSONObject event(int index) throws InterruptedException {
        // Waits up to 10 s for enough events; with 3 earlier events and index 1 it waits for 5 and
        // returns the fifth.
        List<JSONObject> events = server.awaitEvents(before + index + 1, 10000);
        assertTrue("events received: " + events.size(), events.size() > before + index);
        return events.get(before + index);
    }

    private static JSONArray breadcrumbs(JSONObject event) throws Exception {
        return event.getJSONObject("breadcrumbs").getJSONArray("values");
    }

    @Test
    public void sendsAnErrorWithItsExceptionChainContextsAndTheBreadcrumbsKeptSoFar() throws Exception {
        SentryLogger logger = new SentryLogger(hub(), "Host App", "fatal,error,warn,info,debug");
        logger.info("Net Work", "loading");
        logger.errorWithThrowable("Net Work", "load failed: café ✓",
                new IllegalStateException("outer", new IOException("inner")));

        JSONObject event = event(0);
        assertEquals("error", event.getString("level"));
        assertEquals("host-logger", event.getString("logger"));
        assertEquals("load failed: café ✓", event.getJSONObject("message").getString("formatted"));
        JSONArray chain = event.getJSONObject("exception").getJSONArray("values");
        assertEquals(2, chain.length());
        assertEquals("IllegalStateException", chain.getJSONObject(0).getString("type"));
        assertEquals("java.io", chain.getJSONObject(1).getString("module"));
        assertTrue(chain.getJSONObject(0).getJSONObject("stacktrace").getJSONArray("frames").length() > 0);
        JSONArray crumbs = breadcrumbs(event);
        assertEquals(2, crumbs.length());
        // The tag "Net Work" arrives as category net.work, lowercased with its space turned into a
        // dot.
        assertEquals("net.work", crumbs.getJSONObject(0).getString("category"));
        assertEquals("loading", crumbs.getJSONObject(0).getString("message"));
        assertEquals("error", crumbs.getJSONObject(1).getString("type"));
        // The error's own breadcrumb joins the message and the throwable's toString with " - ",
        // and the non-ASCII text survives the trip.
        assertEquals("load failed: café ✓ - java.lang.IllegalStateException: outer", crumbs.getJSONObject(1).getString("message"));
        assertEquals("ann", event.getJSONObject("user").getString("username"));
        JSONObject contexts = event.getJSONObject("contexts");
        assertEquals("Android", contexts.getJSONObject("os").getString("name"));
        assertEquals("3.4", contexts.getJSONObject("app").getString("app_version"));
        assertTrue(contexts.getJSONObject("device").has("model"));

        // Breadcrumbs outlive an event: the fatal one carries the info, the error and itself, 3 in
        // all, and has no exception since none was given.
        logger.fatal("Net Work", "gave up");
        JSONObject fatal = event(1);
        assertEquals("fatal", fatal.getString("level"));
        assertFalse(fatal.has("exception"));
        assertEquals(3, breadcrumbs(fatal).length());
    }

    @Test
    public void keepsOnlyTheLastTenBreadcrumbsOfTheEnabledLevels() throws Exception {
        SentryLogger logger = new SentryLogger(hub(), "host", "error,info");
        // Twelve info lines plus the error make 13 enabled crumbs; only the last 10 stay, so steps
        // 1 to 3 drop and the trail runs step 4 to step 12, then failed. Debug and warn aren't in
        // "error,info" and add none.
        for (int i = 1; i <= 12; i++) {
            logger.info("t", "step " + i);
        }
        logger.debug("t", "debug is off");
        logger.warn("t", "warn is off");
        logger.error("t", "failed");

        JSONArray crumbs = breadcrumbs(event(0));
        assertEquals(10, crumbs.length());
        assertEquals("step 4", crumbs.getJSONObject(0).getString("message"));
        assertEquals("step 12", crumbs.getJSONObject(8).getString("message"));
        assertEquals("failed", crumbs.getJSONObject(9).getString("message"));
    }

    @Test
    public void aScopedLoggerForwardsToTheSameRootAndAddsItsTags() throws Exception {
        SentryLogger logger = new SentryLogger(hub(), "host", "error,warn,info");
        // Each withContext layers its tags on its parent's, so the innermost error carries both
        // placement and screen, and the scope's tag also lands in each crumb's data.
        Logger scoped = logger.withContext(new Scope().setTag("placement", "p1"));
        scoped.info("t", "shown");
        scoped.debug("t", "debug is off");
        scoped.warn("t", "slow");
        scoped.withContext(new Scope().setTag("screen", "main")).error("t", "failed");

        JSONObject event = event(0);
        assertEquals("error", event.getString("level"));
        assertEquals("p1", event.getJSONObject("tags").getString("placement"));
        assertEquals("main", event.getJSONObject("tags").getString("screen"));
        JSONArray crumbs = breadcrumbs(event);
        // Debug is off in "error,warn,info", so of four calls through the scopes three crumbs
        // remain: shown, slow and failed.
        assertEquals(3, crumbs.length());
        assertEquals("shown", crumbs.getJSONObject(0).getString("message"));
        assertEquals("p1", crumbs.getJSONObject(0).getJSONObject("data").getString("placement"));
        assertEquals("warn", crumbs.getJSONObject(1).getString("level"));
        assertEquals("failed", crumbs.getJSONObject(2).getString("message"));
        // The scope's sink is the root logger itself, which is why scoped calls share one
        // breadcrumb trail.
        assertSame(logger, scoped.getLogSink());
    }
}
