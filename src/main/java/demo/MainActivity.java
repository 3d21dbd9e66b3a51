/*
 * Hosts a LayaAir game together with the vivo ad and union SDKs in one Android activity. onCreate
 * reads the screen size, the ad position ids from manifest meta-data and the privacy-agreement
 * state, and then initAd either launches SplashActivity or calls gameInit. gameInit posts
 * showSplashDialog once to build the engine view and, after agreement, starts the interstitial and
 * reward-video loads. Banner, interstitial, reward video and native ads are each driven by a
 * public method that posts a Runnable to the UI thread through ApkManager.myApp, and SDK listener
 * callbacks report state back through AdManager. The static position ids, adSwitch and screen size
 * are shared by all these paths, and every ad builder returns early unless adSwitch is true.
 */
package demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.velvenia.apk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import prinoRio.AdManager;
import prinoRio.ApkManager;

/**
 * myMainActivity and ApkManager.myApp both point at the running instance, and most public ad
 * methods post their work through ApkManager.myApp.runOnUiThread, so callers off the UI thread can
 * use them.
 */
public class MainActivity extends Activity {
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * Set true by checkStartFromGameCenter when the launch intent's fromPackage extra matches;
     * nothing in this class sets it back to false.
     */
    public static boolean isFromGameCenter = false;
    public static String playerInfo = "";

    /**
     * Display density factor from DisplayMetrics, used to turn the banner's 60 dp height into
     * pixels.
     */
    private static float screenDensity;

    /**
     * Ad position ids from manifest meta-data: SPLASH comes from the application's meta-data in
     * onCreate, and the other four come from this activity's meta-data in initAd. Each starts
     * empty, and an empty id switches that ad type off through the length() > 0 checks.
     */
    private static String NATIVE_POSITION_ID = "";
    private static String VIDEO_POSITION_ID = "";
    private static String SPLASH_POSITION_ID = "";
    private static String INTERSTITIAL_POSITION_ID = "";
    private static String BANNER_POSITION_ID = "";

    /**
     * Gate checked by every ad builder and by the hide and show runnables. Only the code just
     * before each startSplashOrGame call sets it, always to true.
     */
    private static boolean adSwitch;

    public static MainActivity myMainActivity;

    private Intent popupServiceIntent = null;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;

    /**
     * Becomes true only at the end of initEngine. onPause, onResume and onDestroy forward to
     * mPlugin only after that, because mPlugin is null until then.
     */
    boolean isLoad = false;
    boolean isExit = false;

    public static SplashDialog mSplashDialog;


    /**
     * Records agreement through Params, then hands the SDK privacy call to the UI thread through
     * the onUserAgreed Runnable, so this method may be called from any thread.
     */
    public void onUserAgreed() {

        Log.d(Params.TAG, "onUserAgreed");

        Params.setUserAgreed();
        runOnUiThread(onUserAgreed);
    }

    public void userAgreed() {
        Log.d(Params.TAG, "userAgreed");

        VivoUnionSDK.onPrivacyAgreed(this);
    }

    Runnable onUserAgreed = new Runnable() {
        @Override
        public void run() {
            userAgreed();
        }
    };


    /**
     * Returns the static playerInfo, which stays empty until something outside this class assigns
     * it.
     */
    public String getUserInfo() {
        return playerInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(Params.TAG, "--MainActivity.onCreate");

        Params.mainActivityCreated = true;

        // Both static references are set before super.onCreate, so later steps of onCreate and any
        // runnable posted through ApkManager.myApp find this instance.
        myMainActivity = this;
        ApkManager.myApp = this;
        super.onCreate(savedInstanceState);

        if (Params.getUserAgreed()) {
            ApkManager.updateUmengOpenApp();
        }


        // Only logs main-thread disk and network access; penaltyLog neither stops nor crashes the
        // app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());


        // Defaults to sensor portrait, also when screenMode is missing. Only the manifest meta-data
        // screenMode equal to "landscape" switches to sensor landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // The splash id comes from application-level meta-data, while initAd reads the other ids
        // from activity-level meta-data. If the lookup fails, the defaults stay: portrait and an
        // empty splash id.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String screenOrientation = appInfo.metaData.getString("screenMode");

            SPLASH_POSITION_ID = appInfo.metaData.getString("splash");

            if ("landscape".equals(screenOrientation)) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setRequestedOrientation(orientation);

        // Size and density go into statics that later lay out the banner and native ad views.
        // getSize can report less than the physical display when system decorations take space.
        Point size = new Point();
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        //屏幕宽度（像素）
        screenWidth = size.x;
        //屏幕高度（像素）
        screenHeight = size.y;

        //屏幕密度
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenDensity = metrics.density;

        Log.d(Params.TAG, "screenWidth:" + screenWidth);
        Log.d(Params.TAG, "screenHeight:" + screenHeight);
        Log.d(Params.TAG, "screenDensity:" + screenDensity);

        // requestFeature has to come before any content view is attached. The content is only set
        // later, in initEngine, so this order holds.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 隐藏安卓底部的虚拟按键
        adjustSystemUI();
        JSBridge.mMainActivity = this;

        Log.d(Params.TAG, "getApplicationId:" + Params.getApplicationId());
        Log.d(Params.TAG, "getAppName:" + Params.getAppName());
        Log.d(Params.TAG, "getVersionName:" + Params.getVersionName());
        Log.d(Params.TAG, "getVersionCode:" + Params.getVersionCode());

        if (!Params.getPermissionShow()) {
            AdApplication myAdAPP = AdApplication.myAdAPP;
        }
        // initAd chooses between the splash path and gameInit. checkStartFromGameCenter afterwards
        // only records the launch source and does not change that flow.
        initAd();

        checkStartFromGameCenter(getIntent());

        ApkManager.checkLogin();
    }

    public boolean IsFromGameCenter() {
        Log.d(Params.TAG, "IsFromGameCenter:" + isFromGameCenter);
        return isFromGameCenter;
    }

