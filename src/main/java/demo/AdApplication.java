/*
 * Starts the app process: reads manifest meta-data into the static Params fields, may show a
 * repeating permission-notice toast, then runs sdkInit. sdkInit initialises VivoUnionSDK and marks
 * it done only when consent is stored. It then starts the ad SDK, after a delay on a first launch
 * or at once through the main-thread task. adSdkInit sets up the ad SDK with every data permission
 * refused and, on success, calls MainActivity.initAd or schedules one retry. delayTaskInitSdk
 * records consent and reruns sdkInit, and static timers, each holding one pending task, drive the
 * delayed steps.
 */
package demo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VOpenLog;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.velvenia.apk.R;

import java.util.Timer;
import java.util.TimerTask;

import prinoRio.ApkManager;

public class AdApplication extends Application {
    /**
     * Set at the start of onCreate. The Params file helpers and the static delay tasks reach the
     * application through it, so they work only after onCreate has run.
     */
    public static AdApplication myAdAPP;
    private Dialog mDialog = null;
    private Toast mToast = null;
    /**
     * Set by a click on the toast text, by onToastClickListener or by a negative duration. Nothing
     * here resets it, so once it is true every later repeating toast stops after its first
     * showing.
     */
    private boolean toastStop = false;

    /**
     * Shared static timers: timerAd runs the delayed ad SDK init and timer runs delayTaskInitSdk.
     * The scheduling methods cancel the previous task first, so each timer keeps only one pending
     * task.
     */
    public static Timer timerAd = new Timer();
    public static TimerTask taskAd = null;
    public static Timer timer = new Timer();
    public static TimerTask task = null;

    /**
     * Wraps adSdkInitRunOn so that adSdkInitOnMainThread can hand it to ThreadUtils.runOnUiThread.
     */
    SafetyTask adSdkInitRunOnMain = new SafetyTask() {
        @Override
        public void doTask() {
            adSdkInitRunOn();
        }
    };

    /**
     * Asks for a full SDK init 2000 ms later through the static delayTaskInitSdk, which also
     * records consent.
     */
    Runnable delayTaskInitSdk = new Runnable() {
        @Override
        public void run() {
            AdApplication.delayTaskInitSdk(2000);
        }

    };

    /**
     * Used only by delayTaskInitAd, for the one delayed retry of MainActivity.initAd.
     */
    Timer initAdTimer = new Timer();
    TimerTask initAdTask = null;

