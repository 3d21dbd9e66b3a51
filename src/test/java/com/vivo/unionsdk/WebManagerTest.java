/*
 * Drives WebManager through the public SDK entry points under Robolectric, using the server
 * fixture and the report helpers (awaitReport, countReports, waitUntil) inherited from
 * UnionTestSupport. Each test first calls initSdk, so the SDK is set up before any login, callback
 * registration or page call. Results are checked in three places: the strings a Recorder
 * collected, the shared preferences the SDK wrote, and the reports the server received. Activities
 * are built with Robolectric controllers, and their lifecycle steps decide which activity counts
 * as resumed, which is top and which callback is live.
 */
package com.vivo.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.monitor.AccountStateManager;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.dynamic.client.hook.PluginActivity;
import com.vivo.unionsdk.launch.ShortcutManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class WebManagerTest extends UnionTestSupport {

    /** Records each callback as "login:name:openId:token", "logout:code" or "cancel". */
    static class Recorder implements VivoAccountCallback {
        /**
         * Kept in call order; tests compare the whole list with List.of, so an extra or reordered
         * callback fails them.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onVivoAccountLogin(String userName, String openId, String authToken) {
            calls.add("login:" + userName + ":" + openId + ":" + authToken);
        }

        @Override
        public void onVivoAccountLogout(int callbackCode) {
            calls.add("logout:" + callbackCode);
        }

        @Override
        public void onVivoAccountLoginCancel() {
            calls.add("cancel");
        }
    }

    /**
     * The same app id is later expected as the appId sent to /api/login.
     */
    private void initSdk() {
        VivoUnionSDK.initSdk(app, "105000001", false, new VivoConfigInfo());
    }

    @Test
    public void initReplaysStoredConsentOnceAndTracksGameActivities() throws Exception {
        // Consent is stored as a boolean under the app's package name before init, so init finds
        // it already given.
        SdkPreferences.getInstance(app).putBoolean(app.getPackageName(), true);
        initSdk();
        // The stored consent comes back as report 142 with value "1"; awaitReport hands back the
        // report's fields as a map.
        assertEquals("1", awaitReport("142", null).get("value"));

        initSdk();
        awaitReport("sdk.init.finish", null);
        // Waiting for the second init.finish report makes sure the second init has fully run, so
        // the single 142 below shows that consent is replayed only once and not merely that the
        // check ran early.
        waitUntil(() -> countReports("sdk.init.finish") == 2);
        assertEquals(1, countReports("142"));

        // setup() runs create, start and resume, so this plain activity is resumed and becomes the
        // top activity.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(WebManager.getInstance().hasResumedActivity());
        assertSame(game.get(), ShortcutManager.getInstance().getTopActivity());
        // The platform's own page is no game activity: it neither becomes top nor counts as resumed.
        game.pause();
        Robolectric.buildActivity(PluginActivity.class).setup();
        assertFalse(WebManager.getInstance().hasResumedActivity());
        assertSame(game.get(), ShortcutManager.getInstance().getTopActivity());
        // The game goes through resume and then its full teardown; once it is destroyed no top
        // activity is left.
        game.resume().pause().stop().destroy();
        assertNull(ShortcutManager.getInstance().getTopActivity());
    }

    @Test
    public void loginSignsInTheServersAccountAfterLoginReturns() throws Exception {
        initSdk();
        server.addAccount("u1", "Player", "open1", "sub1", "tok1", "vt1");
        // Set before loadConfig so the loaded config carries the flag when the login ends.
        server.setConfig("frozenFlag", "true");
        AtomicBoolean configLoaded = new AtomicBoolean();
        ConfigManager.getInstance().loadConfig(app.getPackageName(), () -> configLoaded.set(true));
        // Login waits for the config load to finish; otherwise the flag checked below might not be
        // in place yet.
        waitUntil(configLoaded::get);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        VivoUnionSDK.login(game);
        // Registered right after login, as ApkManager.checkLogin does.
        VivoUnionSDK.registerAccountCallback(game, recorder);
        // The result arrives asynchronously, which is why a callback registered after login()
        // still hears it.
        waitUntil(() -> !recorder.calls.isEmpty());

        assertEquals(List.of("login:Player:open1:tok1"), recorder.calls);
        // The login is kept in three stores: the IS_LOGIN flag in default preferences, the uid in
        // the account preferences, and the vivo token in AccountManager's user info.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.vivo.unionsdk.IS_LOGIN", false));
        assertEquals("u1", app.getSharedPreferences("com.vivo.unionsdk.account", 0).getString("uid", null));
        assertEquals("vt1", AccountManager.getInstance().getUserInfo(app.getPackageName()).getVivoToken());
        // The account monitor was told: the config's frozenFlag turned state queries on.
        assertTrue(AccountStateManager.getInstance().isQueryNeeded());
        Map<String, String> report = awaitReport("197", null);
        // custom1 is "0" for this successful login; the failed login in the next test reports "1".
        assertEquals("0", report.get("custom1"));
        // The app type of the init config (a game, 1).
        assertEquals("1", report.get("type"));
        assertEquals("u1", report.get("uid"));
        assertEquals("open1", report.get("openId"));
        assertEquals("105000001", server.received("/api/login").get(0).get("appId"));
    }

    @Test
    public void loginResultRulesPerCodeAndCallbackOwner() throws Exception {
        initSdk();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = new Recorder();
        // Registered before login here, the reverse of the order in the test above.
        VivoUnionSDK.registerAccountCallback(game, recorder);
        // No account on the server: the login is cancelled and reported as failed.
        VivoUnionSDK.login(game);
        waitUntil(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("cancel"), recorder.calls);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.vivo.unionsdk.IS_LOGIN", true));
        assertEquals("1", awaitReport("197", null).get("custom1"));

        // Result code 2 reaches the callback as a logout, and the third argument becomes its code:
        // 7 gives "logout:7".
        WebManager.getInstance().onLoginResult(2, null, 7);
        assertEquals("logout:7", recorder.calls.get(1));

        // A second activity of the same class replaces the first one's callback.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        Recorder replacing = new Recorder();
        VivoUnionSDK.registerAccountCallback(second.get(), replacing);
        // Code 5 gives a cancel, and only the replacing recorder hears it; the first recorder
        // keeps its two entries, "cancel" and "logout:7".
        WebManager.getInstance().onLoginResult(5, null, 0);
        assertEquals(2, recorder.calls.size());
        assertEquals(List.of("cancel"), replacing.calls);
        // Destroying an activity of that class drops the callback.
        second.pause().stop().destroy();
        // With the second activity destroyed, code 2 reaches no callback, so replacing still holds
        // just its one "cancel".
        WebManager.getInstance().onLoginResult(2, null, 0);
        assertEquals(1, replacing.calls.size());
    }

    @Test
    public void pluginStubActivityHearsLoginWithoutReport() throws Exception {
        initSdk();
        server.addAccount("u2", "Stub", "open2", "sub2", "tok2", "vt2");
        Activity stub = Robolectric.buildActivity(PluginActivity.class).setup().get();
        Recorder recorder = new Recorder();
        VivoUnionSDK.registerAccountCallback(stub, recorder);
        // The login is started from the PluginActivity itself, not from a plain game activity.
        VivoUnionSDK.login(stub);
        waitUntil(() -> !recorder.calls.isEmpty());
        assertEquals(List.of("login:Stub:open2:tok2"), recorder.calls);
        // sdk.login.finish with "0" marks the login as done.
        awaitReport("sdk.login.finish", "0");
        // The pause leaves room for a late report 197 to arrive before the count is checked.
        Thread.sleep(300);
        assertEquals(0, countReports("197"));
    }

    @Test
    public void openWebPageJumpsFromTopGameActivityForHttpUrlsOnly() throws Exception {
        initSdk();
        Activity top = Robolectric.buildActivity(Activity.class).setup().get();
        // Only created, never resumed, so the top game activity stays the one built just above.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();

        // A non-http(s) URL starts nothing from the top activity.
        WebManager.getInstance().openWebPage(caller, "ftp://game.example/page", 0);
        assertNull(shadowOf(top).getNextStartedActivity());

        // The third argument, 1, comes back as the pageType extra "1".
        WebManager.getInstance().openWebPage(caller, "https://game.example/page", 1);
        Intent jump = shadowOf(top).getNextStartedActivity();
        assertEquals("1001", jump.getStringExtra("j_type"));
        assertEquals("https://game.example/page", jump.getStringExtra("webUrl"));
        assertEquals("1", jump.getStringExtra("pageType"));
        // The jump is started from the top activity, never from the activity passed in as caller.
        assertNull(shadowOf(caller).getNextStartedActivity());
        awaitReport("sdk.page.open", "1");
    }

    @Test
    public void reportEventSendsOneForEmptyChannel() throws Exception {
        initSdk();
        // An empty channel yields report 9034 with "1", and "vivo" yields "0"; both are awaited,
        // in either order of arrival.
        WebManager.getInstance().reportEvent("");
        WebManager.getInstance().reportEvent("vivo");
        awaitReport("9034", "1");
        awaitReport("9034", "0");
    }
}
