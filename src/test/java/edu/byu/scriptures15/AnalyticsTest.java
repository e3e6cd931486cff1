package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import edu.byu.scriptures15.app.SciApplication;
import edu.byu.scriptures15.util.Analytics;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Usage reports. The stats host resolves to 127.0.0.1 through the test JVM's hosts file
 * (src/test/hosts), where this test listens on port 80 as the stats server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private HttpServer stats;
    /**
     * Copy-on-write, because the server's threads add to the list while the test thread reads it.
     */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        Device.installCore();
        stats = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        stats.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        stats.start();
    }

    @After
    public void tearDown() {
        stats.stop(0);
        Device.wipe(Device.SCI);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMeasurement")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void screensReportToStatsServerAndAnalyticsService() throws Exception {
        Device.start();
        Device.openNext();
        // The expected d parameter is the MD5 of "Emulator" as 32 hex digits, formatted the way
        // Downloader formats its sums.
        String device = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("Emulator".getBytes("UTF-8"))));
        // Each field is URL-encoded as it should arrive; g names the screen that reported.
        String books = "/sci.php?d=" + device + "&m=" + URLEncoder.encode(Build.BRAND, "UTF-8")
                + "&o=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&p=" + URLEncoder.encode(Build.PRODUCT, "UTF-8")
                + "&r=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8") + "&s=35&g=sci_books";
        // Device.await runs the main looper between checks for up to 10 s; on failure the message
        // lists every request received.
        assertTrue(requests.toString(), Device.await(() -> requests.contains(books), 10000));
        // The splash screen reports too; its position among the requests is not fixed, so only the
        // suffix is matched.
        assertTrue(Device.await(() -> requests.stream().anyMatch(r -> r.endsWith("&g=sci_splash")), 1000));
        assertTrue(logged("page sci_books"));

        // A link report reaches the log only: the request count stays at the two screen reports
        // checked above.
        Analytics.reportLink((SciApplication) RuntimeEnvironment.getApplication(),
                "http://citation-index.example/sync/ot/gen/1", "o", "sync_index");
        assertTrue(logged("o sync_index http://citation-index.example/sync/ot/gen/1"));
        assertEquals(2, requests.size());
    }

    @Test
    public void failedReportIsSwallowed() throws Exception {
        // Before initialization the application has no device identity to report.
        Analytics.report((SciApplication) RuntimeEnvironment.getApplication(), "sci_books", "");
        // With the server stopped, the reports from the screens below cannot connect; the test
        // passes only if no exception escapes and nothing is recorded.
        stats.stop(0);
        Device.start();
        Device.openNext();
        assertTrue(requests.isEmpty());
    }
}
