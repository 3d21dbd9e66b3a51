/*
 * Runs ad SDK initialisation for the process, choosing between a dynamically loaded plugin and the
 * built-in SDK. init sets application and startTime, installs a report hook and wraps the caller's
 * callback. When the store flag is set and the API level is above 23, it asks the store for a
 * plugin asynchronously; otherwise it goes straight to initWithPlugin. handlePluginLoadResult
 * passes the store's answer to handleStrategyHit or handleBlacklist, which pick a plugin and end
 * in initWithPlugin, sometimes through a worker-thread PluginLoadTask and a UI-thread
 * ReadyPluginTask. The shared fields initialized, startTime and failCount link the wrapped
 * callback, the reports and later calls.
 */
package com.galbetec.init;

import android.app.Application;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.datareporter.ReportHelper;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.appstorePlugin.PluginLoader;
import com.vivo.mobilead.appstorePlugin.PluginProviderClient;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdHelper;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.AdLibUtils;
import com.vivo.mobilead.utils.AdLibWorkerThread;
import com.vivo.mobilead.utils.ReflectUtils;
import com.vivo.mobilead.utils.SafeVInitCallback;
import com.galbetec.AdPluginSwitch;
import com.galbetec.PluginDownloader;
import com.galbetec.PluginReporter;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide entry point that initialises the ad SDK either through a loaded plugin or natively,
 * and reports every step. With the store path the outcome arrives asynchronously, after init has
 * returned.
 */
public class AdInitHelper {

    /**
     * Set once per init call. It is the base of every elapsed time reported below, so it also
     * covers the time spent in initLightApp.
     */
    private long startTime;
    /**
     * Counts failure callbacks for the life of the singleton and is never reset; each failure
     * report carries the value before its own increment, so the first failure reports 0.
     */
    private int failCount;
    /**
     * Set by init and read by the reflective helpers and both tasks; it is null until init runs,
     * and handleBlacklist uses it in place of its own argument.
     */
    Application application;
    /**
     * Created lazily by initAdCore under double-checked locking; volatile so the unsynchronised
     * first check sees a fully constructed instance.
     */
    private volatile PluginDownloader pluginDownloader;
    /**
     * Volatile because it is written from the init callback and read from the report callback and
     * init, which may run on other threads.
     */
    private volatile boolean initialized;

    /**
     * Holder idiom: the JVM initialises this class, and so the single instance, on the first
     * getInstance call, and does so once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final AdInitHelper instance;

        static {
            instance = new AdInitHelper();
        }
    }

    private AdInitHelper() {
    }

    public static AdInitHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Wraps the caller's callback so that success and failure also update initialized, send or
     * flush reports and, while the plugin switch is on, retry a failure with the built-in SDK.
     */
    private SafeVInitCallback createInitCallback(Application app, VAdConfig config, VInitCallback callback) {

        return new SafeVInitCallback(callback) {
            @Override
            public void failed(VivoAdError adError) {

                // Cleared so a later init call runs the whole sequence again instead of
                // short-circuiting.
                initialized = false;

                // Reported before failCount is incremented, with the time elapsed since the latest
                // init call's startTime.
                PluginReporter.getInstance().reportInitialization(app,
                        false,
                        SystemClock.elapsedRealtime() - startTime,
                        failCount,
                        null != adError ? adError.toString() : "unknown"
                );
                failCount++;

                // The failure is not passed on while the plugin switch is on; the built-in SDK is
                // started with this same wrapper. initNativeFallback turns the switch off first,
                // so if the built-in SDK also fails, this method runs again, reports failCount 1
                // and takes the else branch to deliver the error.
                if (AdPluginSwitch.isPluginEnabled()) {
                    initNativeFallback(app, config, this, -1, "init plugin error");
                } else {
                    super.failed(adError);
                }
            }

            @Override
            public void suceess() {
                // The caller hears of success before initialized is set; the flush that follows
                // sends anything queued while initialized was false.
                super.suceess();

                initialized = true;

                // 初始化成功，立即处理所有缓存的上报数据
                PluginReporter.getInstance().flushPendingReports(app);

                // Carries failCount as it stands, so a plugin failure followed by a built-in
                // success reports 1.
                PluginReporter.getInstance().reportInitialization(app,
                        true,
                        SystemClock.elapsedRealtime() - startTime,
                        failCount,
                        null
                );
            }
        };
    }

