/*
 * Tests account-state polling after login. Once consent loads a config whose frozenFlag is "true",
 * a user logs in while a game activity is resumed. The monitor then sends ACCOUNT_STATE requests
 * with the user's vivotoken and subopenid, opens a freeze page for a frozen account, and stops
 * when the activity pauses or the user logs out. frozenInterval is "1", and pollOnce advances the
 * main looper clock by one second, so each call lets one scheduled poll run.
 */
package com.vivo.sdkplugin.monitor;

import static com.vivo.sdkplugin.PlatformTestSupport.await;
import static com.vivo.sdkplugin.PlatformTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vivo.sdkplugin.PlatformTestSupport;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.FreezePageManager;
import com.vivo.unionsdk.config.ConfigManager;
import com.vivo.unionsdk.launch.WebManager;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.server.UnionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountFreezeMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UnionServer server;
    private ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        server = new UnionServer().start();
        server.addAccount("u1", "Player", "open-1", "sub-1", "token-1", "vtoken-1");
        // FreezePageManager comes from getInstance and keeps its records across tests, so a page
        // recorded for this package under 1005 is removed first.
        FreezePageManager.getInstance().removeFreezePage(app.getPackageName(), 1005);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Consent loads the config, the game activity is resumed and the user logs in.
    private void startAndLogin(String frozenFlag) throws Exception {
        // The config values must be on the server before initPlatform and consent, because consent
        // starts the config load that the next await waits for.
        server.setConfig("frozenFlag", frozenFlag);
        server.setConfig("frozenInterval", "1");
        PlatformTestSupport.initPlatform(app);
        game = Robolectric.buildActivity(Activity.class).setup();
        VivoUnionSDK.onPrivacyAgreed(app);
        // The await compares the exact string, so it passes for "TRUE" as well as "true".
        await("config", () -> frozenFlag.equals(ConfigManager.getInstance().getString("frozenFlag", "")));
        VivoUnionSDK.login(game.get());
        await("login", () -> AccountManager.getInstance().getUserInfo(app.getPackageName()) != null);
    }

    private int stateRequests() {
        return server.received(UnionServer.ACCOUNT_STATE).size();
    }

    // The answer to the last request arrives first: a poll while one is in flight is skipped.
    private void pollOnce() throws InterruptedException {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void frozenAccountOpensFreezePageOnceFromTopActivity() throws Exception {
        server.setFrozen("open-1", true);
        startAndLogin("true");

        // The first poll finds the account frozen and starts an activity with j_type "1005" from
        // the game activity.
        await("freeze page", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("1005", page.getStringExtra("j_type"));
        Map<String, String> request = server.received(UnionServer.ACCOUNT_STATE).get(0);
        assertEquals("vtoken-1", request.get("vivotoken"));
        assertEquals("sub-1", request.get("subopenid"));

        pollOnce();
        // A second request is answered frozen again, yet no second page is started.
        await("second poll", () -> stateRequests() >= 2);
        settle();
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void pollsOnlyWhileForegroundAndLoggedIn() throws Exception {
        startAndLogin("true");
        await("first poll", () -> stateRequests() >= 1);
        pollOnce();
        await("next poll", () -> stateRequests() >= 2);

        // The last game activity pausing stops polling.
        game.pause();
        // settle lets any request already in flight be counted before the snapshot.
        settle();
        int stopped = stateRequests();
        pollOnce();
        pollOnce();
        settle();
        assertEquals(stopped, stateRequests());

        // One request at a time: holding the server's lock keeps the first answer from arriving.
        synchronized (server) {
            // The second call is dropped, not queued: after settle only one extra request has been
            // counted.
            AccountStateManager.getInstance().requestState(app, app.getPackageName());
            AccountStateManager.getInstance().requestState(app, app.getPackageName());
        }
        await("direct request", () -> stateRequests() == stopped + 1);
        settle();
        assertEquals(stopped + 1, stateRequests());

        // Foreground queries at once and polls again.
        game.resume();
        // Resuming sends a query at once, without waiting for the interval.
        await("foreground query", () -> stateRequests() >= stopped + 2);
        settle();
        int resumed = stateRequests();
        pollOnce();
        await("restarted poll", () -> stateRequests() > resumed);

        // Logged out: no more polls.
        WebManager.getInstance().onLoginResult(2, null, 0);
        settle();
        int loggedOut = stateRequests();
        pollOnce();
        pollOnce();
        settle();
        assertEquals(loggedOut, stateRequests());
    }

    @Test
    public void noPollingUnlessFrozenFlagIsTrue() throws Exception {
        // "TRUE" fails the case-sensitive match on "true", so not even a first request is sent.
        startAndLogin("TRUE");
        pollOnce();
        pollOnce();
        settle();
        assertEquals(0, stateRequests());
    }
}
