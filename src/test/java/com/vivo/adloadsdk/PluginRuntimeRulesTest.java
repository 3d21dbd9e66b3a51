/*
 * Robolectric tests of when the plugin runtime drops records and files. The cases are a missing
 * file, a closing record or a foreign record at initPlugin; pushType 4; a rejected install; the
 * push type an offer resolves to; and updates that fail or arrive later. Each test starts from
 * RuntimeRig.reset with the safety check on, and RuntimeRig.restart stands for a new process
 * before initPlugin. State is read back through PluginManager's records, LightApp's ready plugin,
 * files on disk and the recording report channel.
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

import android.app.Application;

import com.vivo.adloadsdk.file.FileUtils;
import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.ServerPluginDownloader;
import com.vivo.adloadsdk.manager.base.PluginUpdater;
import com.vivo.adloadsdk.manager.entity.BasePlugin;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the runtime's jobs rest on: load-time clearing, rejected installs, push types, failures. */
@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeRulesTest {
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
    public void initPluginWithItsFileGoneDropsRecordAndPlugin() throws Exception {
        Plugin plugin = recorded(app, 60);
        // Only the file is deleted. The record for 60 is kept until initPlugin, after which there
        // is no ready plugin, no record, nothing loaded, and reporting is off.
        new File(plugin.apkFilePath).delete();
        RuntimeRig.restart(app, reports);

        LightApp.getInstance().initPlugin(null);

        assertNull(LightApp.getInstance().getReadyPlugin());
        assertNull(manager.getPluginFromDb(60));
        assertNull(manager.loadPlugin());
        assertFalse(manager.isReportEnabled());
    }

    @Test
    public void initPluginClearsAllOnCloseOrAnotherReportType() throws Exception {
        Plugin closed = recorded(app, 61);
        // pushType 2 on the current record makes initPlugin delete its record and file. A
        // version-0 record is left behind, so loadPlugin returns pluginSv 0 rather than null.
        closed.pushType = 2;
        manager.savePluginInfo(closed);
        RuntimeRig.restart(app, reports);
        LightApp.getInstance().initPlugin(null);
        assertNull(manager.getPluginFromDb(61));
        assertFalse(new File(closed.apkFilePath).exists());
        assertEquals(0, manager.loadPlugin().pluginSv);
        assertNull(LightApp.getInstance().getReadyPlugin());
        assertFalse(manager.isReportEnabled());

        Plugin foreign = recorded(app, 62);
        // This scenario continues from the previous one without a reset. 6000 differs from 6311,
        // the minHostVersion RuntimeRig.plugin gives and the type the recording channel returns.
        // With that mismatch, initPlugin clears everything and loadPlugin returns null.
        foreign.minHostVersion = 6000;
        manager.savePluginInfo(foreign);
        RuntimeRig.restart(app, reports);
        LightApp.getInstance().initPlugin(null);
        assertNull(manager.getPluginFromDb(62));
        assertNull(manager.loadPlugin());
        assertFalse(new File(foreign.apkFilePath).exists());
    }

    @Test
    public void pushType4DropsThePreviousPluginAndPreparingFillsAnEmptyLibDir() throws Exception {
        Plugin previous = recorded(app, 65);
        Plugin current = recorded(app, 66);
        // With pushType 4 on the current plugin 66, initPlugin removes the previous plugin 65's
        // record and file, and getCurrentPlugin returns null.
        current.pushType = 4;
        manager.savePluginInfo(current);
        RuntimeRig.restart(app, reports);
        LightApp.getInstance().initPlugin(null);
        assertNull(manager.getPluginFromDb(65));
        assertFalse(new File(previous.apkFilePath).exists());
        assertNull(manager.getCurrentPlugin());

        Plugin withLib = plugin(app, 67, zip("lib/arm64/libad.so", "so"), ".apk");
        File libDir = new File(PluginFileHelper.getLibDir(app, withLib));
        // The lib dir exists but is empty before prepareLib, which still extracts libad.so into
        // it.
        libDir.mkdirs();
        manager.prepareLib(withLib);
        assertTrue(new File(libDir, "libad.so").exists());
    }

    @Test
    public void verifyAndInstallRemovesAWrongMd5OrAFailedInstall() throws Exception {
        Plugin wrongMd5 = plugin(app, 63, zip("assets/a.txt", "a"), ".tmp");
        // The md5 of a single byte 9 does not match the archive, so the file and record are
        // removed and errorType is 1.
        wrongMd5.md5 = md5(new byte[]{9});
        manager.savePluginInfo(wrongMd5);
        manager.verifyAndInstall(wrongMd5);
        assertFalse(new File(wrongMd5.apkFilePath).exists());
        assertNull(manager.getPluginFromDb(63));
        assertEquals("1", reports.last("verify").get("errorType"));

        // With the safety check off the MD5 is not compared; the archive still has to install.
        LightApp.getInstance().setOpenSafetyCheck(false);
        Plugin broken = plugin(app, 64, "not a zip".getBytes("UTF-8"), ".tmp");
        broken.md5 = "0";
        manager.savePluginInfo(broken);
        manager.verifyAndInstall(broken);
        assertFalse(new File(broken.apkFilePath).exists());
        assertNull(manager.getPluginFromDb(64));
        // This failure comes from the archive itself: errorType 2 and status 0, with the file and
        // record removed as before.
        assertEquals("2", reports.last("verify").get("errorType"));
        assertEquals("0", reports.last("verify").get("status"));
    }

    @Test
    public void resolvePluginFollowsThePushType() throws Exception {
        Plugin previous = recorded(app, 70);
        recorded(app, 71);
        RuntimeRig.restart(app, reports);
        // The downloader is built with null, and resolvePlugin is called directly on offer 72,
        // which has no file.
        ServerPluginDownloader downloader = new ServerPluginDownloader(null);
        Plugin offer = plugin(app, 72, null, "");

        offer.pushType = 4;
        // pushType 4 returns the very offer object.
        assertSame(offer, downloader.resolvePlugin(app, offer));

        offer.pushType = 5;
        offer.basePlugin = new BasePlugin(new JSONObject("{\"pluginSv\":7,\"url\":\"https://cdn.example/base.apk\"}"));
        // pushType 5 returns the recorded previous plugin, 70, while its file exists. Once that
        // file is deleted, it returns a plugin built from basePlugin: version 7 with its url.
        assertEquals(70, downloader.resolvePlugin(app, offer).pluginSv);
        new File(previous.apkFilePath).delete();
        Plugin base = downloader.resolvePlugin(app, offer);
        assertEquals(7, base.pluginSv);
        assertEquals("https://cdn.example/base.apk", base.url);

        offer.pushType = 2;
        // pushType 2 returns null and leaves version 0 as both the latest record and the loaded
        // plugin.
        assertNull(downloader.resolvePlugin(app, offer));
        assertEquals(0, manager.getLatestRecord().pluginId);
        assertEquals(0, manager.loadPlugin().pluginSv);
    }

    @Test
    public void failedUpdatesReachTheListenerAndAJsonDownloadInstalls() throws Exception {
        recorded(app, 80);
        RuntimeRig.restart(app, reports);
        LightApp.getInstance().initPlugin(null);
        GalbeTecManagerPlugin network = GalbeTecManagerPlugin.getInstance();
        ServerPluginDownloader downloader = new ServerPluginDownloader(new com.galbetec.PluginDownloader(app));
        List<String> heard = Collections.synchronizedList(new ArrayList<>());

        // reset cleared the network singleton, so it holds no update. The listener is called once,
        // with a null plugin and force false.
        new PluginUpdater(null).update(app, (plugin, force) -> heard.add(plugin + " " + force), 80, downloader);
        assertEquals(Collections.singletonList("null false"), heard);

        byte[] apk = zip("assets/b.txt", "b");
        String json = "{\"pluginSv\":81,\"url\":\"https://cdn.example/p81.apk\",\"md5\":\"" + md5(apk)
                + "\",\"pushType\":3,\"pushId\":\"push81\"}";
        network.addUpdate(json);
        manager.requestPlugin(downloader); // offered, but the file is not served yet
        Plugin pending = manager.getPluginFromDb(81);
        // The offer is saved as pending, with retryCount 1 and a .tmp path, while 80 stays loaded.
        assertEquals(1, pending.retryCount);
        assertTrue(pending.apkFilePath.endsWith("/81/p81.tmp"));
        assertEquals(80, manager.loadPlugin().pluginSv);

        network.addFile("https://cdn.example/p81.apk", apk);
        // Once the file is served, downloadPlugin with the same JSON installs 81. The JSON carries
        // no minHostVersion, yet the record has 6311, the value Reports.getType returns.
        manager.downloadPlugin(app, json);
        Plugin installed = manager.loadPlugin();
        assertEquals(81, installed.pluginSv);
        assertEquals(6311, installed.minHostVersion);
        assertTrue(FileUtils.isPluginFileValid(installed));
    }
}
