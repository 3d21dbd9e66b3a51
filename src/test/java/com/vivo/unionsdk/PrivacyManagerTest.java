/*
 * Tests what PrivacyManager does once consent passes: storing consent, reporting events 142 and
 * 108, connecting ShortcutManager, refreshing per-model support flags, deciding whether
 * HostManager loads dynamically, and scheduling dynamic shortcuts on vivo phones. UnionTestSupport
 * supplies the server and resets the shared singletons. freshLoaders also clears HostManager's
 * loaded flag and ShortcutManager's hasSetDynamicShortcuts, so an earlier test's load or shortcut
 * request cannot suppress this one.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Looper;

import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.dynamic.client.internal.HostManager;
import com.vivo.unionsdk.launch.PrivacyManager;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.server.UnionServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest extends UnionTestSupport {

    @Before
    public void freshLoaders() {
        ReflectionHelpers.setField(HostManager.getInstance(), "loaded", false);
        ReflectionHelpers.setField(ShortcutManager.getInstance(), "hasSetDynamicShortcuts", null);
    }

    /**
     * Blocks until the config callback fires, so server values are in ConfigManager before
     * doPassAction reads them.
     */
    private void loadConfig() throws InterruptedException {
        AtomicBoolean loaded = new AtomicBoolean();
        ConfigManager.getInstance().loadConfig(app.getPackageName(), () -> loaded.set(true));
        waitUntil(loaded::get);
    }

    @Test
    public void consentIsStoredAndReportedWithStatusCode() throws Exception {
        VivoUnionSDK.onPrivacyAgreed(app);
        assertTrue(SdkPreferences.getInstance(app).getBoolean(app.getPackageName(), false));
        // A null value lets the first 142 report match whatever value it carries.
        Map<String, String> report = awaitReport("142", null);
        assertEquals("1", report.get("value"));
        assertEquals("1", report.get("type"));
        assertTrue(ShortcutManager.getInstance().isServerConnected());
    }

    @Test
    public void statusCodeChangesOnlyWhileNotPassedAndRestrictionSticks() throws Exception {
        PrivacyManager privacy = PrivacyManager.getInstance();
        // passed starts true, so the 5 is not applied; after setPassState(false, 3) the 7 is,
        // giving a report with value 7 and type 3.
        privacy.setStatusCode(5);
        privacy.setPassState(false, 3);
        privacy.setStatusCode(7);
        privacy.onPrivacyPassed(app);
        Map<String, String> report = awaitReport("142", "7");
        assertEquals("3", report.get("type"));
        assertTrue(ShortcutManager.getInstance().isServerConnected());

        // Report type -1 restricts: event 108 under type 1, and it stays after another pass state.
        ReflectionHelpers.setField(ShortcutManager.getInstance(), "privacyAgreed", false);
        privacy.setPassState(false, -1);
        // Once report type -1 is set, the later 4 does not lift the restriction: event 108 is
        // sent, the server stays disconnected and 142 still counts only once.
        privacy.setPassState(false, 4);
        privacy.onPrivacyPassed(app);
        assertEquals("1", awaitReport("108", null).get("type"));
        assertFalse(ShortcutManager.getInstance().isServerConnected());
        assertEquals(1, countReports("142"));
    }

    @Test
    public void modelListDecidesSupportPerPhoneKind() throws Exception {
        // Each case holds manufacturer, config key, list value and expected flag. Non-vivo phones
        // read APKModelList and vivo phones H5ModelList; "all" matches any model, otherwise the
        // comma list must contain Build.MODEL.
        String[][] cases = {
                {"unknown", "APKModelList", "all", "true"},
                {"unknown", "APKModelList", "V1,V2", "false"},
                {"unknown", "APKModelList", "V1," + Build.MODEL, "true"},
                {"vivo", "H5ModelList", "V1", "false"},
                {"vivo", "H5ModelList", "all", "true"},
        };
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            server.setConfig(c[1], c[2]);
            boolean expected = Boolean.parseBoolean(c[3]);
            // The flag is seeded with the opposite value, so waitUntil passes only once
            // doPassAction has written the new one.
            SdkPreferences.getInstance(app).putBoolean(c[1], !expected);
            PrivacyManager.getInstance().doPassAction(app);
            waitUntil(() -> SdkPreferences.getInstance(app).getBoolean(c[1], !expected) == expected);
            // Clearing the key keeps this case's list from reaching the next case's config fetch.
            server.setConfig(c[1], "");
        }
    }

    /**
     * Applies the defaults useSdkLoad=1, vUseLoad=0 and loadMinVer=23, then the overrides, and
     * returns isLoaded read straight after doPassAction.
     */
    private boolean loadsDynamically(String manufacturer, boolean systemApp, String... config) throws Exception {
        ReflectionHelpers.setField(HostManager.getInstance(), "loaded", false);
        ShadowBuild.setManufacturer(manufacturer);
        ApplicationInfo info = app.getApplicationInfo();
        // Sets or clears only the FLAG_SYSTEM bit, leaving the app's other flags alone.
        info.flags = systemApp ? info.flags | ApplicationInfo.FLAG_SYSTEM : info.flags & ~ApplicationInfo.FLAG_SYSTEM;
        for (String kv : new String[] {"useSdkLoad=1", "vUseLoad=0", "loadMinVer=23"}) {
            server.setConfig(kv.split("=")[0], kv.split("=")[1]);
        }
        for (String kv : config) {
            server.setConfig(kv.split("=")[0], kv.split("=")[1]);
        }
        // The config fetch that doPassAction starts must land before the next case changes the server's values.
        String modelTag = manufacturer.equals("vivo") ? "H5ModelList" : "APKModelList";
        server.setConfig(modelTag, "all");
        SdkPreferences.getInstance(app).putBoolean(modelTag, false);
        loadConfig();
        PrivacyManager.getInstance().doPassAction(app);
        boolean loaded = HostManager.getInstance().isLoaded();
        waitUntil(() -> SdkPreferences.getInstance(app).getBoolean(modelTag, false));
        return loaded;
    }

    @Test
    public void dynamicLoadingNeedsThirdAppSwitchApiLevelAndVivoSwitch() throws Exception {
        VivoUnionSDK.initSdk(app, "105000001", false, new com.vivo.unionsdk.open.VivoConfigInfo());
        // Expected results: a non-system app on a non-vivo phone loads with the defaults. A system
        // app, useSdkLoad=0 or a loadMinVer above SDK_INT blocks loading, and a vivo phone also
        // needs vUseLoad=1.
        assertTrue(loadsDynamically("unknown", false));
        assertFalse(loadsDynamically("unknown", true));
        assertFalse(loadsDynamically("unknown", false, "useSdkLoad=0"));
        assertFalse(loadsDynamically("unknown", false, "loadMinVer=" + (Build.VERSION.SDK_INT + 1)));
        assertFalse(loadsDynamically("vivo", false));
        assertTrue(loadsDynamically("vivo", false, "vUseLoad=1"));
    }

    @Test
    public void vivoPhoneSetsDynamicShortcuts300msLaterOnce() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        PrivacyManager.getInstance().doPassAction(app);
        // At 299 ms, even after 200 ms of real time, no shortcut request has gone out; one more
        // millisecond reaches 300 ms and exactly one is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        Thread.sleep(200);
        assertEquals(0, server.received(UnionServer.SHORTCUTS).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitUntil(() -> server.received(UnionServer.SHORTCUTS).size() == 1);

        // A second pass with the full 300 ms still leaves the count at 1, so the shortcuts are
        // requested only once.
        PrivacyManager.getInstance().doPassAction(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(200);
        assertEquals(1, server.received(UnionServer.SHORTCUTS).size());
    }
}
