/*
 * Checks the answers ApkManager sends back to the game script about the app, channel, launch
 * source and login state. It also checks the intents the jump calls start, how game logs reach
 * Logcat, and the percentage and watchdog of the splash dialog. Answers arrive in the order the
 * questions were asked, so tests read Game.answers by position or count matches with
 * Game.answered. Game.reset runs before and after every test.
 */
package prinoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.velvenia.apk.R;

import demo.Game;
import demo.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** The game script's calls into ApkManager and the answers it gets. */
@RunWith(RobolectricTestRunner.class)
public class ApkManagerTest {
    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @After
    public void tearDown() throws Exception {
        Game.reset();
    }

    @Test
    public void answersTheScriptsQuestions() throws Exception {
        Game.launch();

        ApkManager.GetAppName();
        ApkManager.GetApplicationId();
        ApkManager.GetAppInfo();
        ApkManager.CheckChannel();
        ApkManager.IsFromGameCenter();
        ApkManager.GetUserInfo();
        ApkManager.sendMsg("loginStatus", "");

        // Seven questions give seven answers in call order; the GetAppInfo answer is JSON and is
        // parsed separately.
        assertEquals(7, Game.answers().size());
        assertEquals(Arrays.asList("ApkManager.GetAppName=Velvenia", "ApkManager.GetApplicationId=com.velvenia.apkxqsr.vivo"),
                Game.answers().subList(0, 2));
        String info = Game.answers().get(2);
        assertTrue(info.startsWith("ApkManager.GetAppInfo="));
        JSONObject json = new JSONObject(info.substring("ApkManager.GetAppInfo=".length()));
        assertEquals("com.velvenia.apkxqsr.vivo", json.getString("packageName"));
        assertEquals("Velvenia", json.getString("appName"));
        assertEquals("1.1.3.1", json.getString("appVersion"));
        // With no login, GetUserInfo answers empty and loginStatus answers -1. A launch without
        // the game-center extra answers 0.
        assertEquals(Arrays.asList("ApkManager.CheckChannel=3", "ApkManager.IsFromGameCenter=0",
                "ApkManager.GetUserInfo=", "ApkManager.sendMsg=-1"), Game.answers().subList(3, 7));
    }

    @Test
    public void fromGameCenterOnlyWhenLaunchedByIt() {
        // The game-center package in the fromPackage extra is what makes IsFromGameCenter answer
        // 1.
        Intent intent = new Intent().putExtra("fromPackage", "com.vivo.game");
        // Built by hand instead of with Game.launch, so that this intent is the one the activity
        // receives.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        Game.idle();

        ApkManager.IsFromGameCenter();

        assertEquals(1, Game.answered("ApkManager.IsFromGameCenter=1"));
    }

    @Test
    public void jumpsOpenTheirIntentsAndGameLogsGoToTheLog() {
        MainActivity activity = Game.launch();

        ApkManager.JumpToGameCenter();
        // The jump is a VIEW intent whose uri names the app's package twice, with a
        // privilege_start_uri extra.
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals("vivogame://game.vivo.com/openjump?j_type=1&pkgName=com.velvenia.apkxqsr.vivo&t_from=Privilege_com.velvenia.apkxqsr.vivo",
                jump.getDataString());
        assertEquals("game://game.example", jump.getStringExtra("privilege_start_uri"));

        ApkManager.sendMsg("openUrl", "https://example.com/notice");
        // openUrl starts a VIEW of the given url and answers 0.
        assertEquals("https://example.com/notice", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, Game.answered("ApkManager.sendMsg=0"));

        ApkManager.LogFromGame("level 3 loaded");
        ApkManager.ErrorFromGame("texture missing");
        int levels = 0;
        // Both lines go under the GameLog tag with that prefix, game logs at debug level and game
        // errors at error level. Matching message and level together counts exactly 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameLog")) {
            if (item.msg.equals("GameLog: level 3 loaded") && item.type == Log.DEBUG
                    || item.msg.equals("GameLog: texture missing") && item.type == Log.ERROR) {
                levels++;
            }
        }
        assertEquals(2, levels);
    }

    @Test
    public void loadingProgressMovesPercentAndWatchdogHidesSplashAfterUpdatesStop() throws Exception {
        Game.launch();
        TextView percent = MainActivity.mSplashDialog.findViewById(R.id.tvPercent);

        ApkManager.setLoadingProgress("40");
        Game.idle();
        assertEquals("40%", percent.getText().toString());
        // The half-second pause shows that each update restarts the watchdog. The splash hides
        // only after at least a second without updates, measured from the last one.
        Thread.sleep(500);
        long lastUpdate = System.currentTimeMillis();
        ApkManager.setLoadingProgress("70");
        Game.idle();
        assertEquals("70%", percent.getText().toString());
        assertTrue(MainActivity.mSplashDialog.isShowing());

        Game.await("splash hidden", () -> !MainActivity.mSplashDialog.isShowing(), 5000);
        assertTrue(System.currentTimeMillis() - lastUpdate >= 1000);
        assertEquals(1, Game.logged("JSBridge.hideSplash"));

        // A non-numeric value throws NumberFormatException out of setLoadingProgress, and the
        // splash stays hidden.
        assertThrows(NumberFormatException.class, () -> ApkManager.setLoadingProgress("done"));
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }
}
