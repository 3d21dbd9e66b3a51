/*
 * Launches MainActivity under Robolectric and checks what the player sees first: the settings the
 * Application read from its meta-data, the screen orientation, the splash dialog and the game
 * view. It also checks that repeated start calls set things up only once, that ads stay off until
 * the user agrees, and how many times the permission toast repeats. Game.reset runs both before
 * and after each test, because the app's statics outlive a single test in the sandbox.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvenia.apk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prinoRio.AdManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {
    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @After
    public void tearDown() throws Exception {
        Game.reset();
    }

    @Test
    public void appStartsWithGameViewAndSplashDialog() {
        // the Application came first and read its meta-data
        assertSame(RuntimeEnvironment.getApplication(), AdApplication.myAdAPP);
        // These are the manifest values the test build ships with; direction 1 is the portrait
        // setting checked below.
        assertEquals("105000001", Params.APP_ID);
        assertEquals(1, Params.direction);
        assertEquals("ad-app-id", Params.AD_APPID);

        MainActivity activity = Game.launch();

        assertTrue(Params.mainActivityCreated);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertNotNull(MainActivity.mSplashDialog);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertSame(MainActivity.mSplashDialog, ShadowDialog.getLatestDialog());
        // A freshly shown splash dialog starts its progress at "0%".
        assertEquals("0%", ((TextView) MainActivity.mSplashDialog.findViewById(R.id.tvPercent)).getText().toString());
        // The first child of the content view is the game view; in this test setup it is a
        // TextView naming the game URL.
        View game = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(game instanceof TextView);
        assertEquals("game: http://stand.alone.version/index.html", ((TextView) game).getText().toString());
        assertTrue(game.isShown());
    }

    @Test
    public void withoutScreenModeTheGameStartsInPortrait() {
        Application app = RuntimeEnvironment.getApplication();
        // The screenMode entry is removed from the package's meta-data before launch, so the
        // portrait result below is the fallback when the setting is missing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("screenMode");

        MainActivity activity = Game.launch();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void gameStartsOnceAndAdsWaitForAgreement() {
        MainActivity activity = Game.launch();
        SplashDialog first = MainActivity.mSplashDialog;

        // Calling gameInit and initAd a second time must change nothing: the log still shows one
        // showSplash and one initEngine-2, and the dialog stays the same object.
        activity.gameInit();
        activity.initAd();
        Game.idle();

        assertSame(first, MainActivity.mSplashDialog);
        assertEquals(1, Game.logged("SplashDialog.showSplash"));
        assertEquals(1, Game.logged("::initEngine-2"));
        // without agreement no ad is set up or loaded, and a banner request does nothing
        assertEquals(0, Game.logged("+++initVivoAd"));
        AdManager.ShowBannerAd();
        Game.idle();
        // The banner request is turned away with adSwitch=false, and no loadAd follows.
        assertEquals(1, Game.logged("+++adSwitch=false"));
        assertEquals(0, Game.logged("loadAd"));
    }

    @Test
    public void permissionToastShowsThreeTimesAndAClickStopsIt() throws Exception {
        AdApplication app = AdApplication.myAdAPP;

        app.showToast(app, "permission notice", 4000);
        // One showToast call keeps showing the toast until it has been shown three times, which
        // takes under 6 s.
        Game.await("three shows", () -> ShadowToast.shownToastCount() == 3, 6000);
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage);
        assertEquals("permission notice", text.getText().toString());
        Thread.sleep(2500);
        // After another 2.5 s the count is still 3, so the repeats stop by themselves at three.
        assertEquals(3, ShadowToast.shownToastCount());

        // Clicking the message ends the repeating; the next notice reuses the same message view,
        // changes its text, and shows once in 2.5 s, bringing the count to 4.
        text.performClick();
        app.showToast(app, "second notice", 4000);
        Thread.sleep(2500);
        assertEquals("second notice", text.getText().toString());
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
