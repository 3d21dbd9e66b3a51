/*
 * Robolectric tests of how AdInitHelper.init chooses between a locally saved plugin, the store's
 * offer and the native path, and what it tells the caller. Each test starts from AdStartRig.reset
 * and stages local copies, store strategies, store files and blacklists through AdStartRig and
 * PluginProvider. It then runs init through the private helper and checks the ready version, the
 * files under the plugin root, the reports recorded by step, and the plugin and native init
 * counts. Several tests call setUp again between scenarios, and the later asserts show that local
 * files seeded before that call are still on disk.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.galbetec.init.AdInitHelper;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.adappstoreplugin.provider.PluginProvider;
import com.vivo.mobilead.appstorePlugin.PluginProviderClient;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;
import com.vivo.mobilead.manager.VivoAdHelper;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.util.VivoLibAdGlobalSp;
import com.vivo.mobilead.utils.AdLibUtils;
import com.vivo.mobilead.utils.PluginProviderColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules AdInitHelper.init applies to the store's answer and to the plugin's outcome. */
@RunWith(RobolectricTestRunner.class)
public class AdStartRulesTest {
    private Application app;
    private AdStartRig.Recorder reports;
    /**
     * A singleton shared with the code under test. setUp registers MEDIA on it so its init can
     * succeed, and clearing it makes that init fail.
     */
    private final GalbeTecManagerPlugin plugin = GalbeTecManagerPlugin.getInstance();
    /**
     * Built with the same MEDIA id that setUp registers on the plugin.
     */
    private final VAdConfig config = new VAdConfig.Builder().setMediaId(MEDIA).build();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reports = AdStartRig.reset(app);
        plugin.addMedia(MEDIA);
    }

    /**
     * Each call gets its own Heard and waits in await until that listener has exactly one call, so
     * the returned listener holds init's first answer. A second init on the same listener
     * therefore has to be called directly, as the success test does.
     */
    private AdStartRig.Heard init(String testServer, boolean agree) throws InterruptedException {
        AdStartRig.Heard heard = new AdStartRig.Heard();
        AdInitHelper.getInstance().init(app, config, testServer, agree, heard);
        await(() -> heard.calls.size() == 1);
        return heard;
    }

    /**
     * Path of the local copy for version sv. For example, 200 gives <root>/200/plugin_200.apk; the
     * blacklist test checks these files to see which versions were removed.
     */
    private File apk(int sv) {
        return new File(AdLibUtils.getPluginRootDir(app), sv + "/plugin_" + sv + ".apk");
    }

    @Test
    public void strategyHitPrefersNewerOrLoadedLocalAndGoesOnAfterFailedCopy() throws Exception {
        // Local 300 is seeded with 2000 and the store's 400 with 1000 plus a store file. Even so,
        // 300 stays ready and no 400 directory is created, so the store copy is not taken.
        seedLocal(app, 300, 2000L);
        storeStrategy(app, 400, 1000L);
        PluginProvider.putFile(400, "400.apk", "apk".getBytes());
        init(null, true);
        assertEquals(300, readyPluginSv());
        assertFalse(new File(AdLibUtils.getPluginRootDir(app), "400").exists());

        setUp(); // the store offers the version already saved locally
        // The store offers the same version 300 with a larger value, 3000. No step 259 report may
        // be sent for it.
        storeStrategy(app, 300, 3000L);
        init(null, true);
        assertEquals(300, readyPluginSv());
        assertNull(reports.last("259"));

        setUp(); // the store has no file for its strategy
        storeStrategy(app, 600, 5000L);
        // Read before init so the assert below can check that exactly one native start was added.
        int nativeInits = VivoAdHelper.from().getInitCount();
        AdStartRig.Heard heard = init(null, true);
        // With no file for version 600, the caller still hears one success, the step 259 report
        // carries status 0, and the native SDK is started once.
        assertEquals(Arrays.asList("success"), heard.calls);
        assertEquals("0", reports.last("259").get("status"));
        assertEquals(nativeInits + 1, VivoAdHelper.from().getInitCount());
    }

    @Test
    public void blacklistRemovesNewestUnlessRanLastOrRollsBack() throws Exception {
        seedLocal(app, 100, 10L);
        seedLocal(app, 200, 20L);
        // Records 100 as the version that ran last. The blacklist's 50 is above both local values,
        // 10 and 20, yet only the newer local 200 is deleted, while 100 starts and plugin init
        // runs once.
        VivoLibAdGlobalSp.getPluginInstance(app).putString("vivo_ad_run_psv", "100");
        PluginProvider.putBlacklist(app.getPackageName(), 50L, 1, "black1");
        init(null, true);
        assertFalse(apk(200).exists());
        assertEquals(100, readyPluginSv());
        assertEquals(1, plugin.getInitCount());
        assertEquals("black1", reports.last("258").get("strategyId"));

        setUp(); // a local plugin not older than the blacklist wins
        seedLocal(app, 200, 20L);
        // With 200 seeded at 20 and the blacklist also at 20, the local file stays and 200 becomes
        // ready.
        PluginProvider.putBlacklist(app.getPackageName(), 20L, 1, "black1");
        init(null, true);
        assertTrue(apk(200).exists());
        assertEquals(200, readyPluginSv());

        setUp(); // another type: the local plugin runs
        // Type 3 with value 99, above 200's 20, still leaves 200, seeded in the previous scenario,
        // on disk and ready.
        PluginProvider.putBlacklist(app.getPackageName(), 99L, 3, "black3");
        init(null, true);
        assertTrue(apk(200).exists());
        assertEquals(200, readyPluginSv());

        setUp(); // type 2: roll back and close the plugin
        PluginProvider.putBlacklist(app.getPackageName(), 99L, 2, "black2");
        int nativeInits = VivoAdHelper.from().getInitCount();
        init(null, true);
        // Type 2 deletes both local copies, 100 from the first scenario and 200, and starts no
        // plugin. The native SDK is started once, and PluginManager's startup plugin carries
        // pushType 2.
        assertFalse(apk(100).exists());
        assertFalse(apk(200).exists());
        assertEquals(0, plugin.getInitCount());
        assertEquals(nativeInits + 1, VivoAdHelper.from().getInitCount());
        Plugin startup = PluginManager.getInstance().getStartupPlugin();
        assertEquals(2, startup.pushType);
    }

    /** A store whose file cannot be read to its end. */
    public static class BrokenFileStore extends PluginProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one file row. Its third value, file_0, is the same key under
            // which the descriptor is put into the cursor extras below.
            MatrixCursor cursor = new MatrixCursor(PluginProviderColumns.FILE_QUERY_COLUMNS);
            cursor.addRow(new Object[]{"700.apk", "700.apk", "file_0"});
            Bundle extras = new Bundle();
            try {
                File file = new File(getContext().getCacheDir(), "700.apk");
                AdStartRig.write(file, "apk");
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                new FileInputStream(pfd.getFileDescriptor()).close(); // reading it fails
                // The FileInputStream wraps the same descriptor, and closing the stream closes it.
                // The ParcelFileDescriptor handed to the client therefore holds a closed
                // descriptor.
                extras.putParcelable("file_0", pfd);
            } catch (IOException e) {
                // query cannot throw a checked IOException, so a failed write or open surfaces as
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
            cursor.setExtras(extras);
            return cursor;
        }
    }

    @Test
    public void storeFileThatFailsToCopyIsNotKeptForTheNextTry() throws Exception {
        // Registers BrokenFileStore under the client's authority, so getPluginFileStream reaches
        // it instead of the default store.
        Robolectric.setupContentProvider(BrokenFileStore.class, PluginProviderClient.getAuthority(app));
        assertFalse(PluginProviderClient.getPluginFileStream(app, 700).success);
        // The failed copy leaves no 700/700.apk behind, and the repeated call on the next line
        // fails again.
        assertFalse(new File(AdLibUtils.getPluginRootDir(app), "700/700.apk").exists());
        assertFalse(PluginProviderClient.getPluginFileStream(app, 700).success);
    }

    @Test
    public void failedPluginInitFallsBackNativelyAndCallerHearsOnlyThat() throws Exception {
        seedLocal(app, 100, 10L);
        AdLibUtils.getInstance().saveIsPluginFromStore(app, 0);
        plugin.clear(); // the plugin knows no media: its init fails
        int nativeInits = VivoAdHelper.from().getInitCount();
        AdStartRig.Heard heard = init(null, true);
        // settle(200) gives any late callback time to arrive, so the single success asserted next
        // also shows that no second call came.
        settle(200);
        assertEquals(Arrays.asList("success"), heard.calls);
        // After the failed plugin start, the plugin switch is off and plugin init was tried once.
        // The native SDK was started once, and the step 246 report records result 0 with
        // retryCount 0.
        assertFalse(AdPluginSwitch.isPluginEnabled());
        assertEquals(1, plugin.getInitCount());
        assertEquals(nativeInits + 1, VivoAdHelper.from().getInitCount());
        Map<String, String> failure = reports.last("246");
        assertEquals("0", failure.get("initializationResult"));
        assertEquals("0", failure.get("retryCount"));
    }

    @Test
    public void successFlushesQueuedReportsFirstAndSecondInitOnlyRepeats() throws Exception {
        seedLocal(app, 100, 10L);
        AdLibUtils.getInstance().saveIsPluginFromStore(app, 0);
        // The test server and agree=false must both reach the plugin, as the next two asserts
        // check.
        AdStartRig.Heard heard = init("https://test.example", false);
        assertEquals("https://test.example", plugin.getTestServer());
        assertFalse(plugin.isAgreePrivacy());
        List<Map<String, String>> received = plugin.getReports(null);
        assertEquals(1, plugin.getReports("244").size());
        // The single step 244 report arrives before the last report the plugin got, which is the
        // step 246 report with result 1.
        assertTrue(received.indexOf(plugin.getReports("244").get(0)) < received.size() - 1);
        assertEquals("246", received.get(received.size() - 1).get("cfrom"));
        assertEquals("1", received.get(received.size() - 1).get("initializationResult"));

        int nativeInits = VivoAdHelper.from().getInitCount();
        // Called directly to reuse heard. The second success is asserted with no await, plugin
        // init stays at 1, and no native start is added.
        AdInitHelper.getInstance().init(app, config, null, true, heard);
        assertEquals(Arrays.asList("success", "success"), heard.calls);
        assertEquals(1, plugin.getInitCount());
        assertEquals(nativeInits, VivoAdHelper.from().getInitCount());
    }

    @Test
    public void privacyAndVersionGoToTheRunningSdk() throws Exception {
        VivoAdHelper.from().setAgreePrivacyStrategy(false);
        AdInitHelper.getInstance().setAgreePrivacyStrategy(true); // before init: nothing
        assertFalse(VivoAdHelper.from().isAgreePrivacy());
        assertFalse(plugin.isAgreePrivacy());

        seedLocal(app, 100, 10L);
        AdLibUtils.getInstance().saveIsPluginFromStore(app, 0);
        init(null, true);
        // Once the plugin has started, getSdkVersion returns the plugin's version. The privacy
        // flag also goes to the plugin: started with agree true, it reads false after the call
        // below.
        assertEquals(GalbeTecManagerPlugin.SDK_VERSION, AdInitHelper.getInstance().getSdkVersion());
        AdInitHelper.getInstance().setAgreePrivacyStrategy(false);
        assertFalse(plugin.isAgreePrivacy());

        // With the switch off, both the version and the privacy flag go to the native SDK, and the
        // plugin's flag stays false.
        AdPluginSwitch.setPluginEnabled(false);
        assertEquals(VivoAdHelper.SDK_VERSION, AdInitHelper.getInstance().getSdkVersion());
        AdInitHelper.getInstance().setAgreePrivacyStrategy(true);
        assertTrue(VivoAdHelper.from().isAgreePrivacy());
        assertFalse(plugin.isAgreePrivacy());
    }
}
