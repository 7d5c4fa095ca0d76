/*
 * Reports one error to a local error-report server and prints what the server received. The
 * server's SSL socket factory becomes the JVM-wide HTTPS default, and the logger's endpoint
 * property is pointed at the server's events path. Both happen before the logger is built or used,
 * so its upload reaches this server. HostFacts gives the logger fixed or environment-derived
 * device and user facts. The two lower-level calls come before the error, so they are already kept
 * when the error goes out with its chained cause. The test then waits for one event, prints it and
 * drains the main looper before stopping the server.
 */
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import app.logging.ReportHub;
import app.logging.SentryLogger;
import errorreport.ErrorReportServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller of the error-report logger: hands in its ReportHub, keeps two breadcrumbs and reports an error with an
 * exception to the local error-report server, then prints the event the server received.
 * Run: mvn -q test -Dtest=ErrorReportExample
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportExample {

    /** The host app's device and user facts. */
    static class HostFacts implements ReportHub {
        /**
         * Values mix fixed strings, Robolectric's simulated Build fields, figures from the test
         * JVM, and null for facts this host does not supply.
         */
        public String getLoggerName() { return "example-app"; }
        public String getUserId() { return "user-42"; }
        public String getUsername() { return "ann"; }
        public String getDeviceName() { return Build.DEVICE; }
        public String getModel() { return Build.MODEL; }
        public String getBrand() { return Build.BRAND; }
        public String getModelId() { return Build.ID; }
        /**
         * Takes the first listed ABI; an empty SUPPORTED_ABIS array would throw
         * ArrayIndexOutOfBoundsException here.
         */
        public String getCpuAbi() { return Build.SUPPORTED_ABIS[0]; }
        public Double getBatteryLevel() { return 80.0; }
        public String getManufacturer() { return Build.MANUFACTURER; }
        public String getScreenResolution() { return "1080x1920"; }
        public int getScreenHeight() { return 1920; }
        public int getScreenWidth() { return 1080; }
        public Boolean isCharging() { return false; }
        public Boolean isSimulator() { return true; }
        /**
         * These three are JVM heap figures of the test process, not device RAM: maxMemory is the
         * heap limit, freeMemory is what is free inside the current heap, and totalMemory is the
         * current heap size.
         */
        public Long getMemorySize() { return Runtime.getRuntime().maxMemory(); }
        public Long getFreeMemory() { return Runtime.getRuntime().freeMemory(); }
        public Long getUsableMemory() { return Runtime.getRuntime().totalMemory(); }
        /**
         * The boxed return types let the storage and boot-time facts be null.
         */
        public Long getStorageSize() { return null; }
        public Long getFreeStorage() { return null; }
        public Long getExternalStorageSize() { return null; }
        public Long getExternalFreeStorage() { return null; }
        public String getBootTime() { return null; }
        public String getTimezone() { return TimeZone.getDefault().getID(); }
        public String getLanguage() { return Locale.getDefault().toLanguageTag(); }
        public Integer getProcessorCount() { return Runtime.getRuntime().availableProcessors(); }
        public String getDeviceType() { return "phone"; }
        public String getAppVersion() { return "1.0"; }
        public String getInstallerPackage() { return null; }
        public String getKernelVersion() { return System.getProperty("os.version"); }
        public Boolean isRooted() { return false; }
        public String getBundleId() { return "com.example.host"; }
        public String getBuildNumber() { return "7"; }
        public String getSdkVersion() { return String.valueOf(Build.VERSION.SDK_INT); }
        public String getOsVersion() { return Build.VERSION.RELEASE; }
        public String getBuildId() { return Build.ID; }
    }

    @Test
    public void run() throws Exception {
        ErrorReportServer server = new ErrorReportServer();
        // This replaces the default factory for every HttpsURLConnection opened afterwards in this
        // JVM, so the logger's HTTPS upload accepts the local server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        System.setProperty("logging.sentry.endpoint", server.url(ErrorReportServer.EVENTS_PATH));

        // The last argument is a comma-separated list of enabled levels; with all five listed,
        // none of the calls below is filtered out.
        SentryLogger logger = new SentryLogger(new HostFacts(), "Example App", "fatal,error,warn,info,debug");
        logger.info("Checkout", "cart opened");
        logger.debug("Checkout", "3 items");
        logger.errorWithThrowable("Checkout", "payment failed",
                new IllegalStateException("card declined", new IOException("timeout")));

        // Asks for 1 event with 10000 as the time limit; the size printed next shows how many
        // actually arrived, which may differ.
        List<JSONObject> events = server.awaitEvents(1, 10000);
        System.out.println("server received " + events.size() + " event(s):");
        for (JSONObject event : events) {
            // toString(2) pretty-prints the JSON with two-space indentation.
            System.out.println(event.toString(2));
        }
        // Runs whatever the logger left queued on the main looper before the server shuts down.
        shadowOf(getMainLooper()).idle();
        server.stop();
    }
}