    /**
     * Called on every full init run, before any later step asks LightApp for ready or loaded
     * plugins; the safety check is turned on before LightApp.init receives the report hook.
     */
    private void initLightApp(Application application) {
        //开启安全校验
        LightApp.getInstance().setOpenSafetyCheck(true);

        LightApp.getInstance().init(application, new ReportHelper() {
            @Override
            public int getType() {
                // The same value loadPluginFromStore passes to the store query.
                return 6311;
            }

            @Override
            public void report(String key, HashMap<String, String> map) {

                // Every key is logged, but only key 243 is enriched and forwarded; all others stop
                // here.
                VADLog.d("App", key + "  " + map);
                if (TextUtils.equals(key, "243")) {
                    // 上报plugin信息
                    Plugin plugin = LightApp.getInstance().getReadyPlugin();
                    // Without a ready plugin the map is forwarded unchanged.
                    if (null != plugin) {
                        map.put("pluginSv", String.valueOf(plugin.pluginSv));
                        map.put("pluginSvN", plugin.pluginName);
                        map.put("pluginApiVersion", String.valueOf(plugin.getPluginApiVersion()));
                    }
                    // 实时上报：未初始化时加入缓存队列，已初始化则直接上报
                    if (initialized) {
                        // Once initialized is true, the report is sent at once; before that it is
                        // queued for the flush in the success callback.
                        PluginReporter.getInstance().reportPlugin(application, key, map);
                    } else {
                        PluginReporter.getInstance().addPendingReport(key, map);
                    }
                }
            }
        });
    }

    /**
     * initPlugin gets the argument as it is, null included; only for attaching does a null fall
     * back to the plugin LightApp reports as ready.
     */
    private void preparePlugin(Application application, Plugin plugin) {
        LightApp.getInstance().initPlugin(plugin);
        if (plugin == null) {
            plugin = LightApp.getInstance().getReadyPlugin();
        }
        attachPluginApplication(application, plugin);
    }

    /**
     * Turns the plugin switch off before starting the built-in SDK, so later calls to
     * initWithPlugin, setAgreePrivacyStrategy and getSdkVersion take the built-in path. The load
     * report passes startTime itself, not an elapsed time, along with the code and reason.
     */
    private void initNativeFallback(Application application, VAdConfig config, VInitCallback callback, int code, String reason) {
        AdPluginSwitch.setPluginEnabled(false);
        VivoAdHelper.from().applicationInit(application, config, callback);
        PluginReporter.getInstance().reportPluginLoad(application,
                reason,
                startTime,
                code,
                true
        );
    }

    /**
     * Reads the version that last ran, reports it and starts the store query. The answer returns
     * through handlePluginLoadResult with the same psv, so handleBlacklist can compare it with the
     * local plugin.
     */
    private void loadPluginFromStore(Application application, VAdConfig config,
                                     String testServer, boolean agreePrivacy, SafeVInitCallback callback) {
        String psv = AdLibUtils.getInstance().getPreRunningPsv(application);
        // A null config queries with an empty media id instead of throwing.
        String mediaId = (config != null) ? config.getMediaId() : "";
        String appPackage = application.getPackageName();

        VADLog.d("PluginProviderClient", "handlePluginFromStore: 开始异步加载商店插件 mediaId=" + mediaId + " appPackage=" + appPackage);

        //启动商店插件查询之前，上报上一次启动成功的psv
        PluginReporter.getInstance().reportPreRunning(psv);
        //开启异步加载
        PluginLoader.loadPluginAsync(application, mediaId, appPackage, psv,
                6311, 1, new PluginLoader.PluginLoadCallback() {
                    @Override
                    public void onResult(PluginProviderClient.QueryResult result) {
                        handlePluginLoadResult(result, testServer, config, agreePrivacy, psv, callback);
                    }
                });
    }