    @Override
    public void onCreate() {

        super.onCreate();
        // Must come before any Params consent read, because those reads open files through
        // myAdAPP.
        myAdAPP=this;

        Log.d(Params.TAG,"AppCreate");
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            // getString returns null when a key is absent, and Params keeps that null.
            Params.umengKey = applicationInfo.metaData.getString("umeng1");
            Params.umengChannel = applicationInfo.metaData.getString("umengChannel");
            Log.d(Params.TAG, "SBUmeng key>>>>>>" + Params.umengKey+", channel >>> "+ Params.umengChannel);
            Log.d(Params.TAG, "userAgreed:"+Params.getUserAgreed());

            Params.APP_KEY = applicationInfo.metaData.getString("bbke");
            Params.APP_ID = applicationInfo.metaData.getString("aaid");
            String vivoAppId = applicationInfo.metaData.getString("VIVOAPPID");
            Params.strBeianNumber = applicationInfo.metaData.getString("BEIAN_NUMBER");
            Log.d(Params.TAG, "AppCreate,VIVOAPPID:" + vivoAppId);
            Log.d(Params.TAG, "AppCreate,strBeianNumber:" + Params.strBeianNumber);

            // Keeps only the text after the first slash. "ab/123" gives index 2 and "123", and
            // "/123" gives index 0 and "123". With no slash, indexOf is -1, so substring(0) keeps
            // the whole value.
            int posAaid=Params.APP_ID.indexOf("/");
            if(posAaid ==0)
                Params.APP_ID=Params.APP_ID.substring(1);
            else Params.APP_ID=Params.APP_ID.substring(posAaid+1);

            Params.AD_APPID = applicationInfo.metaData.getString("AdAppId");
            Log.d(Params.TAG, "AppCreate,AD_APPID:" + Params.AD_APPID);
            Log.d(Params.TAG, "AppCreate,APP_ID:" + Params.APP_ID);

            Params.splashId = applicationInfo.metaData.getString("splash");

            // Any value other than exactly "landscape", or none, maps to 1.
            if("landscape".equals(applicationInfo.metaData.getString("screenMode"))){
                Params.direction = 2;
            }else{
                Params.direction = 1;
            }

            VivoUnionSDK.setOaidCollection(this, false);

            Log.d(Params.TAG, "VivoUnionSDK.initSdk:" + Params.APP_ID);
            VivoConfigInfo configInfo = new VivoConfigInfo();
            configInfo.setPassPrivacy(true);

            // Runs only when Params.showTipsFirstLaunch is true and the permission flag file has
            // not been written. That flag is written only after the ad SDK init succeeds, so until
            // then the notice appears on every launch.
            if(! Params.getPermissionShow() && Params.showTipsFirstLaunch){
                //首次安装进行权限的相关说明提示
                String strPermissionMsg="权限申请说明提示\r\n" +
                        "为了保障游戏稳定运行，需要向您申请必要的手机权限，包括读取电话状态权限（用于识别设备，保障账号安全）、存储权限（用户存储游戏数据，保存游戏进度），以及游戏中可能集成平台的广告SDK中会用到手机定位与获取应用安装列表等权限（为了防止给您推荐完全不需要的广告）";
                // 4000 ms gives runTotal 2, so the toast is shown at 0, 2 and 4 s.
                showToast(getApplicationContext(),strPermissionMsg,4000);
             }

            // Set before sdkInit, which uses it to choose the delayed ad SDK start.
            Params.firstLaunch = !Params.getUserAgreed();
            sdkInit();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one reusable toast on the first call; later calls only replace its text. A positive
     * durationMs re-shows it every 2 s, a negative one sets toastStop, and zero only updates
     * the text.
     */
    public void  showToast(final Context context,String msg, int durationMs){
        //durationMs: >0 持续时间(毫秒)
        //                <0 停止
        try {
            // The view is inflated only once. The placeholder text set here is replaced straight
            // away whenever msg is non-null.
            if (this.mToast == null && context != null) {
                Log.d(Params.TAG, "showToast,create:" + msg);
                this.mToast = new Toast(context);

                LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflate.inflate(R.layout.toast_view, null);
                this.mToast.setView(view);
                TextView txtMessage = view.findViewById(R.id.txtMessage);// 显示消息文本
                if (msg != null) {
                    txtMessage.setText("提示信息");
                }

                this.mToast.setDuration(Toast.LENGTH_LONG);
                this.mToast.setGravity(Gravity.TOP, 0,0);
            }
            // Every call that has a message sets a new click listener, replacing the earlier one.
            if(this.mToast != null && msg!=null) {
                Log.d(Params.TAG, "showToast,msg:" + msg);
                TextView txtMessage = this.mToast.getView().findViewById(R.id.txtMessage);// 显示消息文本
                txtMessage.setText(msg);
                txtMessage.setOnClickListener(v -> {
                    Log.d(Params.TAG, "showToast,onClick:");
                    toastStop = true;
                    mToast.cancel();
                });
                txtMessage.setClickable(true);
            }
            if(durationMs >0){
                //用Timer每隔2秒重复显示Toast，直到次数用完或toastStop为true
                final int oneDuration = 2000;
                // Integer division: 4000 gives 2 and 1000 gives 0. The task cancels only after
                // runTimes exceeds runTotal, so it shows runTotal + 1 times and 1000 still shows
                // once.
                final int runTotal = durationMs / oneDuration;
                // Each positive call starts its own Timer thread, and earlier repeating toasts
                // keep running until their own count ends.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    int runTimes = 0;
                    //定时任务
                    @Override
                    public void run() {
                        Log.d(Params.TAG, "showToast,run:" + runTimes);
                        if(AdApplication.this.mToast !=null) {
                            AdApplication.this.mToast.show();
                        }
                        runTimes++;
                        // toastStop is checked after the show, so a run that starts after a stop
                        // still displays once.
                        if(runTimes> runTotal || toastStop){
                            timer.cancel();
                        }
                    }
                };
                //从0开始之后每2秒启动一次
                timer.schedule(task, 0, oneDuration);
            }else if(durationMs < 0){
                android.util.Log.d(Params.TAG, "showToast,stop");
                toastStop = true;
            }
        }catch( Exception e){
            android.util.Log.d(Params.TAG, "showToast,exception:" + e.toString());
        }
    }

    /**
     * Has the same effect as the listener set in showToast, but only when the view's id is
     * txtMessage. mToast must already exist.
     */
    public void onToastClickListener(View v){
        if(v.getId() == R.id.txtMessage) {
            android.util.Log.d(Params.TAG, "onToastClickListener");
            Log.d(Params.TAG, "showToast,onClick:");
            toastStop = true;
            mToast.cancel();
        }
    }

    public void initUmengSDK() {
        Log.d(Params.TAG, "initUmengSDK:"+Params.UmengInited);
        // Sets the flag once; any later call returns at this guard.
        if(Params.UmengInited ) return;
        Params.UmengInited =true;

        Log.d(Params.TAG, "initUmengSDK finished");
    }

