/*
 * Test helpers that start MainActivity the way the system does, drive the main looper, wait in
 * real time, look up views and log lines, and reach private statics by reflection. Tests call
 * reset before and after each run: it first cancels the timers and timer tasks that could still
 * touch the app's state, then writes the default values back into the statics of Params,
 * AdManager, ApkManager, MainActivity, AdApplication and JSBridge. The answers kept by
 * ExportJavaFunction are cleared as well. launch and launchAgreed then start from that clean
 * state.
 */
package demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import layaair.game.browser.ExportJavaFunction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import prinoRio.AdManager;
import prinoRio.ApkManager;

/** Test helper: starts the game screen as the app does and puts the process-wide state back between tests. */
public final class Game {
    private Game() {
    }

    /** The statics of demo/prinoRio live as long as the test sandbox; each test starts from the app's defaults. */
    public static void reset() throws Exception {
        MainActivity old = MainActivity.myMainActivity;
        if (old != null) {
            // Timers are cancelled before the fields are reset, so no task already queued can
            // write old state into the fresh values.
            if (old.timer != null) {
                old.timer.cancel();
            }
            old.nativeTimer.cancel();
        }
        cancel(AdApplication.task);
        cancel(AdApplication.taskAd);
        cancel(ApkManager.task);
        // loadWaitingTask is read by reflection and cancelled here, before it is set to null
        // further down.
        cancel(get(ApkManager.class, "loadWaitingTask"));
        if (AdApplication.myAdAPP != null && AdApplication.myAdAPP.initAdTask != null) {
            AdApplication.myAdAPP.initAdTask.cancel();
        }
        // The Application's shared timer is created again only when it is missing, so later
        // scheduling has a timer to use.
        if (AdApplication.timer == null) {
            AdApplication.timer = new java.util.Timer();
        }
        Params.userAgreed = false;
        Params.userLogined = false;
        Params.UmengInited = false;
        Params.adSdkInited = false;
        // The values written below are the app's start values, for example a first ad SDK init
        // delay of 10 and an interstitial interval of 60.
        Params.adSdkFirstInitDelayed = 10;
        Params.interstitialAdSeconds = 60;
        Params.videoLoadSeconds = 30;
        Params.splashShowed = false;
        Params.platFormSdkInited = false;
        Params.versionCode = 0;
        Params.versionName = null;
        Params.applicationId = null;
        Params.appName = "";
        Params.firstLaunch = true;
        Params.showTipsFirstLaunch = false;
        Params.validVer = "";
        Params.mainActivityCreated = false;
        set(Params.class, "userAgreeKeyReaded", false);
        set(Params.class, "permissionShowReaded", false);
        set(Params.class, "permissionShow", false);
        set(AdManager.class, "needShowSplash", true);
        set(AdManager.class, "interstitialShow", false);
        set(AdManager.class, "bannerAdShow", false);
        set(AdManager.class, "videoShow", 0);
        set(AdManager.class, "videoComplete", false);
        set(AdManager.class, "nativeAdData", "");
        set(AdManager.class, "nativeAdParam", "");
        set(ApkManager.class, "loadWaitingTask", null);
        set(ApkManager.class, "loadingCountDown", 5);
        set(ApkManager.class, "backBtnPress", false);
        // The three update flags are private, so each one is cleared through set.
        for (String f : new String[]{"updateOpenApp", "updateLoadingComplete", "updateStartGame"}) {
            set(ApkManager.class, f, false);
        }
        ApkManager.myApp = null;
        ApkManager.loginStatus = -1;
        set(MainActivity.class, "adSwitch", false);
        MainActivity.isFromGameCenter = false;
        MainActivity.playerInfo = "";
        MainActivity.myMainActivity = null;
        MainActivity.mSplashDialog = null;
        JSBridge.mMainActivity = null;
        // Clears the recorded script answers, so answered and answers only see the current test.
        ExportJavaFunction.clearAnswers();
    }

    /** Starts the launcher activity as the system does (create, start, resume) and runs what it posted. */
    public static MainActivity launch() {
        // setup() runs create, start and resume; the idle() after it runs whatever those steps
        // posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A later launch: the user agreed on an earlier run, the ad SDK is up and the splash ad was shown. */
    public static MainActivity launchAgreed() {
        // Writes the agreed state and marks the ad SDK as up before launch, so MainActivity
        // follows the path for a later run.
        Params.setUserAgreed();
        Params.adSdkInited = true;
        AdManager.setNeedShowSplash();
        return launch();
    }

    public static void idle() {
        // Runs only the main-looper work that is due now; idleFor also moves the clock forward,
        // which releases delayed posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Lets real time pass (Timer threads) while running the main looper, until the condition holds. */
    public static void await(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns at once; the
        // timeout is checked after the condition, so one final check still happens past the
        // deadline.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The 20 ms sleeps let Timer threads run in real time between looper passes.
            Thread.sleep(20);
        }
    }

    public static void networkOff() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the device look offline; the splash failure test relies on
        // this.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** How often the game's script got exactly this answer ("Class.method=value"). */
    public static int answered(String answer) {
        int n = 0;
        for (String a : ExportJavaFunction.answers()) {
            // Only exact matches count: "A.b=1" does not match "A.b=10".
            if (a.equals(answer)) {
                n++;
            }
        }
        return n;
    }

    public static List<String> answers() {
        return ExportJavaFunction.answers();
    }

    /** How many log lines contain the text. */
    public static int logged(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Counts matching lines, not occurrences, and skips entries that have no message.
            if (item.msg != null && item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** The first TextView under root showing exactly this text, or null. */
    public static android.widget.TextView text(android.view.View root, String text) {
        // Depth-first: the root itself is tested first, then each child subtree in index order, so
        // the first match in that order wins.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the control showing the text under root, then runs what the click posted. */
    public static void click(android.view.View root, String text) {
        // When no view shows the text, text() returns null and this call fails with a
        // NullPointerException.
        text(root, text).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object target, String name) throws Exception {
        // Passing a Class reads a static field of that class; passing an object reads a field of
        // that object's own class.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target instanceof Class ? null : target);
    }

    /**
     * Writes static fields only, as it passes null for the target.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
        }
    }
}
