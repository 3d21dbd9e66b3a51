/*
 * Shows a full-screen splash ad and then returns control to MainActivity so the game can start.
 * onCreate leaves at once unless MainActivity has been created and at least one second has passed
 * since the stored exit time. Otherwise it measures the display, builds the ad listener and loads
 * the ad. Ad failure, skip, time over and a load exception all go through next(), where canJump
 * acts as a two-step gate with onPause and onResume, so an ad that ends while the splash is paused
 * hands off on the next onResume. toNextActivity marks the splash done, calls MainActivity's
 * backGameInit and finishes.
 */
package demo;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

import prinoRio.AdManager;

public class SplashActivity extends Activity {

    private UnifiedVivoSplashAd vivoSplashAd = null;
    /**
     * Gate read by next(): while false, a next() call only arms it; while true, next() leaves the
     * splash. onPause clears it and onResume sets it.
     */
    public boolean canJump = false;
    public boolean isShow = false;

    /**
     * Kept so onAdSkip and onAdTimeOver can detach the ad view from its parent.
     */
    private View adView = null;
    private int screenWidth = 0;
    private int screenHeight = 0;

    @Override
    protected void onDestroy()
    {
        Log.d(Params.TAG,"--SplashActivity::onDestroy");
        super.onDestroy();

    }
    private UnifiedVivoSplashAdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(Params.TAG,"--SplashActivity::onCreate,mainActivityCreated="+Params.mainActivityCreated);
        super.onCreate(savedInstanceState);

        // offTime is the milliseconds since the stored exit. An exit stored 400 ms ago gives 400,
        // which is below 1000, so the splash finishes without showing. An exitTime of zero or less
        // skips the timing check.
        long exitTime = Params.getKeyLong("exitTime");
        long offTime = System.currentTimeMillis() - exitTime;


        if(!Params.mainActivityCreated || (exitTime > 0&&  offTime < 1000)){
            Log.d(Params.TAG,"launch too fast:"+ offTime);
            finish();
            return;
        }
        Point point = new Point();
        // Full display size in pixels, used later as the ad view's width and height.
        getWindowManager().getDefaultDisplay().getSize(point);
        screenWidth = point.x ;
        screenHeight = point.y ;

        // Must be assigned before fetchSplashAD, which passes it to the ad constructor.
        listener = new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdShow() {
                isShow = true;
                Log.d(Params.TAG, "onAdShow");
                showTip("onAdShow");
            }

            @Override
            public void onAdFailed(VivoAdError error) {
                Log.d(Params.TAG, "onAdFailed");
                showTip("onAdFailed " + error.getMsg());

                // Setting canJump first makes next() start the game right away, whatever the pause
                // state.
                canJump = true;
                next();
            }

            @Override
            public void onAdReady(View view) {
                Log.d(Params.TAG, "--onAdReady");
                showTip("onAdReady");

                //媒体需要调用 sendWinNotice
                handlerBidding();

                adView = view;

                // The ad covers the whole display, is anchored to the bottom and is added on top
                // of the current content.
                FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(
                        screenWidth,
                        screenHeight);
                //设置底部显示
                params.gravity = Gravity.BOTTOM ;
                addContentView(adView,params);
            }

            @Override
            public void onAdClick() {
                showTip("广告被点击");
            }

            @Override
            public void onAdSkip() {
                Log.d(Params.TAG, "onAdSkip");
                showTip("onAdSkip");

                isShow = false;
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView = null;
                next();
            }

            @Override
            public void onAdTimeOver() {
                Log.d(Params.TAG, "onAdTimeOver");
                showTip("onAdTimeOver");

                isShow = false;
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView = null;
                next();
            }
        };

        fetchSplashAD(this, Params.splashId);

    }

    /**
     * Runs when the ad is ready, before its view is added. A negative price sends nothing;
     * otherwise the notice carries the smaller of the price and 1, so price 5 sends 1 and price 0
     * sends 0.
     */
    private void handlerBidding() {
        if (vivoSplashAd != null) {
            int adPrice = -1;
            Log.d(Params.TAG, "handlerBidding-vivo ad price: " + vivoSplashAd.getPrice());

            if (vivoSplashAd.getPrice() >= 0) {
                adPrice = 1 > vivoSplashAd.getPrice() ? vivoSplashAd.getPrice() : 1;
                vivoSplashAd.sendWinNotification(adPrice);
            }

            Log.d(Params.TAG, "vivo ad price-end");
        }
    }

    private void fetchSplashAD(Activity activity, String adsId) {
        Log.d(Params.TAG, "SplashActivity:fetchSplashAD:"+adsId);
        Log.d(Params.TAG, "userAgree:"+Params.userAgreed);

        // Any failure, Exception or Error alike, goes to next(). Called from onCreate, before
        // onResume has set canJump, that call only arms the gate, and the following onResume
        // starts the game.
        try {
            AdParams.Builder builder = new AdParams.Builder(adsId);
            // The fetch gives up after 3000 ms; orientation comes from Params.direction.
            builder.setFetchTimeout(3000);
            builder.setSplashOrientation(Params.direction);
            vivoSplashAd = new UnifiedVivoSplashAd(activity, listener, builder.build());
            vivoSplashAd.loadAd();
        }  catch (Exception e) {
            Log.d(Params.TAG, "Exception:"+e.toString());
            e.printStackTrace();
            next();
        } catch (Throwable throwable){
            Log.d(Params.TAG, "Throwable:"+throwable.toString());
            throwable.printStackTrace();
            next();
        }
    }

    /**
     * Trace: onResume sets canJump true, the ad ends, and next() sees true and leaves. If the ad
     * ends while paused, canJump is false, so next() only sets it; the later onResume then sees
     * true and calls next() again, which now leaves.
     */
    private void next() {
        Log.d(Params.TAG, "::::::::::::::::"+"next:"+canJump);
        if (canJump) {
            toNextActivity();
        } else {
            canJump = true;
        }
    }

    private void toNextActivity() {
        // Marks the splash as done for the rest of the process. AdManager never sets the flag
        // back. The game behind it starts now: MainActivity skipped gameInit to show this splash.
        AdManager.setNeedShowSplash();
        Log.d(Params.TAG, "toNextActivity");

        MainActivity.myMainActivity.backGameInit();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }

    /**
     * Back and Home are consumed by returning true, so these keys cannot close the splash early;
     * other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //console log
    private void showTip(String tip) {
        Log.d(Params.TAG, tip);
    }
}
