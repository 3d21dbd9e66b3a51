/*
 * Robolectric tests that start the ad SDK and check which path it took: the store's plugin, a
 * plugin saved locally, or the native SDK. setUp resets the shared singletons through AdStartRig
 * and registers the media with the plugin manager singleton. Each test then arranges store entries
 * or local plugins, starts, and waits with await. It then checks the ready plugin's sv, the init
 * counts on each side and the reports queued on the recording reporter. Calling setUp again inside
 * a test starts a fresh scenario without leaving the test.
 */
package com.galbetec;

import static com.galbetec.AdStartRig.MEDIA;
import static com.galbetec.AdStartRig.await;
import static com.galbetec.AdStartRig.readyPluginSv;
import static com.galbetec.AdStartRig.seedLocal;
import static com.galbetec.AdStartRig.settle;
import static com.galbetec.AdStartRig.storeStrategy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Build;

import com.vivo.mobilead.adappstoreplugin.provider.PluginProvider;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;
import com.vivo.mobilead.manager.VivoAdHelper;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.utils.AdLibUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import demo.AdApplication;
import demo.Params;

/** The store paths of the ad start, each from VivoAdManager.init as the app joins it. */
@RunWith(RobolectricTestRunner.class)
public class AdStartPathsTest {
    private Application app;
    private AdStartRig.Recorder reports;
    private final GalbeTecManagerPlugin plugin = GalbeTecManagerPlugin.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reports = AdStartRig.reset(app);
        plugin.addMedia(MEDIA);
    }

    @After
    public void tearDown() {
        // setUserAgreed in the first test leaves the static flag set, so it is cleared after every
        // test.
        Params.userAgreed = false;
    }

    private AdStartRig.Heard init() {
        AdStartRig.Heard heard = new AdStartRig.Heard();
        VivoAdManager.getInstance().init(app, new VAdConfig.Builder().setMediaId(MEDIA).build(), heard);
        return heard;
    }

    @Test
    public void appStartCopiesStorePluginAndInitsThroughIt() throws Exception {
        storeStrategy(app, 500, 1000L);
        PluginProvider.putFile(500, "500.apk", "apk".getBytes());
        PluginProvider.putFile(500, "libad.so", "so".getBytes());
        // A name that points out of the plugin folder; the assertion below checks that nothing was
        // written beside the folder.
        PluginProvider.putFile(500, "../escape.txt", "x".getBytes());
        PluginProvider.putFile(500, "keep.dat", "new".getBytes());
        File dir = new File(AdLibUtils.getPluginRootDir(app), "500");
        // A file already on disk; the copy must keep it, as the check on keep.dat's content shows.
        AdStartRig.write(new File(dir, "keep.dat"), "old");

        // reset set this to true to block the app's own start; false lets adSdkInit run, and await
        // waits for it to flip back.
        Params.adSdkInited = false;
        Params.setUserAgreed();
        ((AdApplication) app).adSdkInit();
        await(() -> Params.adSdkInited);

        assertEquals("257", reports.queued.get(0));
        assertTrue(new File(dir, "500.apk").exists());
        // The .so is expected under lib/arm64 rather than beside the apk.
        assertTrue(new File(dir, "lib/arm64/libad.so").exists());
        assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
        assertEquals("old", new String(Files.readAllBytes(new File(dir, "keep.dat").toPath())));
        assertEquals(500, readyPluginSv());
        assertEquals(1, plugin.getInitCount());
        assertTrue(plugin.isAgreePrivacy());
        assertEquals("1", reports.last("259").get("status"));
        assertEquals("1", reports.last("258").get("strategyMatch"));
        // queued reports reach the plugin on success, then the success itself
        assertEquals(1, plugin.getReports("258").size());
        assertEquals("1", plugin.getReports("246").get(0).get("initializationResult"));
        // Awaited on its own, as the earlier checks may run before this value is written.
        await(() -> "500".equals(AdLibUtils.getInstance().getPreRunningPsv(app)));
    }

    @Test
    public void storeWithoutAnswerGoesOnNativelyOrLocally() throws Exception {
        // error (4) with no local plugin: native
        ContentValues broken = new ContentValues();
        broken.put("pluginSv", "not a number");
        PluginProvider.putStrategy(app.getPackageName(), broken);
        // reset does not touch the native helper, so its count is compared against the value
        // before this init.
        int nativeInits = VivoAdHelper.from().getInitCount();
        AdStartRig.Heard error = init();
        await(() -> error.calls.size() == 1);
        assertEquals(Arrays.asList("success"), error.calls);
        assertEquals(nativeInits + 1, VivoAdHelper.from().getInitCount());
        assertEquals(0, plugin.getInitCount());
        HashMap<String, String> status = reports.last("258");
        assertEquals("0", status.get("status"));
        assertEquals("4", status.get("reason"));

        // no match (3): the local plugin
        setUp();
        seedLocal(app, 100, 10L);
        AdStartRig.Heard noMatch = init();
        await(() -> noMatch.calls.size() == 1);
        assertEquals(Arrays.asList("success"), noMatch.calls);
        assertEquals(100, readyPluginSv());
        assertEquals(1, plugin.getInitCount());
        assertEquals("0", plugin.getReports("258").get(0).get("strategyMatch"));

        // provider missing (6): the local plugin again
        setUp();
        // No seedLocal here: the plugin 100 saved in the previous step is still expected to become
        // ready once the provider is gone.
        shadowOf(app.getPackageManager()).removeProvider(new ComponentName(app, PluginProvider.class));
        storeStrategy(app, 500, 1000L);
        AdStartRig.Heard missing = init();
        await(() -> missing.calls.size() == 1);
        assertEquals(100, readyPluginSv());
        assertEquals(1, plugin.getInitCount());
        assertEquals("0", reports.last("258").get("strategyMatch"));
    }

    @Test
    public void slowStoreTimesOutAndItsLateAnswerIsDropped() throws Exception {
        seedLocal(app, 100, 10L);
        storeStrategy(app, 500, 1000L);
        // The answer comes 1500 ms after the ask, later than the start waits. The callback arrives
        // after at least 1000 ms, and settle then waits another 1000 ms, 2000 in all, so the late
        // answer has arrived before the checks run.
        PluginProvider.setAnswerDelay(1500);
        long start = System.currentTimeMillis();
        AdStartRig.Heard heard = init();
        await(() -> heard.calls.size() == 1);
        assertTrue(System.currentTimeMillis() - start >= 1000);
        settle(1000);

        assertEquals(Arrays.asList("success"), heard.calls);
        assertEquals(100, readyPluginSv());
        assertEquals(1, plugin.getInitCount());
        // Exactly one 258 report: the late answer adds no second one, and its plugin folder is
        // never created.
        assertEquals(1, reports.queued.stream().filter("258"::equals).count());
        assertEquals("5", plugin.getReports("258").get(0).get("reason"));
        assertFalse(new File(AdLibUtils.getPluginRootDir(app), "500").exists());
    }

    @Test
    public void storeIsAskedOnlyWhenFlaggedAndAbove23() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is restored in finally, so the lowered value does not leak into later
        // tests.
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            AdStartRig.Heard heard = init();
            await(() -> heard.calls.size() == 1);
            assertFalse(reports.queued.contains("257"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        setUp();
        // Marks the plugin as not from the store; then neither 257 nor 258 is queued.
        AdLibUtils.getInstance().saveIsPluginFromStore(app, 0);
        AdStartRig.Heard heard = init();
        await(() -> heard.calls.size() == 1);
        assertFalse(reports.queued.contains("257"));
        assertFalse(reports.queued.contains("258"));
        // the native SDK runs, no plugin: no plugin update is asked for
        assertTrue(ShadowLog.getLogsForTag("Vivo_PluginDownload").isEmpty());
    }
}