    /**
     * The point where the init paths converge: the plugin is prepared and attached first, then the
     * switch chooses between reflection into the plugin manager and the built-in SDK.
     */
    void initWithPlugin(Application application, VAdConfig config, String testServer, boolean agreePrivacy, SafeVInitCallback callback, Plugin plugin) {

        preparePlugin(application, plugin);

        if (AdPluginSwitch.isPluginEnabled()) {
            initViaPluginManager(application, config, testServer, agreePrivacy, callback);
        } else {
            VADLog.d("PluginProviderClient", "原生模式，走 VivoAdHelper 初始化");
            //原生模式，后续无插件来到原生启动，不需要特殊处理psv
            AdLibUtils.getInstance().setPreRunningPsv(application,"");
            // The switch is already off here, so a built-in failure goes straight to the caller
            // through the wrapper's else branch.
            VivoAdHelper.from().applicationInit(application, config, callback);
        }
    }

    /**
     * The local plugin wins when its timestamp is at least the store timestamp. Ties go local here, unlike
     * handleStrategyHit. A null result returns without calling initWithPlugin; a blacklist type
     * other than 1 or 2 goes on with the local plugin.
     */
    private void handleBlacklist(Application application, VAdConfig config, String testServer,
                                 boolean agreePrivacy, SafeVInitCallback callback,
                                 PluginProviderClient.QueryResult result,
                                 String pSv) {

        if (result == null) {
            return;
        }

        int blacklistType = result.blacklistType;
        VADLog.d("PluginProviderClient", "handleBlacklist: blacklistType=" + blacklistType
                + " timestamp=" + result.timestamp);

        Plugin localPlugin = LightApp.getInstance().getReadyNoRunPlugin();
        // Example: a local timestamp of 100 against a store timestamp of 100 prefers local;
        // against 101 it takes the store branch.
        boolean isPreferLocal = (localPlugin != null && localPlugin.timestamp >= result.timestamp);

        Plugin plugin;
        if (isPreferLocal) {
            //本地优先
            VADLog.d("PluginProviderClient", "本地优先");
            // Null lets preparePlugin attach whatever LightApp reports as ready instead of
            // localPlugin itself.
            plugin = null;
            application = this.application;
        } else {
            //商店优先
            VADLog.d("PluginProviderClient", "商店优先");
            if (blacklistType == 1) {
                VADLog.d("PluginProviderClient", "黑名单 type=1（不更新），走原有逻辑");
                plugin = null;
                application = this.application;
                // 上一次运行的插件和本地最新插件不一致，删除最新插件
                if (localPlugin != null && !TextUtils.equals(pSv, String.valueOf(localPlugin.pluginSv))) {
                    VADLog.d("PluginProviderClient", "上次运行的插件和本地最新插件不一致，删除最新插件");
                    //删除最新的Plugin
                    LightApp.getInstance().getManager().removePlugin(localPlugin);
                    //删除最新的Plugin的缓存文件和全局任务信息，重新获取新插件
                    if (!TextUtils.isEmpty(pSv)) {
                        LightApp.getInstance().setReadyRelatedByIdAndClear(pSv);
                    }
                }
            } else if (blacklistType == 2) {
                VADLog.d("PluginProviderClient", "黑名单 type=2（回退），保留扩展");
                plugin = localPlugin;
                if (plugin != null) {
                    // Priority 1 is the same value PluginLoadTask sets after a successful save;
                    // the record is updated before init so the manager sees the change.
                    plugin.priority = 1;
                    // pushType becomes 2 here, the same value PluginLoadTask treats as a rollback.
                    plugin.pushType = blacklistType;
                    LightApp.getInstance().getManager().updatePluginRecord(plugin);
                }
                application = this.application;
            } else {
                // Any other blacklist type in the store branch also initialises with no explicit
                // plugin.
                plugin = null;
                application = this.application;
            }
        }

        // 初始化
        initWithPlugin(application, config, testServer, agreePrivacy, callback, plugin);
    }

