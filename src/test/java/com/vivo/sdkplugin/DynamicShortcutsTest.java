/*
 * Checks dynamic shortcut loading from start to finish. A local UnionServer serves a shortcut
 * list, and ShortcutManager.setDynamicShortcuts fetches it. Each test then reads the status given
 * to the callback, the shortcuts held by the system ShortcutManager, the JSON saved in shared
 * preferences and the load time kept in SdkPreferences. setUp starts a fresh server and platform
 * before each test, and tearDown stops the server and clears the base URL property that one test
 * sets.
 */
package com.vivo.sdkplugin;

import static com.vivo.sdkplugin.PlatformTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ShortcutInfo;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.server.UnionServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DynamicShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Statuses are kept in arrival order and loadShortcuts reads only the first, so a test that
     * loads twice must clear the list in between.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private UnionServer server;

    @Before
    public void setUp() throws Exception {
        server = new UnionServer().start();
        PlatformTestSupport.initPlatform(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // A system property outlives the test, so the closed-server address set by
        // failedLoadReportsMinus6WithoutLoadTime would otherwise leak into later tests.
        System.clearProperty("union.base.url");
    }

    /**
     * Builds one server entry, with its name derived from the id. Its icon URL points at this
     * test's server, and "order" is the field the list is sorted by.
     */
    private Map<String, Object> item(String id, int order) {
        Map<String, Object> item = new HashMap<>();
        item.put("id", id);
        item.put("name", "Shortcut " + id);
        item.put("icon", server.iconUrl(id));
        item.put("url", "https://game.example/" + id);
        item.put("order", order);
        return item;
    }

    private int loadShortcuts() throws Exception {
        // await idles the main looper until the callback has delivered a status.
        ShortcutManager.getInstance().setDynamicShortcuts(app, true, statuses::add);
        await("shortcut status", () -> !statuses.isEmpty());
        // In these tests 0 is a successful load, -7 an empty list and -6 a failed request.
        return statuses.get(0);
    }

    private android.content.pm.ShortcutManager system() {
        return app.getSystemService(android.content.pm.ShortcutManager.class);
    }

    @Test
    public void serverListIsSavedSortedLimitedAndSet() throws Exception {
        // The list is sent unsorted: c(3), a(1), d(4), b(2).
        server.setShortcuts(Arrays.asList(item("c", 3), item("a", 1), item("d", 4), item("b", 2)));
        // With at most two shortcuts per activity, only part of the four-item list can be set.
        shadowOf(system()).setMaxShortcutCountPerActivity(2);

        assertEquals(0, loadShortcuts());

        TreeSet<String> ids = new TreeSet<>();
        for (ShortcutInfo info : system().getDynamicShortcuts()) {
            ids.add(info.getId());
            assertEquals("Shortcut " + info.getId(), info.getShortLabel().toString());
        }
        // Sorting by order gives a, b, c, d, and the limit of 2 keeps a and b. The TreeSet ignores
        // the order in which the system returns them.
        assertEquals(new TreeSet<>(Arrays.asList("a", "b")), ids);
        JSONArray saved = new JSONArray(app.getSharedPreferences("com.vivo.unionsdk.shortcuts",
                Context.MODE_PRIVATE).getString("shortcuts", "[]"));
        // The saved JSON holds all four entries in the order the server sent them: index 0 is c
        // and index 3 is b, so neither sorting nor the limit applies to it.
        assertEquals(4, saved.length());
        assertEquals("c", saved.getJSONObject(0).getString("id"));
        assertEquals("b", saved.getJSONObject(3).getString("id"));
        assertTrue(SdkPreferences.getInstance(app).getShortcutLoadTime() > 0);
    }

    @Test
    public void emptyListReportsMinus7AndKeepsShortcuts() throws Exception {
        server.setShortcuts(Arrays.asList(item("a", 1)));
        assertEquals(0, loadShortcuts());
        statuses.clear();
        server.setShortcuts(new ArrayList<>());

        // An empty list on the second load reports -7, leaves the shortcut set by the first load
        // in place and still records a load time.
        assertEquals(-7, loadShortcuts());
        assertEquals(1, system().getDynamicShortcuts().size());
        assertTrue(SdkPreferences.getInstance(app).getShortcutLoadTime() > 0);
    }

    @Test
    public void failedLoadReportsMinus6WithoutLoadTime() throws Exception {
        // The address is taken before stopping, so the load targets a port where nothing listens.
        String closed = server.baseUrl();
        server.stop();
        System.setProperty("union.base.url", closed);
        assertEquals(-6, loadShortcuts());
        // A failed load writes no load time, so it stays at its default of 0.
        assertEquals(0L, SdkPreferences.getInstance(app).getShortcutLoadTime());
        assertEquals(0, system().getDynamicShortcuts().size());
    }
}
