/*
 * Base class for the union SDK tests. Before each test it starts a UnionServer and clears
 * WebManager's static instance. It also puts PrivacyManager back to passed with status code 1 and
 * report type 1, and sets ShortcutManager's privacyAgreed to false, because these getInstance
 * objects keep their fields from test to test. waitUntil, awaitReport and countReports poll the
 * main looper or the reports the server recorded.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.launch.PrivacyManager;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.server.UnionServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the union server stand-in and gives each test fresh process-wide platform state. */
public abstract class UnionTestSupport {
    protected UnionServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UnionServer().start();
        ReflectionHelpers.setStaticField(WebManager.class, "instance", null);
        PrivacyManager privacy = PrivacyManager.getInstance();
        ReflectionHelpers.setField(privacy, "passed", true);
        ReflectionHelpers.setField(privacy, "statusCode", 1);
        ReflectionHelpers.setField(privacy, "reportType", 1);
        ReflectionHelpers.setField(ShortcutManager.getInstance(), "privacyAgreed", false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive on worker threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with 10 ms sleeps give roughly five seconds. The looper is idled before each
        // check so that posted callbacks have run.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** The first report with the key (and the value, when not null) the server received. */
    protected Map<String, String> awaitReport(String key, String value) throws InterruptedException {
        // Unlike waitUntil, this loop only sleeps and never idles the main looper.
        for (int i = 0; i < 500; i++) {
            for (Map<String, String> report : server.received(UnionServer.REPORT)) {
                // Returns the first matching report in the order the server received them; a null
                // value matches any value.
                if (key.equals(report.get("key")) && (value == null || value.equals(report.get("value")))) {
                    return report;
                }
            }
            Thread.sleep(10);
        }
        fail("no report " + key + "=" + value);
        // fail throws, so this line is never reached but is needed for the method to compile.
        return null;
    }

    protected long countReports(String key) {
        // Duplicate reports with the same key are all counted.
        return server.received(UnionServer.REPORT).stream().filter(r -> key.equals(r.get("key"))).count();
    }
}