    /**
     * Order of preference: a local plugin strictly newer than the store, then an already loaded
     * plugin with the store's version, then copying the store file on a worker thread. A null
     * result returns without initialising; without pluginInfo the local plugin is used.
     */
    private void handleStrategyHit(PluginProviderClient.QueryResult result,
                                   String testServer, VAdConfig config,
                                   boolean agreePrivacy, SafeVInitCallback callback) {

        if (result == null) {
            return;
        }

        //校验插件信息，为空则拦截
        PluginProviderClient.PluginInfoBundle pluginInfo = result.pluginInfo;
        if (pluginInfo == null) {
            VADLog.w("AdInitHelper", "handleStrategyHitResult: pluginInfo 为空，跳过处理");
            initWithPlugin(application, config, testServer, agreePrivacy, callback, null);
            return;
        }

        // 当且仅当本地插件比商店插件新时，才使用本地，否则都使用商店插件
        Plugin localPlugin = LightApp.getInstance().getReadyNoRunPlugin();
        // Strict comparison: a local timestamp of 101 against a store timestamp of 100 uses local,
        // while 100 against 100 goes on to the store checks.
        if (localPlugin != null && localPlugin.timestamp > result.timestamp) {
            VADLog.d("AdInitHelper", "handleStrategyHitResult: 本地插件更新，跳过商店插件");
            LightApp.getInstance().getManager().prepareLib(localPlugin);
            initWithPlugin(application, config, testServer, agreePrivacy, callback, localPlugin);
            return;
        }

        // 本地已存在，直接设置状态为ready
        ConcurrentHashMap<Integer, Plugin> loadedPlugins = LightApp.getInstance().getAllLoadedPluginInfo();
        // Loaded plugins are keyed by version; a pluginSv of zero or below never matches, so it
        // goes on to the file copy.
        if (loadedPlugins != null && pluginInfo.pluginSv > 0 && loadedPlugins.containsKey(pluginInfo.pluginSv)) {
            VADLog.d("PluginProviderClient", "handleStrategyHitResult: 本地已存在插件版本=" + pluginInfo.pluginSv + "，直接设置为 ready");
            Plugin plugin = loadedPlugins.get(pluginInfo.pluginSv);
            LightApp.getInstance().getManager().prepareLib(plugin);
            initWithPlugin(application, config, testServer, agreePrivacy, callback, plugin);
            return;
        }

        //发起查询文件IO，需要在线程操作
        AdLibWorkerThread.runSingleThread(new PluginLoadTask(this, result, config, testServer, agreePrivacy, callback));
    }

    /**
     * 处理插件加载的统一异步回调
     * 根据结果类型分发到不同的处理路径
     */
    private void handlePluginLoadResult(PluginProviderClient.QueryResult result,
                                        String testServer, VAdConfig config,
                                        boolean agreePrivacy, String pSv,
                                        SafeVInitCallback callback) {

        // Measured from init's startTime, so it includes setup before the query as well as the
        // query itself.
        long queryElapsed = SystemClock.elapsedRealtime() - startTime;

        // 错误或超时：直接用本地插件初始化
        if (result.isTimeout() || result.isError()) {
            // Timeout or error skips the query report, sends status 0 and initialises with no
            // explicit plugin, so attaching uses whatever LightApp reports as ready.
            VADLog.w("AdInitHelper", "handlePluginLoadResult: 请求失败 " + result.type);
            PluginReporter.getInstance().reportPluginStatus(0, queryElapsed, result.type);
            initWithPlugin(application, config, testServer, agreePrivacy, callback, null);
            return;
        }

        // storeStatus is 1 whenever the store answered with a strategy or blacklist hit, even if
        // that handler returns early. It is queued before the handlers start init, so the flush
        // on success carries it.
        boolean storeStatus = result.isStrategyHit() || result.isBlacklistHit();
        PluginReporter.getInstance().reportPluginQuery(storeStatus ? 1 : 0, 1, queryElapsed, result);

        if (result.isStrategyHit()) {
            //当前策略命中，基于最新插件初始化
            long costTime = SystemClock.elapsedRealtime();
            // The logged time covers only what handleStrategyHit does on this thread; a file copy
            // it queues runs later and is reported by PluginLoadTask.
            handleStrategyHit(result, testServer, config, agreePrivacy, callback);
            VADLog.d("PluginProviderClient", "插件复制花费时间 : "+(int) (SystemClock.elapsedRealtime() - costTime)+"ms");
        } else if (result.isBlacklistHit()) {
            //命中黑名单，根据策略初始化
            handleBlacklist(application, config, testServer, agreePrivacy, callback,
                    result, pSv);
        } else {
            //其它未命中情况，使用本地插件初始化
            initWithPlugin(application, config, testServer, agreePrivacy, callback, null);
        }
    }


