/*
 * Exercises each kind of ad the game script can ask AdManager for, under Robolectric with the stub
 * ad library's placeholder ads: banner, interstitial, reward video, native express and
 * self-rendered native. Each test launches an agreed game and calls AdManager directly or through
 * ApkManager.sendMsg. It runs the looper with Game.idle or Game.await, then checks the views and
 * dialogs added, the answers sent to the script and counted log lines. Game.networkOff makes loads
 * fail so the no-fill and retry paths run. Params fields such as interstitialAdSeconds and
 * videoLoadSeconds are set to shorten or lift throttles and delays.
 */
package prinoRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvenia.apk.R;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;

import demo.Game;
import demo.MainActivity;
import demo.Params;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Every ad the game script asks for, with the ad library's placeholder ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Placement the script sends for a native ad. The top of 5000 lies below any test screen, so
     * the ad is expected to be pulled back onto it; left is 10, width 100 and height 200.
     */
    private static final String NATIVE_PARAM = "{\"top\":5000,\"left\":10,\"width\":100,\"height\":200}";

    @Before
    public void setUp() throws Exception {
        Game.reset();
    }

    @After
    public void tearDown() throws Exception {
        Game.reset();
    }

    /**
     * The content frame's newest child, where each shown ad layout lands; this assumes the frame
     * has at least one child.
     */
    private static ViewGroup lastContent(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void bannerShowsAtBottomHidesAndShowsAgain() {
        MainActivity activity = Game.launchAgreed();

        AdManager.ShowBannerAd();
        Game.idle();
        ViewGroup first = lastContent(activity).findViewById(R.id.container);
        // The banner layout sits centred at the bottom of the content frame.
        assertEquals(Gravity.CENTER | Gravity.BOTTOM,
                ((FrameLayout.LayoutParams) lastContent(activity).getLayoutParams()).gravity);
        assertTrue(Game.text(first, "Ad").isShown());

        AdManager.HideBannerAd();
        Game.idle();
        assertEquals(View.GONE, first.getVisibility());

        // A second show inflates a new layout instead of reusing the hidden one and empties the
        // old container. Each show logs one load, so the count reaches 2.
        AdManager.ShowBannerAd();
        Game.idle();
        ViewGroup second = lastContent(activity).findViewById(R.id.container);
        assertNotSame(first, second);
        assertEquals(0, first.getChildCount());
        assertTrue(Game.text(second, "Ad").isShown());
        assertEquals(2, Game.logged("banner loadAd"));

        // while the banner counts as shown, a show request only logs
        AdManager.setBannerAdShow(true);
        // With the shown flag forced on, the show writes only the asserted log line, and no third
        // load happens.
        AdManager.ShowBannerAd();
        Game.idle();
        assertEquals(2, Game.logged("banner loadAd"));
        assertEquals(1, Game.logged("只显示1次ShowBannerAd"));
    }

    @Test
    public void interstitialLoadedAtSetUpShowsAndClosesWithAnswerOne() {
        MainActivity activity = Game.launchAgreed();
        // Launching an agreed game already loads an interstitial, so it counts as ready before any
        // show.
        assertTrue(AdManager.getInterstitialShow());
        // placeholder bid 10, win notice capped at 1
        assertEquals(1, Game.logged("interstitial interstitial-position sendWinNotification:1"));
        // -1 lifts the load throttle, so the reload started by the close is not dropped. The close
        // answers 1, and that second load makes the ad ready again.
        Params.interstitialAdSeconds = -1;

        AdManager.ShowInterstitial();
        Game.idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(1, Game.logged("Interstitial onAdShow"));
        Game.click(ad.getWindow().getDecorView(), "Close");

        assertFalse(ad.isShowing());
        assertEquals(1, Game.answered("AdManager.ShowInterstitial=1"));
        assertEquals(2, Game.logged("interstitial loadAd"));
        assertTrue(AdManager.getInterstitialShow());
    }

    @Test
    public void interstitialLoadsAreThrottledAndFailuresAnswerZeroAndRetryTwice() {
        Game.launchAgreed();
        // Kept to prove that the show below opens no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // not ready: a show only loads, and within interstitialAdSeconds that load is dropped
        AdManager.setInterstitialShow(false);
        AdManager.ShowInterstitial();
        Game.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        // Only the set-up load is logged. The load this show asked for came within
        // interstitialAdSeconds of the set-up load and was dropped.
        assertEquals(1, Game.logged("interstitial loadAd"));

        // Offline with the throttle lifted, one show gives a failed load plus two retries. With
        // the set-up load that makes 1 + 3 = 4 loads, and each failure answers 0.
        Game.networkOff();
        Params.interstitialAdSeconds = -1;
        AdManager.ShowInterstitial();
        Game.idle();
        assertEquals(4, Game.logged("interstitial loadAd"));
        assertEquals(3, Game.answered("AdManager.ShowInterstitial=0"));
    }

    @Test
    public void rewardVideoIsCheckedPlayedRewardedOnceAndReloadedAfterClose() throws Exception {
        MainActivity activity = Game.launchAgreed();
        // The wait before a reward video reloads after a close becomes 1 second, which the
        // elapsed-time check near the end relies on.
        Params.videoLoadSeconds = 1;

        ApkManager.sendMsg("checkVideoAd", "");
        // The first answer is 0 because no video is ready yet. The await then waits until two
        // loads have sent their win notice, after which the status answers 1.
        assertEquals("AdManager.CheckVideoAdStatus=0", Game.answers().get(0));
        Game.await("reload at once", () -> Game.logged("reward video video-position sendWinNotification") == 2, 3000);
        AdManager.CheckVideoAdStatus();
        assertEquals(1, Game.answered("AdManager.CheckVideoAdStatus=1"));

        AdManager.ShowVideoAd();
        Game.idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Idles for the stub's play length so the reward is given, answered once as success.
        Game.idleFor(UnifiedVivoRewardVideoAd.PLAY_MS);
        assertEquals(1, Game.answered("AdManager.ShowVideoAd=success"));

        long closed = System.currentTimeMillis();
        Game.click(ad.getWindow().getDecorView(), "Close");
        assertFalse(ad.isShowing());
        // Closing makes the status answer 0 again, the second such answer after the first check.
        assertEquals(2, Game.answered("AdManager.CheckVideoAdStatus=0"));
        AdManager.ShowVideoAd();
        Game.idle();
        // A show before the reload finishes opens no new dialog; the latest dialog is still the
        // closed one.
        assertSame(ad, ShadowDialog.getLatestDialog());
        // The third load only comes after the videoLoadSeconds delay, so at least 1000 ms pass
        // since the close, and no second reward is answered.
        Game.await("reload after close", () -> Game.logged("reward video loadAd") == 3, 5000);
        assertTrue(System.currentTimeMillis() - closed >= 1000);
        assertEquals(1, Game.answered("AdManager.ShowVideoAd=success"));
    }

    @Test
    public void nativeExpressIsPlacedAndNotifiesTheScript() {
        MainActivity activity = Game.launchAgreed();
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screen);

        AdManager.ShowNativeAd(NATIVE_PARAM);
        Game.idle();
        assertEquals(1, Game.answered("AdManager.nativeAdNotify=success"));
        ViewGroup container = activity.findViewById(R.id.fl_container);
        View holder = (View) container.getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.getLayoutParams();
        // Width is at least the screen width. The off-screen top of 5000 becomes the screen height
        // minus the ad height plus 50; on a 1920-pixel-high screen, 1920 - 200 + 50 = 1770.
        assertEquals(Math.max(100, screen.x), lp.width);
        assertEquals(screen.y - 200 + 50, lp.topMargin);
        assertEquals(10, lp.leftMargin);
        assertTrue(container.getChildAt(0) instanceof VivoNativeExpressView);
        assertTrue(container.getChildAt(0).isShown());

        // Clicking the ad answers click and hides the holder. Closing the next ad answers close
        // and removes its view from the container.
        Game.click(container, "Ad");
        assertEquals(1, Game.answered("AdManager.nativeAdNotify=click"));
        assertEquals(View.GONE, holder.getVisibility());

        AdManager.ShowNativeAd(NATIVE_PARAM);
        Game.idle();
        Game.click(container, "Close");
        assertEquals(1, Game.answered("AdManager.nativeAdNotify=close"));
        assertEquals(0, container.getChildCount());

        AdManager.ShowNativeAd(NATIVE_PARAM);
        Game.idle();
        // Destroying answers 1 and hides the holder as well.
        AdManager.DestroyNativeAd();
        Game.idle();
        assertEquals(1, Game.answered("AdManager.DestroyNativeAd=1"));
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void selfRenderedNativeLoadsWithTheExpressAdAndAnswersItsData() throws Exception {
        MainActivity activity = Game.launchAgreed();
        AdManager.CheckNativeAdStatus();
        // Before any native load, the status answer is empty after the equals sign.
        assertEquals("AdManager.CheckNativeAdStatus=", Game.answers().get(0));

        AdManager.ShowNativeAd(NATIVE_PARAM);
        Game.idle();
        AdManager.CheckNativeAdStatus();
        String answer = Game.answers().get(Game.answers().size() - 1);
        // After the prefix comes JSON for the self-rendered ad loaded with the express ad: its
        // position id, title and interaction type, plus one local file url used as icon, first
        // image and logo.
        JSONObject data = new JSONObject(answer.substring("AdManager.CheckNativeAdStatus=".length()));
        assertEquals("native-position", data.getString("adId"));
        assertEquals("Ad", data.getString("title"));
        assertEquals(1, data.getInt("interactionType"));
        String icon = data.getString("icon");
        assertTrue(icon.startsWith("file:"));
        assertEquals(icon, data.getJSONArray("imgUrlList").getString(0));
        assertEquals(icon, data.getString("logoUrl"));
        assertEquals(1, Game.logged("native native-position sendWinNotification:1"));

        // Reads the activity's private listener and response by field name to play the library's
        // click callback; a click answers ShowNativeAd with the position id.
        NativeAdListener listener = Game.get(activity, "mNativeAdListener");
        NativeResponse response = Game.get(activity, "mNativeResponse");
        listener.onClick(response);
        assertEquals(1, Game.answered("AdManager.ShowNativeAd=native-position"));
    }

    @Test
    public void withoutFillNativeAdsReportFailureAndRetryLater() throws Exception {
        MainActivity activity = Game.launchAgreed();
        Game.networkOff();

        AdManager.ShowNativeAd(NATIVE_PARAM);
        Game.idle();

        // Offline the native load gets no fill: the script hears failed, and the holder is hidden.
        assertEquals(1, Game.answered("AdManager.nativeAdNotify=failed"));
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.fl_container).getParent()).getVisibility());
        assertEquals(1, Game.logged("延迟10秒继续加载"));
        // The retry task the activity scheduled must be due between 9 and 10 seconds from now,
        // matching a 10-second retry delay.
        java.util.TimerTask retry = Game.get(activity, "nativeTask");
        long due = retry.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue("retry in " + due, due > 9000 && due <= 10000);
    }
}
