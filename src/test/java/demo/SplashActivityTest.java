/*
 * Tests SplashActivity, the screen that shows the splash ad. launchToSplash marks the user as
 * agreed and the ad SDK as up, launches MainActivity, and takes the intent it started, so each ad
 * test opens the splash screen the way the app does. The tests cover the ad's full display time, a
 * skip while paused, a load failure with no network, and the gate that checks mainActivityCreated
 * and the stored exitTime before any ad loads.
 */
package demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import prinoRio.AdManager;

/** The splash ad activity: its gate and its ad. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @After
    public void tearDown() throws Exception {
        Game.reset();
    }

    /** A later launch after agreement: MainActivity sends the player to the splash ad first. */
    private Intent launchToSplash() {
        Params.setUserAgreed();
        Params.adSdkInited = true;
        MainActivity activity = Game.launch();
        // On this path MainActivity starts the splash activity instead of showing its splash
        // dialog, which the next test checks is still null.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        return splash;
    }

    @Test
    public void splashAdShowsOnceThenTheGameStarts() {
        Intent intent = launchToSplash();
        MainActivity main = MainActivity.myMainActivity;
        assertNull(MainActivity.mSplashDialog);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Game.idle();
        // The ad request uses a 3000 ms fetch timeout and orientation 1.
        assertEquals(1, Game.logged("fetchTimeout=3000, splashOrientation=1"));
        assertEquals(1, Game.logged("splash splash-position sendWinNotification:1"));
        assertTrue(splash.isShow);
        assertNotNull(Game.text(splash.getWindow().getDecorView(), "Skip"));
        // Back and Home are both consumed while the ad is on screen, so neither one closes it.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(splash.isFinishing());

        // Moving the looper clock forward by the ad's full display time ends the ad without a
        // skip.
        Game.idleFor(UnifiedVivoSplashAd.SHOW_MS);

        assertTrue(splash.isFinishing());
        assertFalse(splash.isShow);
        // The ad clears needShowSplash and the game's splash dialog comes up, so calling initAd
        // again starts no second splash activity.
        assertFalse(AdManager.getNeedShowSplash());
        assertTrue(MainActivity.mSplashDialog.isShowing());
        main.initAd();
        Game.idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void skipWhilePausedFinishesOnResumeAndFailureFinishes() {
        Intent intent = launchToSplash();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Game.idle();
        SplashActivity splash = controller.get();

        controller.pause();
        // A skip while paused does not finish the activity straight away; the finish happens on
        // the next resume.
        Game.click(splash.getWindow().getDecorView(), "Skip");
        assertFalse(splash.isFinishing());
        controller.resume();
        assertTrue(splash.isFinishing());

        Game.networkOff();
        // With no network the ad fails to load, and the activity finishes on its own.
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Game.idle();
        assertTrue(failed.isFinishing());
        assertEquals(1, Game.logged("onAdFailed network unavailable"));
    }

    @Test
    public void gateFinishesBeforeMainActivityOrRightAfterAnExit() {
        // Before MainActivity has been created, the gate finishes the activity at once.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());

        Params.mainActivityCreated = true;
        // An exit 500 ms earlier counts as a relaunch that is too soon.
        Params.setKeyLong("exitTime", System.currentTimeMillis() - 500);
        assertTrue(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());
        // Two log lines means the first case above also logged "launch too fast".
        assertEquals(2, Game.logged("launch too fast"));

        // An exit 5 s earlier lets the activity stay open and load its ad.
        Params.setKeyLong("exitTime", System.currentTimeMillis() - 5000);
        assertFalse(Robolectric.buildActivity(SplashActivity.class).create().get().isFinishing());
        assertEquals(1, Game.logged("splash loadAd"));
    }
}