    /**
     * Reports the current initialized value, which on a first init is still false because success
     * has not arrived yet.
     */
    private void attachPluginApplication(Application application, Plugin plugin) {
        if (plugin != null) {
            PluginReporter.getInstance().reportPluginLoad(application,
                    "",
                    startTime,
                    1,
                    initialized
            );

            // The plugin's application object is looked up by version and handed to AdPluginSwitch
            // only when LightApp returns one.
            PluginApplication pluginApp = LightApp.getInstance().getApplication(plugin.pluginSv);
            if (pluginApp != null) {
                AdPluginSwitch.setPluginApplication(application, pluginApp);
            }
        }
    }

    /**
     * Loads the manager class from the plugin and calls it only through reflection: getInstance,
     * then useTestServer if a test server is given, then setAgreePrivacyStrategy, then init with
     * the wrapped callback, so both settings reach the manager before init.
     */
    private void initViaPluginManager(Application app, VAdConfig config, String testServer,
                                      boolean agreePrivacy, SafeVInitCallback callback) {
        try {
            Class<?> managerClass = LightApp.getInstance().loadPluginClass(app,
                    "com.vivo.mobilead.manager.GalbeTecManagerPlugin");
            String msg;
            if (managerClass != null) {
                Object manager = managerClass.getMethod("getInstance").invoke(null);
                if (manager != null) {
                    // A null or empty testServer skips this call.
                    if (!TextUtils.isEmpty(testServer)) {
                        ReflectUtils.invokeMethod(manager, "useTestServer",
                                new Class[]{String.class}, new Object[]{testServer});
                    }
                    ReflectUtils.invokeMethod(manager, "setAgreePrivacyStrategy",
                            new Class[]{boolean.class}, new Object[]{agreePrivacy});
                    ReflectUtils.invokeMethod(manager, "init",
                            new Class[]{Application.class, VAdConfig.class, VInitCallback.class},
                            new Object[]{app, config, callback});

                    // Runs once init has been handed to the plugin, not once it succeeds; the
                    // stored version is the psv that loadPluginFromStore reports on the next
                    // start.
                    Plugin plugin = LightApp.getInstance().getReadyPlugin();
                    if(plugin != null){
                        AdLibUtils.getInstance().setPreRunningPsv(app,String.valueOf(plugin.pluginSv));
                    }
                    return;
                } else {
                    VADLog.e("AdInitHelper", "Failed to get plugin instance");
                    msg = "Plugin instance is null";
                }
            } else {
                // initNativeFallback also turns the switch off, so both failure branches leave it
                // off.
                AdPluginSwitch.setPluginEnabled(false);
                msg = "loadPluginClass com.vivo.mobilead.manager.GalbeTecManagerPlugin error";
            }
            initNativeFallback(app, config, callback, -1, msg);
        } catch (Exception ex) {
            VADLog.print(ex);
            initNativeFallback(app, config, callback, -1, ex.getMessage());
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Once a success has set initialized, later calls only report success to the callback. A call
     * made while a first init is still pending is not short-circuited and restarts the whole
     * sequence with a new startTime.
     */
    public void init(Application app, VAdConfig config, String testServer,
                      boolean agreePrivacy, VInitCallback callback) {

        if (initialized) {
            if (null != callback) {
                try {
                    // An exception from the caller's callback is swallowed so the early return
                    // still happens.
                    callback.suceess();
                } catch (Throwable ex) {
                    // Ignore
                }
            }
            return;
        }
        this.application = app;
        // Reset on each full run, so all elapsed times count from the latest call.
        startTime = SystemClock.elapsedRealtime();

        initLightApp(app);

        SafeVInitCallback safeCallback = createInitCallback(app, config, callback);
        // 若application没有从商店加载，走原有逻辑
        if (AdLibUtils.getInstance().isPluginFromStore(application) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            VADLog.d("AdInitHelper", "isPluginFromStore=1，走商店插件加载流程");
            loadPluginFromStore(app, config, testServer, agreePrivacy, safeCallback);
        } else {
            initWithPlugin(app, config, testServer, agreePrivacy, safeCallback, null);
        }
    }

    /**
     * Does nothing until init has set application. All errors are logged and swallowed.
     */
    public void setAgreePrivacyStrategy(boolean agree) {
        if (application == null) {
            return;
        }
        try {
            // Follows the current switch, so after a fallback the setting goes to the built-in
            // SDK, not to the plugin.
            if (AdPluginSwitch.isPluginEnabled()) {
                Class<?> managerClass = LightApp.getInstance().loadPluginClass(application, "com.vivo.mobilead.manager.GalbeTecManagerPlugin");
                if (managerClass != null) {
                    Object mgr = managerClass.getMethod("getInstance").invoke(null);
                    if (mgr != null) {
                        ReflectUtils.invokeMethod(mgr, "setAgreePrivacyStrategy", new Class[]{boolean.class}, new Object[]{agree});
                    }
                }
            } else {
                VivoAdHelper.from().setAgreePrivacyStrategy(agree);
            }
        } catch (Throwable ex) {
            VADLog.print(ex);
        }
    }

    /**
     * Returns 0 until initAdCore has created the downloader.
     */
    public long getCoreDuration() {
        if (pluginDownloader != null) {
            return pluginDownloader.getNextRequestTime();
        } else {
            return 0;
        }
    }

    /**
     * Uses the built-in SDK while the switch is off. It also returns the built-in version whenever
     * the plugin class or instance is missing, or any step throws.
     */
    public String getSdkVersion() {
        try {
            if (!AdPluginSwitch.isPluginEnabled()) {
                return VivoAdHelper.from().getSDKVersion();
            }
            Class<?> managerClass = LightApp.getInstance().loadPluginClass(application, "com.vivo.mobilead.manager.GalbeTecManagerPlugin");
            if (managerClass != null) {
                Object mgr = managerClass.getMethod("getInstance").invoke(null);
                if (mgr != null) {
                    // getDeclaredMethod finds only a method declared on the manager class itself,
                    // not an inherited one.
                    return (String) managerClass.getDeclaredMethod("getSDKVersion").invoke(mgr);
                }
            }
        } catch (Throwable th) {
            VADLog.print(th);
        }
        return VivoAdHelper.from().getSDKVersion();
    }


    /**
     * 创建 PluginDownloader（仅创建一次），并设置到 AdPluginSwitch。
     */
    public void initAdCore() {
        // The outer check skips the lock once the downloader exists; the inner check stops two
        // threads from each creating one. It is built with application as it stands at that
        // moment, which is null before init.
        if (pluginDownloader == null) {
            synchronized (this) {
                if (pluginDownloader == null) {
                    pluginDownloader = new PluginDownloader(application);
                }
            }
        }
        // Runs on every call, so AdPluginSwitch receives the same instance again each time.
        AdPluginSwitch.setPluginDownloader(pluginDownloader);
    }


}
