/*
 * Robolectric tests that run the plugin runtime's jobs through LightApp and its PluginManager:
 * keeping records, loading the current plugin, start-up clean-up, verifying and installing a file,
 * and a full update from the ad start. Each test starts from RuntimeRig.reset. RuntimeRig.restart
 * then stands for a new process, so whatever is asserted after it must have been persisted.
 * Outcomes are read from the manager's records, files on disk, and the maps sent to the recording
 * report channel or to the network singleton.
 */
package com.vivo.adloadsdk;

import static com.vivo.adloadsdk.RuntimeRig.md5;
import static com.vivo.adloadsdk.RuntimeRig.plugin;
import static com.vivo.adloadsdk.RuntimeRig.recorded;
import static com.vivo.adloadsdk.RuntimeRig.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galbetec.init.AdInitHelper;
import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.loader.PluginActivityInfo;
import com.vivo.adloadsdk.loader.PluginClassLoader;
import com.vivo.adloadsdk.loader.PluginReceiverInfo;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.entity.BasePlugin;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.utils.AdLibUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** The plugin runtime's jobs, each through LightApp/PluginManager as the ad start-up uses them. */
@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeJobsTest {
    private Application app;
    private RuntimeRig.Reports reports;
    private PluginManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reports = RuntimeRig.reset(app);
        manager = LightApp.getInstance().getManager();
    }

    @Test
    public void recordsPersistPluginsAndTheCurrentRecord() throws Exception {
        // Version 10 is recorded first and given list, activity, receiver and base-plugin fields,
        // so the restart shows that each of them survives storage.
        Plugin a = recorded(app, 10);
        a.applyNetTypes = Arrays.asList(1, 4);
        PluginActivityInfo activity = new PluginActivityInfo();
        activity.name = "ad.Act";
        activity.launchMode = 2;
        activity.processName = ":ad";
        a.activityInfos = Collections.singletonList(activity);
        PluginReceiverInfo receiver = new PluginReceiverInfo();
        receiver.name = "ad.Rec";
        receiver.actions = Arrays.asList("x.A", "x.B");
        a.receiverInfos = Collections.singletonList(receiver);
        a.basePlugin = new BasePlugin(new JSONObject("{\"pluginSv\":9,\"url\":\"u9\",\"md5\":\"m9\"}"));
        manager.savePluginInfo(a);
        Plugin b = recorded(app, 11);

        RuntimeRig.restart(app, reports);
        // After restart, the last recorded version, 11, is the one loaded, and the version
        // recorded before it, 10, is the default.
        assertEquals(11, manager.loadPlugin().pluginSv);
        Plugin previous = manager.getDefaultPlugin();
        assertEquals(10, previous.pluginSv);
        assertEquals(a.apkFilePath, previous.apkFilePath);
        assertEquals(Arrays.asList(1, 4), previous.applyNetTypes);
        assertEquals(":ad", previous.activityInfos.get(0).processName);
        assertEquals(2, previous.activityInfos.get(0).launchMode);
        assertEquals(Arrays.asList("x.A", "x.B"), previous.receiverInfos.get(0).actions);
        // The base JSON's pluginSv 9 reads back as pluginVersion. The JSON had no net types, so
        // they stay null.
        assertEquals(9, previous.basePlugin.pluginVersion);
        assertEquals("u9", previous.basePlugin.url);
        assertNull(previous.basePlugin.applyNetTypes);
        assertEquals(11, manager.getPluginFromDb(11).pluginSv);

        // Marking 10 ready by its id string makes it the loaded plugin. deletePlugin(11) removes
        // that record and its file, and clearPlugins removes every record along with a's file.
        manager.setPluginReadyById("10");
        assertEquals(10, manager.loadPlugin().pluginSv);
        manager.deletePlugin(11);
        assertNull(manager.getPluginFromDb(11));
        assertFalse(new File(b.apkFilePath).exists());
        manager.clearPlugins();
        assertNull(manager.getPluginFromDb(10));
        assertNull(manager.loadPlugin());
        assertFalse(new File(a.apkFilePath).exists());
    }

    @Test
    public void initPluginLoadsTheRecordedPlugin() throws Exception {
        recorded(app, 20);
        RuntimeRig.restart(app, reports);

        LightApp.getInstance().initPlugin(null);
        // Idling the main looper runs the work initPlugin posted there before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(20, LightApp.getInstance().getReadyPlugin().pluginSv);
        assertTrue(LightApp.getInstance().getApplication(20).getClassLoader() instanceof PluginClassLoader);
        // assertSame shows that the plugin's class loader hands back the host's own class object
        // for this name.
        assertSame(GalbeTecManagerPlugin.class,
                LightApp.getInstance().loadPluginClass(app, GalbeTecManagerPlugin.class.getName()));
        assertTrue(manager.isReportEnabled());
        // The load step's report reaches the recording channel with key 243 and status 1.
        assertEquals("1", reports.last("load").get("status"));
        assertEquals("243", reports.last("load").get("key"));
    }

    @Test
    public void startUpKeepsCurrentPreviousAndPendingAndRemovesTheRest() throws Exception {
        // Before restart there are two recorded plugins, 30 then 31; 32 is only saved with
        // savePluginInfo; and 33 is a .tmp with retryCount 1. Restart removes only 32's record and
        // file.
        Plugin previous = recorded(app, 30);
        Plugin current = recorded(app, 31);
        Plugin other = plugin(app, 32, zip("a", "b"), ".apk");
        manager.savePluginInfo(other);
        Plugin pending = plugin(app, 33, new byte[]{1, 2}, ".tmp");
        pending.retryCount = 1;
        manager.savePluginInfo(pending);

        RuntimeRig.restart(app, reports);

        assertNull(manager.getPluginFromDb(32));
        assertFalse(new File(other.apkFilePath).exists());
        for (Plugin kept : new Plugin[]{previous, current, pending}) {
            assertEquals(kept.pluginSv, manager.getPluginFromDb(kept.pluginSv).pluginSv);
            assertTrue(new File(kept.apkFilePath).exists());
        }
    }

    @Test
    public void verifyAndInstallRenamesChecksCopiesLibsAndRecords() throws Exception {
        // The archive holds lib/arm64/libad.so, extractSo is set, and the file starts as p40.tmp.
        Plugin plugin = plugin(app, 40, zip("lib/arm64/libad.so", "so", "assets/a.txt", "a"), ".tmp");
        plugin.extractSo = true;
        File tmp = new File(plugin.apkFilePath);

        manager.verifyAndInstall(plugin);

        // Installing renames p40.tmp to p40.apk in the plugin dir and updates apkFilePath on the
        // passed object as well as in the record. The library lands directly in the lib dir as
        // libad.so.
        File apk = new File(PluginFileHelper.getPluginDir(app, plugin), "p40.apk");
        assertTrue(apk.exists());
        assertFalse(tmp.exists());
        assertEquals(apk.getPath(), plugin.apkFilePath);
        assertTrue(new File(PluginFileHelper.getLibDir(app, plugin), "libad.so").exists());
        assertEquals(40, manager.loadPlugin().pluginSv);
        assertEquals(apk.getPath(), manager.getPluginFromDb(40).apkFilePath);
        assertEquals("1", reports.last("verify").get("status"));
    }

    @Test
    public void adStartWithARunningPluginDownloadsInstallsAndRecordsTheOffer() throws Exception {
        // Version 50 is running while the network singleton offers 51 with the md5 of the archive
        // it serves, pushType 3 and nextRequestTime 3600.
        recorded(app, 50);
        AdLibUtils.getInstance().saveIsPluginFromStore(app, 0);
        GalbeTecManagerPlugin network = GalbeTecManagerPlugin.getInstance();
        network.addMedia("media");
        byte[] apk = zip("lib/arm64/libb.so", "b");
        network.addUpdate("{\"pluginSv\":51,\"pluginApiVersion\":2,\"url\":\"https://cdn.example/p51.apk\",\"md5\":\""
                + md5(apk) + "\",\"pushType\":3,\"pushId\":\"push51\",\"timestamp\":5,\"nextRequestTime\":3600}");
        network.addFile("https://cdn.example/p51.apk", apk);
        VivoAdManager.getInstance().init(app, new VAdConfig.Builder().setMediaId("media").build(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The offer does not replace the ready plugin: 50 stays ready while 51 becomes the loaded
        // record.
        assertEquals(50, LightApp.getInstance().getReadyPlugin().pluginSv);

        // The offer's nextRequestTime of 3600 becomes the core duration.
        assertEquals(3600, AdInitHelper.getInstance().getCoreDuration());
        Plugin installed = manager.loadPlugin();
        assertEquals(51, installed.pluginSv);
        assertTrue(installed.apkFilePath.endsWith("/51/p51.apk"));
        // 51 is installed with retryCount 2, the same value recorded plugins carry, and the
        // prepared plugin's previous id points at 50.
        assertEquals(2, installed.retryCount);
        assertEquals(50, LightApp.getInstance().getPrePlugin().previousPluginId);
        // These reports are read from the network singleton, not from the channel: the download
        // report (242), the push report (249), and the last 243 report, which is for the new
        // version.
        Map<String, String> download = network.getReports("242").get(0);
        assertEquals("1", download.get("pluginDlStatus"));
        assertEquals("0", download.get("isBreakpointDl"));
        assertEquals("3", network.getReports("249").get(0).get("pushType"));
        Map<String, String> verify = network.getReports("243").get(network.getReports("243").size() - 1);
        assertEquals("51", verify.get("dlPluginSv"));
        assertEquals("1", verify.get("status"));
    }
}