    //adSdkInitOnMainThread -> adSdkInitRunOnMain（主线程中run）-> adSdkInitRunOn -> adSdkInit
    public void adSdkInitOnMainThread(){
        Log.d(Params.TAG, "*************adSdkInitOnMainThread");
        // The SDK init runs wherever ThreadUtils.runOnUiThread executes adSdkInitRunOnMain, and
        // adSdkInit logs whether that is the main looper.
        ThreadUtils.runOnUiThread(adSdkInitRunOnMain);
    }
    public void  adSdkInitRunOn(){
        Log.d(Params.TAG, "*************adSdkInitRunOn");
        adSdkInit();
    }

    //VivoAdManager.getInstance().init 成功后触发 MainActivity.initAd
    public  void  adSdkInit(){
        // Three guards: already initialised, no stored consent, or an empty AD_APPID. Each returns
        // with no retry, so a later sdkInit or delayInitAdSdk has to call again.
        if(Params.adSdkInited) return;
        boolean userAgreed = Params.getUserAgreed();
        if (!userAgreed ) {
            Log.d(Params.TAG, "+++adSdkInit,!userAgreed");
            return;
        }
        if (Params.AD_APPID.length() <= 0) return;

        try {
            Log.d(Params.TAG, "--adSdkInit--1");

            Log.d(Params.TAG, "+++VivoAdManager.getInstance().init:" + Params.AD_APPID);
            VAdConfig.Builder builder = new VAdConfig.Builder();
            builder.setMediaId(Params.AD_APPID);
            // Every permission query answers false, getImei and getLocation return null, and
            // getOaid returns an empty string. This controller therefore gives the ad SDK no
            // device identifiers or location.
            VCustomController vController = new VCustomController() {
                /**
                 * 是否允许SDK主动使用手机硬件参数，如：imei
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public String getImei() {
                    return null;
                }

                /**
                 * 是否允许SDK主动使用ACCESS_COARSE_LOCATION权限内获取的VLocation信息。
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseLocation() {
                    return false;
                }

                @Override
                public VLocation getLocation() {
                    return null;
                }

                /**
                 * 是否允许SDK主动android_id
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                /**
                 * 是否允许SDK主动使用MAC地址
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseMac() {
                    return false;
                }

                /**
                 * 提供给SDK的oaid，此处不提供
                 */
                @Override
                public String getOaid() {
                    return "";
                }

                /**
                 * 是否允许SDK在应用首次获取权限前主动读取应用列表
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseApplist() {
                    return false;
                }

                /**
                 * 是否允许SDK主动使用外置存储
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseWriteExternal() {
                    return false;
                }

                /**
                 * 是否允许广告个性化推荐，如果不允许广告请求将不会携带用户相关信息
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanPersonalRecommend() {
                    return false;
                }

                /**
                 * 是否允许SDK使用IMSI
                 * @return true可以使用，false禁止使用
                 */

                @Override
                public boolean isCanUseImsi() {
                    return false;
                }

                /**
                 * 是否允许获取IP信息
                 * @return true可以使用，false禁止使用
                 */
                @Override
                public boolean isCanUseIp() {
                    return false;
                }
            };

            builder.setCustomController(vController);
            VAdConfig vAdConfig = builder.build();//配置参数
            if(Looper.myLooper() == Looper.getMainLooper()) {
                //是在主线程中运行  run（main_thread）
                Log.d(Params.TAG, "************* inMainThread");
            }else{
                Log.d(Params.TAG, "************* not inMainThread");
            }

            // init reports back through the callback. adSdkInited is set only on success, so after
            // a failure a later adSdkInit call tries again.
            VivoAdManager.getInstance().init(this, vAdConfig, new VInitCallback() {
                @Override
                public void suceess() {
                    Log.d(Params.TAG, "+++VivoAdManager.getInstance().init suceess");
                    VOpenLog.d("SDKInit", "suceess");
                    Params.adSdkInited = true;
                    // Writing the permission flag here keeps the first-launch notice in onCreate
                    // from showing on later launches.
                    Params.setPermissionShow();
                    // If MainActivity has not registered itself yet, one retry is scheduled 5000
                    // ms later, and delayTaskInitAd does not retry again.
                    if (MainActivity.myMainActivity!=null)
                        MainActivity.myMainActivity.initAd();
                    else
                        delayTaskInitAd(5000);
                }

                @Override
                public void failed(VivoAdError error) {
                    Log.d(Params.TAG, "VivoAdManager.getInstance().init failed:" + error.toString());
                    VOpenLog.e("SDKInit", "failed: " + error.toString());
                }
            });
            Log.d(Params.TAG, "AppCreate,VivoAdManager finished...");
        } catch (Exception e) {
            Log.e(Params.TAG, "Exception:", e);
        }
    }

