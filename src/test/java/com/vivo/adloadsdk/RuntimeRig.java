/*
 * Test support for the plugin runtime tests. reset rebuilds the runtime singletons in place,
 * clears the plugin root dir and static state, and returns a fresh recording report channel;
 * restart stands for a new process start. plugin, recorded, zip and md5 build the plugin records
 * and archive files the tests install, and plugin computes md5 over the same bytes it writes to
 * disk.
 */
package com.vivo.adloadsdk;

import android.app.Application;

import com.galbetec.AdPluginSwitch;
import com.galbetec.init.AdInitHelper;
import com.vivo.adloadsdk.datareporter.ReportHelper;
import com.vivo.adloadsdk.file.FileUtils;
import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.TaskExecutor;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;
import com.vivo.mobilead.utils.AdLibUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import demo.Params;

/** Fresh runtime singletons per test, a recording report channel, and plugin files. */
final class RuntimeRig {

    /** The host's report channel (type 6311), keeping what it is sent. */
    static class Reports extends ReportHelper {
        /**
         * Each entry is a copy of a reported map plus its key, kept in the order sent.
         */
        final List<HashMap<String, String>> sent = Collections.synchronizedList(new ArrayList<>());

        @Override
        public int getType() {
            return 6311;
        }

        @Override
        public void report(String key, HashMap<String, String> map) {
            // The map is copied before key is added, so the stored entry is not affected by later
            // changes to the sender's map, and the sender's map gains no key field.
            HashMap<String, String> copy = new HashMap<>(map);
            copy.put("key", key);
            sent.add(copy);
        }

        /**
         * Scans newest first and returns the most recent entry whose step field equals step, or
         * null if none does. Entries without a step field never match.
         */
        HashMap<String, String> last(String step) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (step.equals(sent.get(i).get("step"))) {
                    return sent.get(i);
                }
            }
            return null;
        }
    }

    private RuntimeRig() {
    }

    static Reports reset(Application app) throws Exception {
        Params.adSdkInited = true; // keeps the app's own ad start out of the test
        renew(AdInitHelper.getInstance());
        renew(LightApp.getInstance());
        // Clears the static sROOT before getPluginRootDir is asked for the directory, whose whole
        // tree is then deleted.
        Field root = AdLibUtils.class.getDeclaredField("sROOT");
        root.setAccessible(true);
        root.set(null, null);
        FileUtils.deleteDir(new File(AdLibUtils.getPluginRootDir(app)));
        // The static PluginReporter instance field is set to null, so no reporter from an earlier
        // test is left in it.
        Field reporter = com.galbetec.PluginReporter.class.getDeclaredField("instance");
        reporter.setAccessible(true);
        reporter.set(null, null);
        AdPluginSwitch.setPluginEnabled(true);
        AdPluginSwitch.setPluginApplication(app, null);
        AdPluginSwitch.setPluginDownloader(null);
        GalbeTecManagerPlugin.getInstance().clear();
        Reports reports = new Reports();
        // restart renews PluginManager and inits LightApp with the new channel. The safety check
        // is switched on after that, so every test begins with it on.
        restart(app, reports);
        LightApp.getInstance().setOpenSafetyCheck(true);
        return reports;
    }

    /** A new process start: a fresh PluginManager set up by LightApp.init, its clean-up done. */
    static void restart(Application app, ReportHelper reports) throws Exception {
        renew(PluginManager.getInstance());
        LightApp.getInstance().init(app, reports);
        // A marker task is queued after whatever init queued. The wait gives up after 5 seconds,
        // and its result is not checked.
        CountDownLatch drained = new CountDownLatch(1);
        TaskExecutor.execute(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
    }

    /** Gives a singleton the fields of a fresh instance, keeping listeners bound to it. */
    private static void renew(Object singleton) throws Exception {
        // The private no-arg constructor builds the fresh instance whose field values are copied
        // over.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        for (Field f : singleton.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object current = f.get(singleton);
            // Static fields are skipped, as are fields whose value is an instance of a class
            // nested in the singleton's class, such as a listener bound to it. Every other field
            // declared on that class, nulls included, takes the fresh value; superclass fields are
            // not touched.
            if (Modifier.isStatic(f.getModifiers())
                    || (current != null && current.getClass().getEnclosingClass() == singleton.getClass())) {
                continue;
            }
            f.set(singleton, f.get(fresh));
        }
    }

    /** A plugin as an update describes it; with apk given, its file is at dir/p&lt;sv&gt;&lt;suffix&gt;. */
    static Plugin plugin(Application app, int sv, byte[] apk, String suffix) throws Exception {
        Plugin plugin = new Plugin();
        plugin.pluginSv = sv;
        plugin.pluginName = "p" + sv;
        plugin.pluginApiVersion = 2;
        plugin.pushType = 3;
        plugin.pushId = "push" + sv;
        // Matches the 6311 type the Reports channel returns.
        plugin.minHostVersion = 6311;
        plugin.url = "https://cdn.example/p" + sv + ".apk";
        // Without apk there is no md5 and no apkFilePath, as for an offer whose file has not been
        // fetched.
        if (apk != null) {
            plugin.md5 = md5(apk);
            // For example, sv 40 with suffix .tmp writes p40.tmp under getFilePath's directory,
            // which verifyAndInstall later turns into p40.apk.
            File file = new File(PluginFileHelper.getFilePath(app, plugin) + "/p" + sv + suffix);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(apk);
            }
            plugin.apkFilePath = file.getPath();
        }
        return plugin;
    }

    /** An installed plugin recorded as the current one. */
    static Plugin recorded(Application app, int sv) throws Exception {
        // The content "a" + sv gives each version a different archive and md5. retryCount 2 and
        // updatePluginRecord make it the current installed record.
        Plugin plugin = plugin(app, sv, zip("assets/a.txt", "a" + sv), ".apk");
        plugin.retryCount = 2;
        LightApp.getInstance().getManager().updatePluginRecord(plugin);
        return plugin;
    }

    static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments are name, content pairs: zip("a", "b") is one entry "a" holding "b". An
            // odd count fails on the missing content.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] content) throws Exception {
        // Lowercase hex, 32 characters for MD5's 16 bytes.
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
    }
}
