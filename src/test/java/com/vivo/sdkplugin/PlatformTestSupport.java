package com.vivo.sdkplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the platform code for a test the way AdApplication does. WebManager only takes its
 * first init, and singletons outlive each test's Application, so a fresh WebManager is made.
 */
public final class PlatformTestSupport {
    public static final String APP_ID = "105000001";

    private PlatformTestSupport() {
    }

    public static void initPlatform(Application app) throws Exception {
        Field instance = WebManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        VivoUnionSDK.initSdk(app, APP_ID, false, new VivoConfigInfo());
    }

    /** Runs the main looper until the condition holds (requests answer on worker threads). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets answers already on their way arrive, for checks that nothing (more) happened. */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