    /**
     * Called from onCreate and from delayTaskInitSdk. It returns early only when both the platform
     * SDK and the ad SDK are marked as initialised.
     */
    public void sdkInit() {
        Log.d(Params.TAG, "-------------firstLauch="+Params.firstLaunch);
        if (Params.platFormSdkInited && Params.adSdkInited) {
            Log.d(Params.TAG, "sdkInited=true,adSdkInited=true!!!");
            return;
        }
        boolean userAgreed = Params.getUserAgreed();
        Log.d(Params.TAG, "userAgreed:"+userAgreed);
        if (userAgreed == true) {
            initUmengSDK();
        } else {
            Log.d(Params.TAG, "UMConfigure.Init undo");
        }

        Log.d(Params.TAG, "initSdk userAgreed:" + userAgreed);
        boolean bInit = false;
        // platFormSdkInited is set only with consent, so without consent initSdk runs again on
        // every sdkInit call.
        if (!Params.platFormSdkInited) {
            bInit = true;
        }
        try {
            if (bInit) {
                Log.d(Params.TAG, "VivoUnionSDK.initSdk:" + Params.APP_ID);
                VivoConfigInfo configInfo = new VivoConfigInfo();
                configInfo.setPassPrivacy(true);
                VivoUnionSDK.initSdk(this, Params.APP_ID, false, configInfo);
                if (userAgreed == true) {
                    VivoUnionSDK.onPrivacyAgreed(this);
                    Params.platFormSdkInited = true;
                }

                // ApkManager.checkLogin runs after every initSdk call, with or without consent.
                ApkManager.checkLogin();
            }
            Log.d(Params.TAG, "initSdk 2");
        } catch (Exception ex) {
            Log.d(Params.TAG, "Exception:" + ex.getStackTrace());
        }

        // With the default adSdkFirstInitDelayed of 10, a first launch waits 10 * 1000 = 10000 ms,
        // while other launches or a delay of zero start at once. firstLaunch keeps its onCreate
        // value, so an sdkInit started by delayTaskInitSdk in the same process also takes the
        // delayed path.
        if(Params.firstLaunch && Params.adSdkFirstInitDelayed>0){
            delayInitAdSdk(Params.adSdkFirstInitDelayed*1000);
        }
        else  adSdkInitOnMainThread();
    }

    public void initSDK() {
    }

    public void showSplash() {
    }

    /**
     * Cancelling the pending task first means repeated calls leave only the newest delay pending.
     * The delay is in milliseconds.
     */
    public static void delayInitAdSdk(final int delay){
        Log.d(Params.TAG,"delayInitAdSdk");
        if(taskAd !=null) taskAd.cancel();

        taskAd = new TimerTask() {
            @Override
            public void run() {
                Log.d(Params.TAG, "-------------------delayInitAdSdk:"+delay);
                myAdAPP.adSdkInitOnMainThread();
            }
        };

        timerAd.schedule(taskAd, delay);
    }

    /**
     * Records consent with Params.setUserAgreed before sdkInit, so the rerun passes the consent
     * checks in sdkInit and adSdkInit.
     */
    public static void delayTaskInitSdk(final int delay) {
        Log.d(Params.TAG,"delayTaskInitAd");
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                Log.d(Params.TAG,"delayTaskInitSdk");
                Log.d(Params.TAG,"=validVer:"+ Params.validVer);
                Log.d(Params.TAG, "=start init sdk,Params.platformSdkInited:" + Params.platFormSdkInited);
                Params.setUserAgreed();
                myAdAPP.sdkInit();
            }
        };

        timer.schedule(task,delay);
    }

    /**
     * Saves the current time under the key exitTime through Params.setKeyLong, then ends the
     * process.
     */
    public void killMyself() {
        Log.d(Params.TAG, "--killMyself");
        if (timer != null) {
            Log.d(Params.TAG, "--timer.cancel");
            timer.cancel();
            timer=null;
        }
        Params.setKeyLong("exitTime",System.currentTimeMillis());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Single delayed attempt: if MainActivity.myMainActivity is still null when the task runs,
     * initAd is not called and nothing schedules it again.
     */
    public void delayTaskInitAd(final int delay) {
        Log.d(Params.TAG,"delayTaskInitAd");
        if (initAdTask != null) {
            initAdTask.cancel();
        }

        initAdTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(Params.TAG,"createTaskInitAd");

                if (MainActivity.myMainActivity!=null)
                    MainActivity.myMainActivity.initAd();
            }
        };
        initAdTimer.schedule(initAdTask,delay);
    }
}
