/*
 * Provides static entry points the game script calls for app details, navigation, logging, loading
 * progress, SDK start-up and account login, mostly answering through
 * ExportJavaFunction.CallBackToJS under the method's own name. myApp has to reference the
 * MainActivity before any method that dereferences it is called. Loading progress drives a
 * watchdog on loadingTimer that hides the loading view once positive reports stop arriving.
 * sendMsg dispatches on a type string: "initSDK" stores the version and schedules SDK start-up on
 * the shared timer. checkLogin later starts account login once the platform SDK is up, storing the
 * player info and the loginStatus that sendMsg reports.
 */
package prinoRio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import demo.AdApplication;
import demo.JSBridge;
import demo.MainActivity;
import demo.Params;

import java.util.Timer;
import java.util.TimerTask;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkManager {
    public static MainActivity myApp = null;
    private static int channelType = 3;
    private static int loadingCountDown = 5;

    private static TimerTask loadWaitingTask;
    private static Timer loadingTimer = new Timer();

    /**
     * While true, PressBack ignores the request.
     */
    private static boolean backBtnPress = false;
    private static boolean updateOpenApp = false;
    private static boolean updateLoadingComplete = false;
    private static boolean updateStartGame = false;

    /**
     * Holds -1 until the account login callback sets it to 0; sendMsg returns it for
     * "loginStatus".
     */
    public static int loginStatus = -1;
    public static Timer timer = new Timer();
    public static TimerTask task = null;


    public static void GetAppName() {
        ExportJavaFunction.CallBackToJS(ApkManager.class, "GetAppName", myApp.getAppName());
    }

    public static void GetApplicationId() {
        ExportJavaFunction.CallBackToJS(ApkManager.class, "GetApplicationId", myApp.getApplicationId());
    }

    public static void GetAppInfo() {
        String packageName = Params.getApplicationId();
        String appName = Params.getAppName();
        String appVer = Params.getVersionName();

        // Hand-built JSON object with packageName, appName and appVersion keys.
        String appInfo="{\"packageName\":\""+packageName+"\",\"appName\":\""+appName+"\",\"appVersion\":\""+appVer+"\"}";
        ExportJavaFunction.CallBackToJS(ApkManager.class, "GetAppInfo", appInfo);
    }

    public static void ExitGame() {
        myApp.exitMyself();
    }

    public static void IsFromGameCenter() {
        ExportJavaFunction.CallBackToJS(ApkManager.class, "IsFromGameCenter", myApp.IsFromGameCenter() ? 1 : 0);
    }

    public static void JumpToGameCenter() {
        myApp.JumpToGameCenter();
    }

    public static void CheckChannel() {
        ExportJavaFunction.CallBackToJS(ApkManager.class, "CheckChannel", channelType);
    }

    public static void PressBack() {
        if(!backBtnPress){
            myApp.PressBack();
        }
    }

    public static void LogFromGame(String msg) {
        Log.d(Params.TAG, "GameLog: " + msg);
    }

    public static void ErrorFromGame(String msg) {
        Log.e(Params.TAG, "GameLog: " + msg);
    }

    public static void setBackBtnPress(boolean backBtnPress) {
        ApkManager.backBtnPress = backBtnPress;
    }

    public static void ReportJSError(String msg) {
        myApp.reportJSError(msg);
    }

    public static void GetUserInfo() {
        ExportJavaFunction.CallBackToJS(ApkManager.class, "GetUserInfo", myApp.getUserInfo());
    }

    public static synchronized void setLoadingProgress(String msg) {
        // Non-numeric text throws NumberFormatException. Zero or negative progress reaches
        // JSBridge.loading but neither starts nor resets the watchdog.
        int progress = Integer.valueOf(msg);
        JSBridge.loading(progress);
        if (progress > 0) {
            // Only one watchdog runs at a time. The first positive report creates it; its first
            // tick comes after 500 ms, then one every 200 ms.
            if (loadWaitingTask == null) {
                loadWaitingTask = new TimerTask() {
                    @Override
                    public void run() {
                        checkLoadingProgress();
                    }
                };
                loadingTimer.schedule(loadWaitingTask, 500, 200);
            }

            // Every positive report refills the countdown. Ticks take it 5, 4, 3, 2, 1, 0, and the
            // sixth tick after the last report, roughly 1.2 s later, hides the loading view.
            loadingCountDown = 5;
        }
    }

    /**
     * Synchronized on the class like setLoadingProgress, so a tick on the timer thread never
     * interleaves with a refill.
     */
    private static synchronized void checkLoadingProgress() {
        if (loadingCountDown > 0) {
            loadingCountDown--;
        } else {
            loadWaitingTask.cancel();
            // Cleared so a later positive report can start a fresh watchdog.
            loadWaitingTask = null;
            hideLoadingView();
        }
    }

    public static synchronized void hideLoadingView() {
        if (loadWaitingTask != null) {
            loadWaitingTask.cancel();
        }
        updateUmengStat(UmengEvent.loadingComplete);
        JSBridge.hideSplash();
    }

    /**
     * Nothing is marked until the user has agreed. After that, each event's flag is set at most
     * once per process, and repeats return early.
     */
    private static void updateUmengStat(UmengEvent event)
    {
        Log.d(Params.TAG, "updateUmengStat:"+event);

        boolean userAgreed = Params.getUserAgreed();
        Log.d(Params.TAG, "userAgreed:"+userAgreed);

        if(!userAgreed)
            return;
        if (event == UmengEvent.openApp) {
            if (updateOpenApp) return;
            updateOpenApp = true;
        } else if (event == UmengEvent.startGame) {
            if (updateStartGame) return;
            updateStartGame = true;
        } else if (event == UmengEvent.loadingComplete) {
            if (updateLoadingComplete) return;
            updateLoadingComplete = true;
        }
    }

    public static void updateUmengOpenApp()
    {
        updateUmengStat(UmengEvent.openApp);
    }
    public static void updateUmengStartGame()
    {
        updateUmengStat(UmengEvent.startGame);
    }


    enum UmengEvent
    {
        openApp,
        startGame,
        loadingComplete
    }

    /**
     * Each type is checked by its own if, and every call ends with one "sendMsg" callback carrying
     * ret. ret is loginStatus only for "loginStatus" while the activity exists, and 0 otherwise;
     * asking before login returns -1.
     */
    public static void sendMsg(String type,String msg){
        Log.d(Params.TAG, "=======sendMsg:"+type+","+msg);

        if("initSDK".equals(type)){
            Params.validVer = msg;
            delayTaskInitSdk(2000);
        }

        int ret = 0;
        if("loginStatus".equals(type)){
            if(MainActivity.myMainActivity != null){
                ret = loginStatus;
                Log.d(Params.TAG, "loginStatus="+ret);
            }
        }
        if ("login".equals(type)) {
            Log.d(Params.TAG, "=login...");
            if (MainActivity.myMainActivity != null) {

            }
        }

        if ("checkVideoAd".equals(type)) {

            if (MainActivity.myMainActivity != null) {
                // The status sent here is always 0; videos become playable only after
                // setVideoShow(1) is called later.
                AdManager.setVideoShow(0);
                AdManager.CheckVideoAdStatus();
                MainActivity.myMainActivity.loadVideoAdCurrent();
            }
        }

        if ("openUrl".equals(type)) {
            Log.d(Params.TAG, "----openUrl:"+msg);
            if (MainActivity.myMainActivity != null) {
                // When no app can handle the URI, startActivity's ActivityNotFoundException is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(msg));
                try {
                    MainActivity.myMainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(Params.TAG, "openUrl: no app for " + msg);
                }
            }
        }

        ExportJavaFunction.CallBackToJS(ApkManager.class, "sendMsg", ret);
    }

    public static void checkLogin()
    {
        Log.d(Params.TAG, "-------------checkLogin,userAgreed:"+Params.userAgreed);
        Log.d(Params.TAG, "-------------checkLogin,userLogined:"+Params.userLogined);
        Log.d(Params.TAG, "-------------checkLogin,platFormSdkInited:"+Params.platFormSdkInited);

        // Runs only until one login has started: userLogined is set right after the login call, so
        // later calls do nothing even if that login is cancelled.
        if(!Params.userLogined && Params.platFormSdkInited){
            if(MainActivity.myMainActivity != null){

                Log.d(Params.TAG, "checkLogin,validVer:"+Params.validVer);
                int nLen = 0;

                if(Params.validVer != null && Params.validVer.length() > 0){
                    String[] arr=Params.validVer.split("\\.",10);
                    Log.d(Params.TAG, "checkLogin,validVer:"+arr.length);
                    nLen = arr.length;
                }
                if(nLen<=3 && Params.platFormSdkInited){
                    VivoUnionSDK.login(MainActivity.myMainActivity);
                    Params.userLogined = true;
                    // Registered right after the login call. On success it stores ssoid and
                    // userName as JSON in MainActivity.playerInfo, and it sets loginStatus to 0
                    // even if building the JSON fails.
                    VivoAccountCallback accountCallback = new VivoAccountCallback() {
                        @Override
                        public void onVivoAccountLogin(String userName, String openId, String authToken) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ssoid", openId);
                                jsonObject.put("userName", userName);
                                MainActivity.playerInfo = jsonObject.toString();
                            }catch (JSONException exception){
                            }

                            ApkManager.loginStatus = 0;
                        }

                        @Override
                        public void onVivoAccountLoginCancel() {

                        }

                        @Override
                        public void onVivoAccountLogout(int callbackCode) {
                        }
                    };
                    VivoUnionSDK.registerAccountCallback(MainActivity.myMainActivity, accountCallback);
                }
            }
        }
    }

    public static void delayTaskInitSdk(int delay){
        Log.d(Params.TAG,"delayTaskInitAd");

        // A pending start is cancelled, so calls closer together than the delay yield one start.
        // With a 2000 ms delay, initSDK at 0 ms and at 1500 ms starts once, at 3500 ms.
        if(task != null){
            task.cancel();
        }

        task = new TimerTask() {
            public void run() {

                Log.d(Params.TAG,"delayTaskInitSdk");
                Log.d(Params.TAG,"=validVer:"+Params.validVer);
                Log.d(Params.TAG,"=start init sdk,Params.platformSdkInited:"+Params.platFormSdkInited);

                // Runs on the timer thread; user agreement is stored before sdkInit.
                Params.setUserAgreed();
                AdApplication.myAdAPP.sdkInit();
            }
        };
        timer.schedule(task,delay);
    }
}