    /**
     * Returns true only when the intent's fromPackage extra equals the game center package string,
     * and then also sets isFromGameCenter. Any Throwable during the check is logged and yields
     * false.
     */
    private boolean checkStartFromGameCenter(Intent intent) {
        Log.d(Params.TAG, "checkStartFromGameCenter");

        try {
            String fromPackage = intent.getStringExtra("fromPackage");

            if (intent != null && fromPackage != null && ("com.vivo.game").equals(fromPackage)) {
                isFromGameCenter = true;
                Log.d(Params.TAG, "isFromGameCenter");
                return true;
            } else {
                Log.d(Params.TAG, "!isFromGameCenter");
                return false;
            }
        } catch (Throwable e) {
            Log.d(Params.TAG, "checkStartFromGameCenter:" + e.toString());
        }
        return false;
    }

    /**
     * Reads the appname entry from this activity's meta-data. It returns an empty string if the
     * activity lookup fails and null if the key is absent, as Bundle.getString does.
     */
    public String getAppName() {
        String appName = "";
        try {
            ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            appName = activityInfo.metaData.getString("appname");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i("GameLog", "AppName:" + appName);
        return appName;
    }

    /**
     * Same lookup as getAppName, for the Application_Id key.
     */
    public String getApplicationId() {
        String applicationId = "";
        try {
            ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            applicationId = activityInfo.metaData.getString("Application_Id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.i(Params.TAG, "Application_Id:" + applicationId);
        return applicationId;
    }


    public void JumpToGameCenter() {
        Log.d(Params.TAG, "JumpToGameCenter");

        String applicationId = "";
        String HostName = "";
        try {
            ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
            applicationId = activityInfo.metaData.getString("Application_Id");
            HostName = activityInfo.metaData.getString("HostName");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (applicationId.length() > 0 && HostName.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("vivogame://game.vivo.com/openjump?j_type=1&pkgName=" + applicationId + "&t_from=Privilege_" + applicationId));
            intent.putExtra("privilege_start_uri", "game://" + HostName);
            startActivity(intent);
        }

        Log.i(Params.TAG, "Application_Id:" + applicationId);
        Log.i(Params.TAG, "HostName:" + HostName);
    }

    /**
     * Shows the splash dialog and builds the game engine in the same UI-thread call. gameInit
     * posts this only once per activity instance.
     */
    public void showSplashDialog() {
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();

        initEngine();
    }


    Runnable showSplashDialogThread = new Runnable() {
        @Override
        public void run() {
            showSplashDialog();
        }
    };

    Runnable gameInitThread = new Runnable() {
        @Override
        public void run() {
            gameInit();
        }
    };


    private boolean isAdInited = false;
    private boolean mainActivityStarted = false;

    /**
     * The first call posts showSplashDialogThread and sets mainActivityStarted, so later calls
     * skip engine creation. Every call also tries initGalbeTec once the user has agreed, and that
     * method itself runs only once.
     */
    public void gameInit() {

        Log.d(Params.TAG, "::gameInit:" + mainActivityStarted);

        if (!mainActivityStarted) {

            Log.d(Params.TAG, "::gameInit2");

            mainActivityStarted = true;

            runOnUiThread(showSplashDialogThread);
        }

        if (Params.getUserAgreed()) {
            initGalbeTec();
        }
    }

    /**
     * isAdInited ensures the interstitial and reward video are requested only on the first call.
     * Both builders still return early unless adSwitch is true and their position id is non-empty.
     */
    public void initGalbeTec() {
        Log.d(Params.TAG, "+++initVivoAd");
        if (isAdInited) {
            return;
        }

        isAdInited = true;

        initInterstitialAd();
        requestVideoAD();
    }


    /**
     * Runs gameInit on the UI thread of ApkManager.myApp, so callers off the UI thread can use it.
     */
    public void backGameInit() {
        ApkManager.myApp.runOnUiThread(gameInitThread);
    }

    /**
     * Loads the banner, interstitial, video and native ids from activity meta-data. With agreement
     * and at least one banner, interstitial, splash or native id, adSwitch becomes true and
     * startSplashOrGame picks the next step. Otherwise gameInit runs with adSwitch still false, so
     * each ad builder returns early. A video id alone does not take the first branch.
     */
    public void initAd() {
        Log.d(Params.TAG, "initAd,isUserAgreed:" + Params.getUserAgreed());

        try {
            ActivityInfo activityInfo = this.getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);


            BANNER_POSITION_ID = activityInfo.metaData.getString("banner");
            INTERSTITIAL_POSITION_ID = activityInfo.metaData.getString("interstitial");
            VIDEO_POSITION_ID = activityInfo.metaData.getString("video");
            NATIVE_POSITION_ID = activityInfo.metaData.getString("native");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (Params.getUserAgreed() && (BANNER_POSITION_ID.length() > 0
                || INTERSTITIAL_POSITION_ID.length() > 0
                || SPLASH_POSITION_ID.length() > 0
                || NATIVE_POSITION_ID.length() > 0)
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                adSwitch = true;
                startSplashOrGame();
            } else {
                adSwitch = true;
                startSplashOrGame();
            }
        } else {
            gameInit();
        }
    }

    /**
     * SplashActivity is started only while Params.splashShowed is false and the engine has not
     * been started here. In every other case, including no splash id or AdManager reporting no
     * splash is needed, gameInit runs directly. When SplashActivity starts, gameInit is not called
     * here, so the engine view waits for a later gameInit or backGameInit call.
     */
    private void startSplashOrGame() {

        if (Params.getUserAgreed() && (SPLASH_POSITION_ID.length() > 0) && AdManager.getNeedShowSplash()) {

            Log.d(Params.TAG,"initAd2");

            if (mainActivityStarted || Params.splashShowed) {
                gameInit();
            } else {
                Params.splashShowed = true;
                startActivity(new Intent(MainActivity.this, SplashActivity.class));
            }
        } else {
            gameInit();
        }
    }

    public void clearData() {

        Log.d(Params.TAG, "::clearData");

        // This removes every key in gamedata, including the permission denial times.
        SharedPreferences prefs = getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.clear();
        editor.commit();
    }

    /**
     * Writes synchronously with commit. It stores, under the permission name, the time in seconds
     * when that permission was denied.
     */
    public void setKeyLong(String key, long data) {

        Log.d(Params.TAG, "::setKeyLong(" + key + "," + data + ");");

        SharedPreferences prefs = getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(key, data);
        editor.commit();
    }

    /**
     * Returns -1 for a key that was never stored, and checkAndRequestPermission treats that like
     * no earlier denial.
     */
    public long getKeyLong(String key) {
        SharedPreferences prefs = getSharedPreferences("gamedata", Context.MODE_PRIVATE);
        return prefs.getLong(key, -1);
    }

    /**
     * Seconds since the epoch. The permission denial times and the interstitial throttle compare
     * values in these units.
     */
    private long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public boolean isOpenNetwork(Context context) {
        // 暂时默认网络开放
        return true;
    }

    /**
     * Results are ignored, including the one from the settings screen that settingNetwork opens.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Only READ_PHONE_STATE is checked. Trace: a denial stored at 1,000,000 s and a check at
     * 1,050,000 s gives 50,000 ≤ 86,400, so nothing is requested and the game starts as if the
     * permission were granted. At 1,100,000 s the permission is asked again with request code
     * 1024.
     */
    private void checkAndRequestPermission() {
        long currentTime = getCurrentTime();
        List<String> lackedPermission = new ArrayList<String>();
        long lasttime = 0;

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lasttime = getKeyLong(Manifest.permission.READ_PHONE_STATE);

            Log.d(Params.TAG, "::checkSelfPermission(android.permission.READ_PHONE_STATE," + lasttime + "," + (currentTime - lasttime) + ");");

            // ask again at most once a day (times are in seconds)
            if (lasttime <= 0 || (currentTime - lasttime) > 86400L) {
                lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        // Either path ends in startSplashOrGame: directly here, or from onRequestPermissionsResult
        // after the system dialog.
        if (lackedPermission.size() == 0) {
            adSwitch = true;
            startSplashOrGame();
        } else {
            String[] permissions = new String[lackedPermission.size()];
            lackedPermission.toArray(permissions);
            requestPermissions(permissions, 1024);
        }
    }

    /**
     * Each denied permission gets the current time stored under its name, which throttles the next
     * request. Both branches then set adSwitch and continue to startSplashOrGame. The else branch
     * also shows a toast and opens this app's settings page, so the game starts behind that
     * screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(Params.TAG, "onRequestPermissionsResult,requestCode:" + requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            // i < permissions.length keeps the two parallel arrays from being read out of range if
            // their lengths differ.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && i < permissions.length) {
                setKeyLong(permissions[i], getCurrentTime());
            }
        }
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            adSwitch = true;
            startSplashOrGame();
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"授权\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);

            adSwitch = true;
            startSplashOrGame();
        }
    }

    /**
     * An empty array counts as all granted, because the loop finds no denial.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Creates the GameEngine plugin with a RuntimeProxy, sets its options, initialises it and
     * makes its view the activity content. It must run on the UI thread, and gameInit's flag
     * limits it to one run. isLoad is set last, so lifecycle callbacks skip the plugin until this
     * finishes.
     */
    public void initEngine() {

        Log.d(Params.TAG, "::initEngine");


        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "true");
        mPlugin.game_plugin_set_option("gameUrl", "http://stand.alone.version/index.html");
        mPlugin.game_plugin_init(3);
        setContentView(mPlugin.game_plugin_get_view());
        isLoad = true;

        Log.d(Params.TAG, "::initEngine-2");
    }

    /**
     * context must be an Activity, since both buttons cast it. Yes opens the wireless settings,
     * through an explicit settings component on API 10 and below, with requestCode. No cancels the
     * dialog and finishes that activity. Touching outside does not dismiss it.
     */
    public void settingNetwork(final Context context, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = null;
                    //判断手机系统的版本  即API大于10 就是3.0或以上版本
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private String dialogMsg = null;
    private String dialogTitle = null;

    /**
     * The Runnable reads dialogMsg and dialogTitle only when it runs. If two calls arrive before
     * it runs, both dialogs show the later call's text.
     */
    public void onOpenDialog(String msg, String title) {
        Log.d(Params.TAG, "onOpenDialog");
        dialogMsg = msg;
        dialogTitle = title;
        runOnUiThread(onOpenDialog);
    }

    Runnable onOpenDialog = new Runnable() {
        @Override
        public void run() {
            openDialog(dialogMsg, dialogTitle);
        }
    };

    /**
     * Must be called on the UI thread, which onOpenDialog arranges.
     */
    public void openDialog(String msg, String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(Params.TAG, "--MainActivity::onPause");
        if (isLoad) {
            mPlugin.game_plugin_onPause();
        }
        Log.d(Params.TAG, "--MainActivity::onPause2");

        if (!Params.UmengInited) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Params.TAG, "--MainActivity::onResume");
        if (isLoad) {
            mPlugin.game_plugin_onResume();
        }
        if (!Params.UmengInited) {
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(Params.TAG, "--MainActivity::onDestroy");
        super.onDestroy();
        // Cancelling ends the timers' threads, any pending video reload and native ad retry.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        nativeTimer.cancel();
        if (isLoad) {
            mPlugin.game_plugin_onDestory();
        }
    }

    /**
     * Back presses are only logged here; super's default handling then leads to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(Params.TAG, "onKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(Params.TAG, "Back key pressed");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity directly. When the
     * union SDK is ready, back shows the SDK's exit dialog, whose confirm path runs exitMyself.
     * Otherwise back does nothing.
     */
    @Override
    public void onBackPressed() {
        Log.d(Params.TAG, "MainActivity.onBackPressed");

        if (Params.platFormSdkInited) {
            VivoUnionSDK.exit(this, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    Log.d(Params.TAG, "VivoExitCallback.onExitCancel");
                    ApkManager.setBackBtnPress(false);
                }

                @Override
                public void onExitConfirm() {
                    Log.d(Params.TAG, "VivoExitCallback.onExitConfirm");

                    //释放资源
                    exitMyself();
                }
            });
        }
    }


    /**
     * Cancels the video reload timer before finish, so no pending requestVideoAD fires. The
     * process then ends through AdApplication.
     */
    public void exitMyself() {
        Log.d(Params.TAG, "exitMyself");

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        finish();
        AdApplication.myAdAPP.killMyself();
    }

    /**
     * Posts showExitDialog to the UI thread of ApkManager.myApp, giving callers off the UI thread
     * the same exit dialog as the back key.
     */
    public void PressBack() {
        Log.d(Params.TAG, "PressBack");
        ApkManager.myApp.runOnUiThread(PressBackThread);
    }

    Runnable PressBackThread = new Runnable() {
        @Override
        public void run() {
            showExitDialog();
        }
    };

    public void showExitDialog() {
        Log.d(Params.TAG, "PressBack2");

        if (Params.platFormSdkInited) {
            VivoUnionSDK.exit(this, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    Log.d(Params.TAG, "VivoExitCallback.onExitCancel");
                    ApkManager.setBackBtnPress(false);
                }

                @Override
                public void onExitConfirm() {
                    Log.d(Params.TAG, "VivoExitCallback.onExitConfirm");
                    //释放资源
                    exitMyself();
                }
            });
        }
    }

    /**
     * Posts only when a banner id exists; initBannerAd checks adSwitch again on the UI thread.
     */
    public void showBannerAD() {
        if (BANNER_POSITION_ID.length() > 0) {
            ApkManager.myApp.runOnUiThread(showBannerThread);
        } else {
            Log.d(Params.TAG, "banner position id null");
        }
    }

    Runnable showBannerThread = new Runnable() {
        @Override
        public void run() {
            initBannerAd();
        }
    };

    public void hideBannerAd() {
        ApkManager.myApp.runOnUiThread(hideBannerThread);
    }

    /**
     * Hides the container without destroying the banner, so showVivoBannerAd can make it visible
     * again. The next showBannerAD still builds a new banner.
     */
    Runnable hideBannerThread = new Runnable() {
        @Override
        public void run() {
            try {
                if (adSwitch && BANNER_POSITION_ID.length() > 0) {
                    if (bannerAdContainer != null) {
                        bannerAdContainer.setVisibility(View.GONE);
                        Log.d(Params.TAG, "HideBanner");
                    }
                    AdManager.setBannerAdShow(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private View bannerView = null;
    private ViewGroup bannerAdContainer = null;
    private static int screenWidth;     //屏幕尺寸(单位：像素)
    private static int screenHeight;      //屏幕尺寸(单位：像素)

    private UnifiedVivoBannerAd mBannerAd = null;
    private View VivoBannerView = null;

    /**
     * Each call replaces any existing banner. The old view is removed from its parent before
     * destroy, and then a new banner loads with a 30 s refresh interval. The view appears only
     * once mbannerAdListener.onAdReady adds it.
     */
    private void initBannerAd() {

        Log.d(Params.TAG, "initBannerAd");

        try {
            if (adSwitch && BANNER_POSITION_ID.length() > 0) {
                if (mBannerAd != null) {
                    Log.d(Params.TAG, "destroy banner");

                    if (VivoBannerView != null) {

                        ((ViewGroup) (VivoBannerView.getParent())).removeView(VivoBannerView);
                        AdManager.setBannerAdShow(false);
                        VivoBannerView = null;
                    }

                    //在view移除后立即destroy vivo的广告view 在移除view之前避免destroy
                    mBannerAd.destroy();
                    mBannerAd = null;
                }

                if (mBannerAd == null) {
                    Log.d(Params.TAG, "init banner");
                    AdParams.Builder adParamsBuilder = new AdParams.Builder(BANNER_POSITION_ID);
                    adParamsBuilder.setRefreshIntervalSeconds(30);

                    mBannerAd = new UnifiedVivoBannerAd(this, adParamsBuilder.build(), mbannerAdListener);
                    mBannerAd.loadAd();
                }
            } else {
                Log.d(Params.TAG, "+++adSwitch=" + adSwitch);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAdReady places the banner. It removes any earlier banner view, inflates a fresh
     * webview_layout and adds it to the content as a full-width strip at the bottom, then puts the
     * ad view in its container. Each ready callback adds a new bannerView through addContentView.
     */
    private UnifiedVivoBannerAdListener mbannerAdListener = new UnifiedVivoBannerAdListener() {
        @Override
        public void onAdReady(View view) {
            Log.i(Params.TAG, "Banner onAdReady");

            if (view == null) {
                return;
            }

            if (VivoBannerView != null) {

                ((ViewGroup) (VivoBannerView.getParent())).removeView(VivoBannerView);
                AdManager.setBannerAdShow(false);
                VivoBannerView = null;
            }
            VivoBannerView = view;


            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater == null) {
                Log.d(Params.TAG, "inflater=null");
            }

            bannerView = inflater.inflate(R.layout.webview_layout, null);

            // 60 dp in pixels: density 3.0 gives 180 px, and 2.75 gives 165 px.
            int height = (int) (60 * screenDensity);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, height);
            //设置view的显示位置
            lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
            addContentView(bannerView, lp);


            bannerAdContainer = bannerView.findViewById(R.id.container);
            bannerAdContainer.removeAllViews();
            bannerAdContainer.addView(view);

            // The flag is cleared first so that showVivoBannerAd, which only sets it when the
            // container turns from GONE to VISIBLE, decides the reported state.
            AdManager.setBannerAdShow(false);

            showVivoBannerAd();

            Log.i(Params.TAG, "screenWidth：" + screenWidth);
            Log.i(Params.TAG, "height：" + screenDensity * 60.0F);
        }

        @Override
        public void onAdClick() {
            Log.i(Params.TAG, "Banner onAdClick");
        }

        @Override
        public void onAdShow() {
            Log.i(Params.TAG, "Banner onAdShow");
        }

        @Override
        public void onAdClose() {
            Log.i(Params.TAG, "Banner onAdClosed");
        }

        @Override
        public void onAdFailed(VivoAdError galbeTecError) {
            Log.i(Params.TAG, "Banner onAdFailed reason: " + galbeTecError.toString());
        }
    };

    /**
     * If the container or the banner view is missing, this starts a new banner load instead.
     * Otherwise it only makes a GONE container visible and then reports the banner as shown.
     */
    private void showVivoBannerAd() {

        Log.d(Params.TAG, "showVivoBannerAd");

        if (bannerAdContainer == null || VivoBannerView == null) {
            Log.d(Params.TAG, "2");

            initBannerAd();
        } else {
            Log.d(Params.TAG, "1,bannerAdContainer.getVisibility():" + bannerAdContainer.getVisibility());

            if (bannerAdContainer.getVisibility() == View.GONE) {
                bannerAdContainer.setVisibility(View.VISIBLE);

                AdManager.setBannerAdShow(true);
            }
        }
    }

    private UnifiedVivoInterstitialAd mInterstitialAd = null;

    /**
     * Reports a win at the lower of the ad's price and 1: a price of 5 sends 1, a price of 0 sends
     * 0, and a negative price sends nothing.
     */
    private void handlerInterstitialAdBidding() {
        if (mInterstitialAd != null) {
            Log.d(Params.TAG, "handlerInterstitialAdBidding-vivo ad price: " + mInterstitialAd.getPrice());

            if (mInterstitialAd.getPrice() >= 0) {
                int maxPrice = 1;
                int price = maxPrice > mInterstitialAd.getPrice() ? mInterstitialAd.getPrice() : maxPrice;
                mInterstitialAd.sendWinNotification(price);
            }
            Log.d(Params.TAG, "vivo ad price-end");
        }
    }

    /**
     * loadFailedCount belongs to this single listener object, so it counts consecutive failures
     * across every interstitial built with it and resets in onAdReady. The first and second
     * failures each request a reload, and from the third on none is requested here. The throttle
     * in loadInterstitialAd can still skip any of those reloads.
     */
    private UnifiedVivoInterstitialAdListener mInterstitialListener = new UnifiedVivoInterstitialAdListener() {
        private int loadFailedCount = 0;

        @Override
        public void onAdReady() {
            loadFailedCount = 0;
            // Marks an ad as ready for interstitialThread. onAdClose clears the flag; onAdShow
            // does not.
            AdManager.setInterstitialShow(true);
            Log.i(Params.TAG, "Interstitial onAdReady");

            //媒体需要调用 sendWinNotice
            handlerInterstitialAdBidding();
        }

        @Override
        public void onAdShow() {

            // An interstitial hides only the banner view itself, and the container keeps its
            // visibility.
            if (VivoBannerView != null) {
                try {
                    //banner关闭
                    VivoBannerView.setVisibility(View.INVISIBLE);
                    AdManager.setBannerAdShow(false);

                } catch (Exception e) {
                    Log.i(Params.TAG, "Interstitial onAdShow,hide banner exception:" + e.toString());
                }
            }

            Log.i(Params.TAG, "Interstitial onAdShow");
        }

        @Override
        public void onAdFailed(VivoAdError galbeTecError) {
            // The game gets 0 on failure and 1 on close through InterstitialCallbackToJs.
            AdManager.InterstitialCallbackToJs(0);

            Log.i(Params.TAG, "Interstitial onAdFailed reason: " + galbeTecError.toString());
            loadFailedCount++;
            if (loadFailedCount < 3) {
                Log.i(Params.TAG, "Interstitial onAdFailed try: " + loadFailedCount);
                loadInterstitialAd();
            }
        }

        @Override
        public void onAdClick() {
            Log.i(Params.TAG, "onAdClick");

            loadInterstitialAd();
        }

        @Override
        public void onAdClose() {

            AdManager.setInterstitialShow(false);

            AdManager.InterstitialCallbackToJs(1);
            Log.i(Params.TAG, "Interstitial onAdClosed");

            loadInterstitialAd();
        }
    };

    /**
     * Shows the loaded ad when AdManager reports one ready, and otherwise asks for a reload.
     * Nothing happens before initInterstitialAd has created mInterstitialAd.
     */
    Runnable interstitialThread = new Runnable() {
        @Override
        public void run() {

            try {
                if (adSwitch) {
                    Log.i(Params.TAG, "Interstitial showAd()");

                    if (mInterstitialAd != null) {
                        if (AdManager.getInterstitialShow()) {
                            mInterstitialAd.showAd();
                        } else {
                            loadInterstitialAd();
                        }
                    }
                } else {
                    Log.d(Params.TAG, "adSwitch:" + adSwitch);
                }
            } catch (Exception e) {
                Log.i(Params.TAG, "Interstitial showAd() Exception");
                e.printStackTrace();
            }
        }
    };


    Runnable loadInterstitialThread = new Runnable() {
        @Override
        public void run() {
            try {
                if (adSwitch) {
                    Log.i(Params.TAG, "loadInterstitialThread");
                    initInterstitialAd();
                }
            } catch (Exception e) {
                Log.i(Params.TAG, "loadInterstitialThread Exception");
                e.printStackTrace();
            }
        }
    };

    private long loadInterstitialAdTime = 0;


    /**
     * Skips the request if the last initInterstitialAd ran at most Params.interstitialAdSeconds
     * ago. With a limit of 30, a load at 1000 s and a call at 1020 s returns, while a call at 1031
     * s posts loadInterstitialThread. The first call, with the time still 0, is never throttled.
     */
    public void loadInterstitialAd() {

        if (loadInterstitialAdTime != 0 && ((getCurrentTime() - loadInterstitialAdTime) <= Params.interstitialAdSeconds)) {
            return;
        } else if (INTERSTITIAL_POSITION_ID.length() > 0) {
            ApkManager.myApp.runOnUiThread(loadInterstitialThread);
        }
    }

    public void showInterstitialAD() {
        if (INTERSTITIAL_POSITION_ID.length() > 0) {
            ApkManager.myApp.runOnUiThread(interstitialThread);
        }
    }

    /**
     * Replaces mInterstitialAd with a new object that shares mInterstitialListener, then stamps
     * loadInterstitialAdTime. That starts the throttle window even if the load later fails.
     */
    public void initInterstitialAd() {
        if (adSwitch && INTERSTITIAL_POSITION_ID.length() > 0) {
            AdParams.Builder adParamsBuilder = new AdParams.Builder(INTERSTITIAL_POSITION_ID);

            mInterstitialAd = null;
            mInterstitialAd = new UnifiedVivoInterstitialAd(this, adParamsBuilder.build(), mInterstitialListener);
            mInterstitialAd.loadAd();
            loadInterstitialAdTime = getCurrentTime();
        }
    }

    public void reportJSError(String error) {
        if (!Params.UmengInited) {
        }
    }

    /**
     * timer runs the video reload task on its own background thread; exitMyself and onDestroy
     * cancel it and set it to null.
     */
    Timer timer = new Timer();
    TimerTask task;


    /**
     * A new TimerTask is needed for each schedule, because a TimerTask that was already scheduled
     * or cancelled cannot be scheduled again.
     */
    private void createTask() {
        task = new TimerTask() {
            @Override
            public void run() {
                Log.d(Params.TAG, "createTask:" + "VideoAD.loadAd();");

                requestVideoAD();
            }
        };
    }

    private UnifiedVivoRewardVideoAd mVideoAD;

    /**
     * Builds a fresh reward video ad and starts its load, on the UI thread or on timer's thread.
     * When ads are off or no video id is set, AdManager gets -1 and nothing loads. Elsewhere the
     * listeners report 1 on ready and 0 on video start, load failure and close.
     */
    public void requestVideoAD() {
        if (adSwitch && VIDEO_POSITION_ID.length() > 0) {
            AdParams.Builder adParamsBuilder = new AdParams.Builder(VIDEO_POSITION_ID);
            mVideoAD = null;
            mVideoAD = new UnifiedVivoRewardVideoAd(this, adParamsBuilder.build(), mVideoAdListener);
            mVideoAD.setMediaListener(mediaVideoAdListener);
            mVideoAD.loadAd();
        } else {
            AdManager.setVideoShow(-1);
        }
    }

    /**
     * Same win-price clamp as handlerInterstitialAdBidding.
     */
    private void handlerVideoAdBidding() {

        if (mVideoAD != null) {
            Log.d(Params.TAG, "handlerVideoAdBidding-vivo ad price: " + mVideoAD.getPrice());

            if (mVideoAD.getPrice() >= 0) {
                int maxPrice = 1;
                int price = maxPrice > mVideoAD.getPrice() ? mVideoAD.getPrice() : maxPrice;
                mVideoAD.sendWinNotification(price);
            }
            Log.d(Params.TAG, "vivo ad price-end");
        }
    }

    /**
     * Playback callbacks for the reward video. Completion checks the reward state with AdManager
     * and schedules the next load after Params.videoLoadSeconds.
     */
    private MediaListener mediaVideoAdListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            Log.d(Params.TAG, "onVideoStart");
            showTip("onVideoStart");
            AdManager.setVideoShow(0);
        }

        @Override
        public void onVideoPause() {
            Log.d(Params.TAG, "onVideoPause");
            showTip("onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            Log.d(Params.TAG, "onVideoPlay");
            showTip("onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError galbeTecError) {
            Log.d(Params.TAG, "onVideoError: " + galbeTecError.toString());
            showTip("onVideoError: " + galbeTecError.toString());
            // The error text itself is passed on to the game.
            AdManager.VideoCallbackToJs(galbeTecError.toString());
        }

        @Override
        public void onVideoCompletion() {
            Log.d(Params.TAG, "onVideoCompletion");
            showTip("onVideoCompletion");

            showTip("视频播放被用户中断");
            AdManager.CheckVideoComplete();
            loadVideoAd();
        }

        @Override
        public void onVideoCached() {
            Log.d(Params.TAG, "onVideoCached");
            showTip("onVideoCached");
        }
    };

    /**
     * Load and lifecycle callbacks. Failure and close both schedule a delayed reload.
     * onRewardVerify calls VideoComplete before CheckVideoComplete, and onVideoCompletion also
     * calls CheckVideoComplete.
     */
    private UnifiedVivoRewardVideoAdListener mVideoAdListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            Log.d(Params.TAG, "onAdReady");

            showTip("视频广告请求成功");

            AdManager.setVideoShow(1);

            //媒体需要调用 sendWinNotice
            handlerVideoAdBidding();
        }

        @Override
        public void onAdShow() {
            Log.d(Params.TAG, "onAdShow");
        }

        @Override
        public void onAdFailed(VivoAdError galbeTecError) {
            Log.d(Params.TAG, "onAdFailed");

            showTip("视频广告请求失败: " + galbeTecError.toString());
            AdManager.setVideoShow(0);

            loadVideoAd();
        }

        @Override
        public void onAdClick() {
            Log.d(Params.TAG, "onAdClick");
        }

        @Override
        public void onAdClose() {
            Log.d(Params.TAG, "onAdClose-2");

            AdManager.setVideoShow(0);

            AdManager.CheckVideoAdStatus();

            loadVideoAd();
        }

        @Override
        public void onRewardVerify() {
            Log.d(Params.TAG, "onRewardVerify");

            //播放完成
            AdManager.VideoComplete();
            AdManager.CheckVideoComplete();
        }
    };

    /**
     * Cancels any pending reload and schedules a new one after Params.videoLoadSeconds. The
     * multiplication is done in long, so a large seconds value cannot overflow int; for example, 5
     * gives a 5000 ms delay.
     */
    public void loadVideoAd() {

        showTip("延迟" + Params.videoLoadSeconds + "秒加载视频");
        if (task != null) {
            task.cancel();
        }
        createTask();
        timer.schedule(task, Params.videoLoadSeconds * 1000L);
    }

    /**
     * Same as loadVideoAd but with a 100 ms delay; the request still runs on timer's thread.
     */
    public void loadVideoAdCurrent() {

        showTip("马上加载视频");

        if (task != null) {
            task.cancel();
        }

        createTask();

        timer.schedule(task, 100);
    }

    /**
     * Goes through ApkManager.myApp, so the video shows on that registered activity. adSwitch and
     * the video id are checked again on the UI thread.
     */
    Runnable videoThread = new Runnable() {
        @Override
        public void run() {

            try {
                if (adSwitch && VIDEO_POSITION_ID.length() > 0) {
                    ApkManager.myApp.playVideoAD();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void showVideoAD() {
        ApkManager.myApp.runOnUiThread(videoThread);
    }

    /**
     * Shows whatever mVideoAD currently holds, without checking its load state here.
     */
    public void playVideoAD() {

        if (mVideoAD != null) {
            mVideoAD.showAd(this);
        } else {
            showTip("本地没有视频广告");
        }
    }

    private VivoNativeAd mNativeAdvanceAd;
    private NativeResponse mNativeResponse = null;
    /**
     * Callbacks for the self-rendered native ad. The first response becomes a JSON string for the
     * game with adId, title, desc, creativeType 0 and interactionType, plus icon, imgUrlList and
     * logoUrl only when present. A JSONException leaves AdManager's earlier data in place.
     */
    private NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onADLoaded(List<NativeResponse> list) {

            if (list != null && list.size() > 0) {
                if (list.get(0) != null) {

                    mNativeResponse = list.get(0);

                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("adId", NATIVE_POSITION_ID);
                        jsonData.put("title", mNativeResponse.getTitle());
                        jsonData.put("desc", mNativeResponse.getDesc());
                        jsonData.put("creativeType", 0);

                        jsonData.put("interactionType", mNativeResponse.getAdType());
                        if (mNativeResponse.getIconUrl() != null && mNativeResponse.getIconUrl().length() > 0) {
                            jsonData.put("icon", mNativeResponse.getIconUrl());
                        }

                        if (mNativeResponse.getImgUrl() != null && mNativeResponse.getImgUrl().size() > 0) {
                            String[] imgUrls = new String[mNativeResponse.getImgUrl().size()];
                            for (int j = 0; j < mNativeResponse.getImgUrl().size(); j++) {
                                imgUrls[j] = mNativeResponse.getImgUrl().get(j);
                            }
                            jsonData.put("imgUrlList", new JSONArray(imgUrls));
                        }

                        if (mNativeResponse.getAdMarkUrl() != null)
                        {
                            jsonData.put("logoUrl", mNativeResponse.getAdMarkUrl());
                        }

                        String data = jsonData.toString();

                        AdManager.setNativeAdData(data);

                        Log.d(Params.TAG, "加载原生广告成功：" + data);

                        // Win notices go to every response in the list, not only to the first one
                        // turned into JSON.
                        for (NativeResponse ad : list) {
                            handlerNativeBidding(ad);
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        }

        @Override
        public void onNoAD(AdError error) {
            // On failure, initNativeAd runs again 10 s later on nativeTimer's thread. The previous
            // pending retry is cancelled first. The retry rebuilds nativeExpressAd and reloads
            // this native ad.
            Log.e(Params.TAG, "加载原生广告" + NATIVE_POSITION_ID + "失败,错误码：" + error + "，延迟10秒继续加载");

            if (nativeTask != null) {
                nativeTask.cancel();
            }

            createNativeTask();

            nativeTimer.schedule(nativeTask, 10 * 1000);
        }

        @Override
        public void onClick(NativeResponse response) {

            Log.d(Params.TAG, "原生广告点击");

            // Clicks are forwarded with the native position id.
            AdManager.clickNativeAd(NATIVE_POSITION_ID);
        }

        @Override
        public void onAdShow(NativeResponse response) {
        }

        @Override
        public void onAdClose() {
            Log.d(Params.TAG, "onAdClose-1");
        }

    };

    /**
     * Same clamp as for the interstitial: min(price, 1) is sent, and nothing is sent for a
     * negative price.
     */
    private void handlerNativeBidding(NativeResponse ad) {
        if (ad != null) {
            Log.d(Params.TAG, "handlerNativeBidding-vivo ad price: " + ad.getPrice());

            if (ad.getPrice() >= 0) {
                int maxPrice = 1;
                int price = maxPrice > ad.getPrice() ? ad.getPrice() : maxPrice;
                ad.sendWinNotification(price);
            }
            Log.d(Params.TAG, "vivo ad price-end");
        }
    }

    private UnifiedVivoNativeExpressAd nativeExpressAd = null;

    private VivoNativeExpressView nativeExpressView = null;

    private FrameLayout container = null;
    private View nativeAdView = null;
    private Button nativeAdBtn = null;
    /**
     * Template native callbacks control nativeAdView: ready and show make it visible, while click,
     * close and failure hide it. Show, click, close and failure are each reported to
     * AdManager.nativeAdNotify as a string.
     */
    private UnifiedVivoNativeExpressAdListener expressAdListener = new UnifiedVivoNativeExpressAdListener() {

        @Override
        public void onAdClick(VivoNativeExpressView vivoNativeExpressView) {
            AdManager.nativeAdNotify("click");

            Log.i(Params.TAG, "onAdClick................");

            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdShow(VivoNativeExpressView vivoNativeExpressView) {
            Log.i(Params.TAG, "onAdShow................");

            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.VISIBLE);
            }
            AdManager.nativeAdNotify("success");
        }

        /**
         * 模板广告关闭
         */
        @Override
        public void onAdClose(VivoNativeExpressView vivoNativeExpressView) {
            Log.i(Params.TAG, "onAdClose................");
            showTip("广告被关闭");
            // container is set when showNativeTemplateAd inflates nativeAdView, before any load.
            container.removeAllViews();
            if (nativeExpressView != null) {
                nativeExpressView.destroy();
            }
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
            }

            AdManager.nativeAdNotify("close");
        }

        @Override
        public void onAdReady(VivoNativeExpressView vivoNativeExpressView) {
            Log.i(Params.TAG, "onAdReady................");
            //广告加载成功，可以在此回调展示自渲染view或者模板view
            if (vivoNativeExpressView != null) {
                // The view is kept so that destroyNativeTemplateAdThread and onAdClose can destroy
                // it, and any older view in the container is dropped first.
                nativeExpressView = vivoNativeExpressView;
                nativeExpressView.setMediaListener(mediaListener);
                container.removeAllViews();
                container.addView(vivoNativeExpressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdFailed(VivoAdError galbeTecError) {

            Log.i(Params.TAG, "onAdFailed:" + galbeTecError.toString());

            //广告加载失败
            if (nativeAdView != null) {
                nativeAdView.setVisibility(View.GONE);
                Log.i(Params.TAG, "onAdFailed,hide nativeAdView");
            }

            AdManager.nativeAdNotify("failed");
        }
    };

    /**
     * Updated by mediaListener from the play and pause callbacks of the template ad's video.
     */
    private boolean isPlaying = false;
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            Log.i(Params.TAG, "onVideoStart................");
        }

        @Override
        public void onVideoPause() {
            Log.i(Params.TAG, "onVideoPause................");
            isPlaying = false;
        }

        @Override
        public void onVideoPlay() {
            Log.i(Params.TAG, "onVideoPlay................");
            isPlaying = true;
        }

        @Override
        public void onVideoError(VivoAdError galbeTecError) {
            Log.i(Params.TAG, "onVideoError:" + galbeTecError.getCode() + "  " + galbeTecError.toString());
        }

        @Override
        public void onVideoCompletion() {
            Log.i(Params.TAG, "onVideoCompletion................");
        }

        @Override
        public void onVideoCached() {
            Log.i(Params.TAG, "onVideoCached................");
        }
    };

    /**
     * Builds the native express ad and loads the self-rendered native ad, whose listener fills
     * the data CheckNativeAdStatus reports. container is set when nativeAdView is inflated.
     */
    private void initNativeAd() {
        // Each call builds a new express ad, which showNativeTemplateAd loads, and a new
        // self-rendered ad that loads at once. It runs on the UI thread from showNativeAdThread,
        // or on nativeTimer's thread after a failed self-rendered load.
        if (adSwitch && NATIVE_POSITION_ID.length() > 0) {
            AdParams.Builder adParamsBuilder = new AdParams.Builder(NATIVE_POSITION_ID);
            adParamsBuilder.setVideoPolicy(1);

            nativeExpressAd = new UnifiedVivoNativeExpressAd(this, adParamsBuilder.build(), expressAdListener);
            mNativeAdvanceAd = new VivoNativeAd(this, new AdParams.Builder(NATIVE_POSITION_ID).build(), mNativeAdListener);
            mNativeAdvanceAd.loadAd();

            Log.d(Params.TAG, "UnifiedVivoNativeExpressAd inited..");
        }
    }

    public void showNativeAd() {
        Log.d(Params.TAG, "MainActivity::showNativeAd");
        ApkManager.myApp.runOnUiThread(showNativeAdThread);
    }

    public void destroyNativeAd() {
        Log.d(Params.TAG, "MainActivity::destroyNativeAd");
        ApkManager.myApp.runOnUiThread(destroyNativeTemplateAdThread);
    }

    /**
     * Hides and destroys the template view but keeps nativeAdView and container, which
     * showNativeTemplateAd reuses.
     */
    Runnable destroyNativeTemplateAdThread = new Runnable() {
        @Override
        public void run() {
            try {
                if (adSwitch && NATIVE_POSITION_ID.length() > 0) {

                    if (nativeAdView != null) {
                        nativeAdView.setVisibility(View.GONE);
                    }

                    if (nativeExpressView != null) {
                        try {
                            nativeExpressView.destroy();
                        } catch (Throwable e) {
                            Log.d(Params.TAG, "destroyNativeTemplateAdThread:error" + e.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    TimerTask nativeTask;
    /**
     * nativeTimer runs the 10 s retries scheduled by onNoAD; onDestroy cancels it.
     */
    Timer nativeTimer = new Timer();

    /**
     * A fresh TimerTask is made for each retry, for the same reason as in createTask.
     */
    private void createNativeTask() {
        nativeTask = new TimerTask() {
            @Override
            public void run() {
                initNativeAd();
            }
        };

    }

    FrameLayout.LayoutParams nativeTemplatedAdParams = null;

    /**
     * initNativeAd must run before showNativeTemplateAd, because the latter loads the
     * nativeExpressAd that initNativeAd has just created. Throwable is caught so an SDK error does
     * not escape the UI-thread Runnable.
     */
    Runnable showNativeAdThread = new Runnable() {
        @Override
        public void run() {

            try {
                if (adSwitch && NATIVE_POSITION_ID.length() > 0) {

                    try {
                        initNativeAd();
                        showNativeTemplateAd();
                    } catch (Throwable e) {
                        Log.d(Params.TAG, "showNativeAdThread:error" + e.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Positions the template ad from the JSON in AdManager.getNativeAdParam, using the keys top,
     * left, width and height as pixels. Trace on a 1080 x 1920 screen with top 1700, left 0, width
     * 600 and height 400: width is raised to 1080, the centring offset is 0 so x stays 0, and 1700
     * + 400 > 1920 gives y = 1920 - 400 + 50 = 1570.
     */
    private void showNativeTemplateAd() {

        String nativeAdParam = AdManager.getNativeAdParam();

        int x, y, width, height;
        x = y = width = height = 0;

        try {
            JSONObject jsonObject = new JSONObject(nativeAdParam);
            y = jsonObject.getInt("top");
            x = jsonObject.getInt("left");
            width = jsonObject.getInt("width");
            height = jsonObject.getInt("height");
        } catch (JSONException e) {
            // values that could not be read stay 0
        }

        if (y < 0) y = 0;
        if (x < 0) x = 0;
        // After this line width is never below screenWidth, so the centring step below yields 0 or
        // less, and an x of 0 stays 0.
        if (width < screenWidth) width = screenWidth;

        if (x == 0) {
            int temp = (screenWidth - width) / 2;
            x = temp > 0 ? temp : 0;
        }

        if ((y + height) > screenHeight) {
            y = screenHeight - height + 50;
        }

        Log.d(Params.TAG, "showNativeAd screenWidth:" + screenWidth + ",screenHeight:" + screenHeight);
        Log.d(Params.TAG, "showNativeAd width=" + width + ",height:" + height + ",x:" + x + ",y:" + y);

        nativeTemplatedAdParams = new FrameLayout.LayoutParams(width, height);
        nativeTemplatedAdParams.topMargin = y;
        nativeTemplatedAdParams.leftMargin = x;

        // nativeAdView and container are created once and added to the content; later calls only
        // change the layout params. The view stays GONE until the express listener reports ready
        // or show.
        if (nativeAdView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nativeAdView = inflater.inflate(R.layout.activity_native_express, null);
            container = nativeAdView.findViewById(R.id.fl_container);
            addContentView(nativeAdView, nativeTemplatedAdParams);
        } else {
            nativeAdView.setLayoutParams(nativeTemplatedAdParams);
        }
        nativeAdView.setVisibility((View.GONE));

        // If initNativeAd skipped building the ad, no load happens and the view stays hidden.
        if (nativeExpressAd != null) {
            Log.d(Params.TAG, "nativeExpressAd.loadAd()");
            nativeExpressAd.loadAd();
        } else {
            Log.d(Params.TAG, "nativeExpressAd=null");
        }

        Log.d(Params.TAG, "JS层调用展示原生广告");
    }

    /**
     * Tips are only logged and are never shown to the user.
     */
    public void showTip(String msg) {
        Log.d(Params.TAG, "showTip: " + msg);
    }

    /**
     * Below Android P only the fullscreen window flag is set. From P on, content extends into the
     * display cutout and the navigation and status bars are hidden in sticky immersive mode, so a
     * swipe shows them only briefly.
     */
    public void adjustSystemUI() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    //布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    /**
     * Posts adjustSystemUI to the UI thread, since it changes window attributes and the decor
     * view.
     */
    public void adjustSystemUI_byPandQ() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adjustSystemUI();
            }
        });
    }

    private void setFullScreen() {
    }
}
