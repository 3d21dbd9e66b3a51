/*
 * Test set-up shared by the ad start tests. reset must run before each test. It blocks the app's
 * own start, renews three singletons in place, clears the static root field of AdLibUtils and
 * installs a Recorder as the PluginReporter instance. It also turns the plugin switch on and
 * clears the plugin manager and the store provider. The other helpers seed local plugins and store
 * strategies, while await and settle drive the main looper as background work runs.
 */
package com.galbetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.galbetec.init.AdInitHelper;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.TaskExecutor;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.adappstoreplugin.provider.PluginProvider;
import com.vivo.mobilead.manager.GalbeTecManagerPlugin;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.utils.AdLibUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import demo.Params;

/** Shared set-up for the ad start-up tests: fresh singletons, a recording reporter, store entries. */
class AdStartRig {
    static final String MEDIA = "ad-app-id";

    /** Records what PluginReporter queues and sends, in order. */
    static class Recorder extends PluginReporter {
        /**
         * queued and queuedMaps grow together, so an index in one names the same report in the
         * other; both are synchronized wrappers, so single adds and reads do not interleave.
         */
        final List<String> queued = Collections.synchronizedList(new ArrayList<>());
        final List<HashMap<String, String>> queuedMaps = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void addPendingReport(String key, HashMap<String, String> map) {
            queued.add(key);
            queuedMaps.add(map);
            // The report is still passed on, so the reporter's normal handling runs as in the app.
            super.addPendingReport(key, map);
        }

        HashMap<String, String> last(String key) {
            // Scans from the end, so the latest report of a key wins: with queued 257, 258, 259,
            // 258, last("258") returns the map at index 3; null when the key never came.
            for (int i = queued.size() - 1; i >= 0; i--) {
                if (queued.get(i).equals(key)) {
                    return queuedMaps.get(i);
                }
            }
            return null;
        }
    }

    /** The caller's callback: what it heard, in order. */
    static class Heard implements VInitCallback {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void suceess() {
            calls.add("success");
        }

        @Override
        public void failed(VivoAdError adError) {
            // Failures are kept with their code, so a test can compare the whole list of calls.
            calls.add("failed " + adError.getCode());
        }
    }

    static Recorder reset(Application app) throws Exception {
        Params.adSdkInited = true; // keeps the app's own start from running during a test
        renew(AdInitHelper.getInstance());
        renew(PluginManager.getInstance());
        renew(LightApp.getInstance());
        // Clears the static sROOT field of AdLibUtils, which a previous test may have set.
        Field root = AdLibUtils.class.getDeclaredField("sROOT");
        root.setAccessible(true);
        root.set(null, null);
        Recorder recorder = new Recorder();
        // The recorder replaces the reporter's static instance, so reports made during the test
        // reach it.
        Field instance = PluginReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, recorder);
        AdPluginSwitch.setPluginEnabled(true);
        AdPluginSwitch.setPluginApplication(app, null);
        AdPluginSwitch.setPluginDownloader(null);
        GalbeTecManagerPlugin.getInstance().clear();
        PluginProvider.clear();
        return recorder;
    }

    /** Puts a singleton back to the state of a fresh instance. */
    private static void renew(Object singleton) throws Exception {
        // Needs a no-argument constructor, private allowed; a singleton without one makes reset
        // throw.
        Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object fresh = constructor.newInstance();
        // Fields are copied into the old object, walking up to Object so inherited fields are
        // reset too. The object itself is kept, so code already holding it sees the fresh state.
        // Static fields are left as they are.
        for (Class<?> c = singleton.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(singleton, f.get(fresh));
                }
            }
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, running the main looper's pending work each time, and fails after
        // 8000 ms.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(10);
        }
    }

    /** Lets late work finish, then runs what it posted. */
    static void settle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plugin saved earlier by the runtime, with its apk in place; the last seeded is the record's. */
    static Plugin seedLocal(Application app, int sv, long timestamp) throws Exception {
        PluginManager.getInstance().init(app, null);
        // init's clean-up reads the saved plugins in the background: let it finish first
        CountDownLatch drained = new CountDownLatch(1);
        // The countdown is queued behind init's clean-up; the wait ends after 5 s at most, and its
        // result is not checked.
        TaskExecutor.execute(drained::countDown);
        drained.await(5, TimeUnit.SECONDS);
        Plugin plugin = new Plugin();
        plugin.pluginSv = sv;
        plugin.pluginName = "plugin" + sv;
        plugin.pluginApiVersion = 1;
        plugin.pushType = 3;
        plugin.pushId = "push" + sv;
        plugin.timestamp = timestamp;
        plugin.minHostVersion = 6311;
        // The apk goes to root/sv/plugin_sv.apk; sv 100 gives 100/plugin_100.apk holding "apk
        // 100".
        File apk = new File(AdLibUtils.getPluginRootDir(app), sv + File.separator + "plugin_" + sv + ".apk");
        write(apk, "apk " + sv);
        plugin.apkFilePath = apk.getPath();
        PluginManager.getInstance().updatePluginRecord(plugin);
        return plugin;
    }

    /** A store strategy for this app: plugin sv, shipped as sv.apk. */
    static void storeStrategy(Application app, int sv, long timestamp) {
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        // For sv 500 this gives pushId strategy500 and pluginSvN store500, and the download URL
        // ends in 500.apk.
        values.put("pluginSv", sv);
        values.put("pluginSvN", "store" + sv);
        values.put("pluginApiVersion", 2);
        values.put("pushType", 3);
        values.put("pushId", "strategy" + sv);
        values.put("url", "https://cdn.example/" + sv + ".apk");
        PluginProvider.putStrategy(app.getPackageName(), values);
    }

    static void write(File file, String content) throws IOException {
        // Creates missing folders first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }

    static int readyPluginSv() {
        Plugin ready = LightApp.getInstance().getReadyPlugin();
        // -1 when nothing is ready, so a test can tell no plugin from any real sv.
        return ready == null ? -1 : ready.pluginSv;
    }
}
