/*
 * Drives the game's start-up under Robolectric against a local UnionServer. The script's initSDK
 * message leads to the privacy agreement, then the platform SDK start, login and ad set-up, while
 * nothing starts before agreement. Each test resets game state with Game.reset and runs with a
 * fresh server that it stops afterwards. Accounts added to the server decide whether a sign-in
 * succeeds. Progress is read from static flags in Params, ApkManager and MainActivity, from the
 * answers sent to the script, from counted log lines and from the requests the server recorded.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vivo.unionsdk.SdkPreferences;
import com.vivo.unionsdk.server.UnionServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prinoRio.AdManager;
import prinoRio.ApkManager;

/** Privacy agreement, the SDK start-up it triggers, and login. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * Started in setUp and stopped in tearDown, so the LOGIN requests it records belong to the
     * current test only.
     */
    private UnionServer server;

    @Before
    public void setUp() throws Exception {
        Game.reset();
        server = new UnionServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Game.reset();
    }

    /**
     * The consent flag kept in SdkPreferences under the app's package name; an absent entry reads
     * as false.
     */
    private boolean consent(MainActivity activity) {
        return SdkPreferences.getInstance(activity).getBoolean(activity.getPackageName(), false);
    }

    @Test
    public void initSdkMessageAgreesThenStartsUnionSdkLoginAndAds() throws Exception {
        server.addAccount("u1", "Player One", "open-1", "sub-1", "token-1", "vtoken-1");
        MainActivity activity = Game.launch();
        // Set before initSDK is sent, so the ad start-up that initSDK leads to uses the short
        // first-launch delay.
        Params.adSdkFirstInitDelayed = 1;

        ApkManager.sendMsg("initSDK", "1.0.0");

        // sendMsg answers 0 at once, yet agreement is still false here. The agreement and SDK
        // start run later on the looper, hence the await.
        assertEquals(1, Game.answered("ApkManager.sendMsg=0"));
        assertFalse(Params.getUserAgreed());
        Game.await("agreement", () -> Params.platFormSdkInited, 5000);
        assertEquals(1, Params.getKeyLong(Params.userAgreedKey));
        assertTrue(consent(activity));
        // Login follows the SDK start, so it gets a longer wait. loginStatus 0 marks success, and
        // playerInfo then holds the added account as JSON.
        Game.await("login", () -> ApkManager.loginStatus == 0, 10000);
        JSONObject player = new JSONObject(MainActivity.playerInfo);
        assertEquals("open-1", player.getString("ssoid"));
        assertEquals("Player One", player.getString("userName"));
        // the ad SDK starts after the first-launch delay; its success sets the ads up
        Game.await("ad set-up", AdManager::getInterstitialShow, 20000);
        assertTrue(Params.adSdkInited);
        assertTrue(Params.getPermissionShow());
        assertEquals(1, Game.logged("+++initVivoAd"));

        // Both answers come from the stored login. The server still counts one LOGIN, so
        // GetUserInfo and the loginStatus query do not sign in again.
        ApkManager.GetUserInfo();
        ApkManager.sendMsg("loginStatus", "");
        assertEquals(1, Game.answered("ApkManager.GetUserInfo=" + MainActivity.playerInfo));
        assertEquals(1, server.received(UnionServer.LOGIN).size());
    }

    @Test
    public void beforeAgreementNothingStarts() throws Exception {
        server.addAccount("u1", "Player One", "open-1", "sub-1", "token-1", "vtoken-1");
        MainActivity activity = Game.launch();

        // Login and ad start are asked for directly, without initSDK. Three idle seconds let any
        // delayed start run, and every flag must stay off.
        ApkManager.checkLogin();
        AdApplication.myAdAPP.sdkInit();
        Game.idleFor(3000);

        assertFalse(Params.platFormSdkInited);
        assertFalse(Params.adSdkInited);
        assertFalse(consent(activity));
        assertEquals(0, server.received(UnionServer.LOGIN).size());
        ApkManager.sendMsg("loginStatus", "");
        assertEquals(1, Game.answered("ApkManager.sendMsg=-1"));
    }

    @Test
    public void onUserAgreedStoresAgreementAndGivesUnionSdkConsent() {
        MainActivity activity = Game.launch();

        // Calls the agreement callback directly; idling lets any posted work store the key and the
        // consent.
        activity.onUserAgreed();
        Game.idle();

        assertEquals(1, Params.getKeyLong(Params.userAgreedKey));
        assertTrue(consent(activity));
    }

    @Test
    public void loginIsRequestedOnceAndNotForLongVersions() throws Exception {
        Game.launch();
        // Marks the SDK as started, so checkLogin is judged only on the version.
        Params.platFormSdkInited = true;

        // A four-part version makes checkLogin do nothing, so userLogined stays false.
        Params.validVer = "1.0.0.1";
        ApkManager.checkLogin();
        Game.idle();
        assertFalse(Params.userLogined);

        // no account on the server: the sign-in is cancelled, and it is not asked again
        Params.validVer = "1.0.0";
        // The first sign-in fails for lack of an account but leaves userLogined true. The later
        // checkLogin therefore sends nothing, although an account now exists: loginStatus stays
        // -1, playerInfo stays empty and the server holds only the refused LOGIN.
        ApkManager.checkLogin();
        Game.await("login refused", () -> Game.logged("login failed") > 0, 5000);
        server.addAccount("u1", "Player One", "open-1", "sub-1", "token-1", "vtoken-1");
        ApkManager.checkLogin();
        Game.idleFor(1000);

        assertTrue(Params.userLogined);
        assertEquals(-1, ApkManager.loginStatus);
        assertEquals("", MainActivity.playerInfo);
        assertEquals(1, server.received(UnionServer.LOGIN).size());
    }
}
