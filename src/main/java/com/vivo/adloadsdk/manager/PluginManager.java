/*
 * Keeps the process-wide registry of downloaded plugins: a database-backed map from pluginSv to
 * Plugin, a single record that pairs the active plugin id with the previous one, loader infos, and
 * one PluginApplication per plugin id. Startup calls init first, which opens the database and
 * schedules pruning of old plugins on TaskExecutor. It then calls initPlugin, which reads the
 * record, resolves the plugin through loadPluginMap and builds its loader, class loader and
 * application. Finished downloads return through handleDownloadPlugin or verifyAndInstall into
 * onPluginUpdated and updatePluginRecord, which rewrite the record so the former active plugin
 * becomes the previous one. Loops that remove entries from the shared map hold lock.
 */
package com.vivo.adloadsdk.manager;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.activity.base.PluginComponentFactory;
import com.vivo.adloadsdk.activity.base.PluginContext;
import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.datareporter.PluginReporter;
import com.vivo.adloadsdk.datareporter.ReportHelper;
import com.vivo.adloadsdk.file.FileUtils;
import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.loader.PluginClassLoader;
import com.vivo.adloadsdk.loader.PluginLoaderInfo;
import com.vivo.adloadsdk.manager.base.PluginDownloader;
import com.vivo.adloadsdk.manager.base.PluginUpdateListener;
import com.vivo.adloadsdk.manager.base.PluginUpdater;
import com.vivo.adloadsdk.manager.check.PluginChecker;
import com.vivo.adloadsdk.manager.db.PluginDatabase;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.adloadsdk.manager.entity.PluginRecord;
import com.vivo.adloadsdk.security.SignatureVerifier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton reached through getInstance, because the constructor is private.
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    private Application application;
    /**
     * Cache for getCurrentPlugin, filled from getDefaultPlugin and reset to null by clearPlugins.
     */
    private Plugin currentPlugin;
    /**
     * Set by updateLoaderInfo and createCurrentLoader. It is also assignable to Plugin, so
     * requestUpdate and updatePluginRecord read its pluginSv as the id of the plugin now loaded.
     */
    private PluginLoaderInfo currentLoaderInfo;
    /**
     * Set to true only at the end of a successful initPlugin. init and requestPlugin both check
     * it.
     */
    private boolean initialized = false;
    /**
     * Held while clearExpiredPlugins and clearPlugins walk pluginMap and remove entries, so those
     * two sweeps cannot interleave.
     */
    private final Object lock = new Object();
    private PluginUpdater updater;

    /**
     * At most one application per plugin id, and createPluginApplication checks this map before it
     * builds a new one.
     */
    private ConcurrentHashMap<Integer,PluginApplication> pluginApplications;

    /**
     * Keyed by pluginSv, as put by updateLoaderInfo. createCurrentLoader sets currentLoaderInfo
     * without adding it here.
     */
    private Map<Integer, PluginLoaderInfo> loaderInfos;
    private PluginDatabase database;
    private boolean reportEnabled;
    /**
     * In-memory copy of database.queryPlugins keyed by pluginSv. loadPluginMap loads it lazily and
     * reloads it whenever it is empty.
     */
    private ConcurrentHashMap<Integer, Plugin> pluginMap;
    /**
     * First row of the record table. pluginId names the plugin to start and previousPluginId the
     * fallback returned by getDefaultPlugin.
     */
    private PluginRecord currentRecord;
    /**
     * Last record built by updatePluginRecord. It is kept only in memory for getLatestRecord.
     */
    private PluginRecord latestRecord;
    /**
     * Handed to the updater by requestUpdate. Null plugins are dropped, and any other plugin goes
     * to the outer onPluginUpdated.
     */
    private PluginUpdateListener updateListener = new PluginUpdateListener() {
        @Override
        public void onPluginUpdated(Plugin plugin, boolean force) {
            if (plugin != null) {
                AdLogger.info(TAG, "pluginonUpdate success Plugin "+plugin.getPluginName()+", version: "+plugin.pluginSv+", force = "+force);
                AdLogger.verbose(TAG , "pluginonUpdate success Plugin "+plugin+", force = "+force);
                PluginManager.this.onPluginUpdated(plugin, force);
            }
        }
    };

    private PluginManager() {
        pluginApplications = new ConcurrentHashMap<>();
        loaderInfos = new ConcurrentHashMap<>();
    }

    /**
     * Keeps only the push metadata and forces pluginSv to 0. A record saved from the copy
     * therefore points at id 0 rather than at the plugin that was pushed.
     */
    private Plugin copyPluginInfo(Plugin info) {
        Plugin newInfo = null;
        if (info != null) {
            newInfo = new Plugin();
            newInfo.pluginSv = 0;
            newInfo.pushId = info.pushId;
            newInfo.minHostVersion = info.minHostVersion;
            newInfo.pushType = info.pushType;
            newInfo.timestamp = info.timestamp;
            newInfo.nextRequestTime = info.nextRequestTime;
        }
        return newInfo;
    }

    /**
     * Deletes every stored plugin whose pluginSv is neither the record's pluginId nor its
     * previousPluginId. Nothing happens when two or fewer plugins are stored. Example: with record
     * (7, 5) and stored ids {3, 5, 7}, only 3 is removed, unless it is still downloading.
     */
    private void clearExpiredPlugins() {
        ConcurrentHashMap<Integer, Plugin> pluginMap = loadPluginMap();
        if (pluginMap == null || pluginMap.size() <= 2) return;
        if (this.pluginMap == null) {
            return;
        }
        // loadPlugin fills currentRecord from the database. If there are still no records, the
        // check inside the loop fails for every entry and nothing is deleted.
        if (currentRecord == null) {
            loadPlugin();
        }

        synchronized (lock) {
            Iterator<ConcurrentHashMap.Entry<Integer, Plugin>> iterator = this.pluginMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Plugin> entry = iterator.next();
                Plugin pluginInfo = entry.getValue();
                if (currentRecord != null
                        && pluginInfo != null
                        && pluginInfo.pluginSv != (currentRecord.pluginId)
                        && pluginInfo.pluginSv != currentRecord.previousPluginId) {
                    // 如果当前插件下载重试未结束，则不要删除。
                    if(pluginInfo.retryCount == 1
                            && !TextUtils.isEmpty(pluginInfo.apkFilePath) && pluginInfo.apkFilePath.endsWith(".tmp")) {
                        continue;
                    }
                    // removePlugin drops the database row and the files, and the iterator drops
                    // the cached entry, so both stores stay in step.
                    removePlugin(pluginInfo);
                    iterator.remove();
                }
            }
        }
    }

    private void initDatabase(Application application) {
        database = new PluginDatabase(application);
    }

    /**
     * Reports the pluginSv of the loaded plugin to the updater, or 0 when no loader has been built
     * yet.
     */
    private void requestUpdate(PluginDownloader downloader) {
        int pluginId = 0;
        Plugin loaderInfo = currentLoaderInfo;
        if (loaderInfo != null) {
            pluginId = loaderInfo.pluginSv;
        }
        updater.update(application, updateListener, pluginId, downloader);
    }

    /**
     * Accepts the APK only when it already sits at pluginDir/fileName for this plugin, compared as
     * path strings. It then installs the APK, extracts arm64 native libs when isSoExtracted, runs
     * the optional checker and, if update is true, records the plugin through onPluginUpdated. It
     * returns false on an install exception, a lib copy IOException, a checker rejection, a
     * missing file or a wrong location. pluginInfo must not be null.
     */
    public static boolean handleDownloadPlugin(File pluginApk, Plugin pluginInfo, Context context,
                                                boolean update, boolean isForce, PluginChecker pluginChecker) {
        AdLogger.debug(TAG, "handleDownloadPlugin  plugin= " + pluginInfo);
        if (pluginApk != null && pluginApk.exists()) {
            String dirFilePathNow = PluginFileHelper.getPluginDir(context, pluginInfo)
                    + File.separator + pluginApk.getName();
            if (TextUtils.equals(dirFilePathNow, pluginApk.getPath())) {
                // Report codes along this path are 0 before install, -1 on a lib copy failure and
                // 1 once install and lib copy have finished.
                PluginReporter.report(pluginInfo, 0, null);
                pluginInfo.setApkFilePath(dirFilePathNow);
                try {
                    PluginInstaller.install(context, pluginApk, pluginInfo);
                } catch (Exception e) {
                    return false;
                }
                try {
                    pluginInfo.setMd5(pluginInfo.md5);
                } catch (Exception e) {
                    AdLogger.debug(TAG, "get plugin apk error");
                }
                if (pluginInfo.isSoExtracted()) {
                    try {
                        FileUtils.copyLib(pluginApk,
                                "arm64",
                                PluginFileHelper.getLibDir(context, pluginInfo));
                        AdLogger.debug(TAG, "copyLib finish");
                    } catch (IOException e) {
                        AdLogger.debug(TAG, "copyLib faild", e);
                        PluginReporter.report(pluginInfo, -1, e);
                        return false;
                    }
                }
                AdLogger.verbose(TAG, "downloadPlugin pluginApk " + pluginApk + ", and copyLib ? "
                        + pluginInfo.isSoExtracted() + " finish , parseComponet finish,");
                AdLogger.info(TAG, "downloadPlugin pluginInfo: " + pluginInfo.pluginSv+", version"+ pluginInfo.pluginSv);

                PluginReporter.report(pluginInfo, 1, null);

                // 校验当前插件是否可用。
                if (pluginChecker != null && !pluginChecker.check(pluginInfo)) {
                    AdLogger.error(TAG, "pluginCheck  err");
                    return false;

                }
                // This runs only after the checker has passed, so a rejected plugin never reaches
                // the record.
                if (update) {
                    PluginManager.getInstance().onPluginUpdated(pluginInfo, isForce);
                }

                return true;
            } else {
                AdLogger.error(TAG, "download PluginApk filePath err");
            }
        }

        return false;
    }

    /**
     * Compares the plugin's getMinHostVersion with the host report type. The match passes when no
     * ReportHelper is set.
     */
    private boolean matchesReportType(Plugin plugin) {
        int reportType = plugin.getMinHostVersion();
        ReportHelper report = LightApp.getInstance().getReport();
        return report == null || report.getType() == reportType;
    }

    /**
     * The plugin directory is deleted in both branches. The APK at its stored path is also deleted
     * when a path is set, and the log shows whether the directory still exists.
     */
    private void deletePluginFiles(Plugin pluginInfo) {
        String apkFilePath = pluginInfo.getApkFilePath();
        if (TextUtils.isEmpty(apkFilePath)) {
            AdLogger.debug(TAG, "clearFile: apkFilePath is null, skip delete");
            File pluginDir = new File(PluginFileHelper.getPluginDir(application, pluginInfo));
            FileUtils.deleteDir(pluginDir);
            return;
        }

        File filePath = new File(apkFilePath);
        boolean isFileDeleted = filePath.delete();

        File pluginDir = new File(PluginFileHelper.getPluginDir(application, pluginInfo));
        FileUtils.deleteDir(pluginDir);

        AdLogger.verbose(TAG, "delete " + apkFilePath + "," + isFileDeleted +
                ", dir " + pluginDir.exists());
    }

    /**
     * The holder class is initialized on the first call, and the JVM runs that initialization
     * once, so a single instance exists across threads.
     */
    public static PluginManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Decides the fate of the startup plugin, checking in this order. A report-type mismatch wipes
     * all plugins and disables reporting. pushType 2 wipes everything, then saves a record built
     * from a pluginSv-0 copy. For pushType 4 or 5 the record's previous plugin is deleted first.
     * After that, a missing APK removes the record and the plugin, and an existing APK gets a
     * loader, a class loader and an application. A null plugin only disables reporting.
     */
    private void initLocalPlugin(Plugin plugin) {
        if (plugin != null) {
            // 上报类型过滤。
            if (!matchesReportType(plugin)) {
                setReportEnabled(false);
                clearPlugins();
                return;
            }

            if (plugin.pushType == 2) {
                Plugin closePlugin = copyPluginInfo(plugin);
                setReportEnabled(false);
                clearPlugins();
                updatePluginRecord(closePlugin);
                return;
            }

            // pushType 为 4 或 5 时删除记录中的上一个插件。
            if ((plugin.pushType == 4
                    || plugin.pushType == 5)
                    && currentRecord != null) {
                // deletePlugin removes the plugin only if the in-memory map holds that id.
                PluginManager.getInstance().deletePlugin(currentRecord.previousPluginId);
            }

            if (!new File(plugin.apkFilePath).exists()) {
                // 之前下载的文件被删除
                AdLogger.info(TAG, " 本地文件被删除 " + plugin.apkFilePath);
                // 删除数据库记录
                if (currentRecord != null && database != null) {
                    database.deleteRecord(currentRecord);
                }
                // 删除插件本身的文件。
                removePlugin(plugin);
            } else {
                AdLogger.info(TAG, " 本地文件存在 " + plugin.apkFilePath);
                // This must come first: it sets currentLoaderInfo, which the next two lines read.
                // It returns early when application is null.
                updateLoaderInfo(plugin);
                ClassLoader classLoader = createPluginContext(application, currentLoaderInfo).getClassLoader();
                getInstance().createPluginApplication(currentLoaderInfo, classLoader);
                setReportEnabled(true);
            }
            return;
        }

        setReportEnabled(false);
    }

    /**
     * Builds a PluginContext on the loader info and its class loader. The cast holds because
     * createPluginClassLoader returns the PluginClassLoader it creates or caches.
     */
    protected Context createPluginContext(Context base, PluginLoaderInfo loaderInfo) {
        PluginContext pluginContext = new PluginContext();
        pluginContext.init(loaderInfo, base, (PluginClassLoader) createPluginClassLoader(loaderInfo, base));
        return pluginContext;
    }

    /**
     * Parses the id as an int, so a non-numeric string throws NumberFormatException. It reads the
     * database directly, not the cached map.
     */
    public Plugin getPluginById(final String pluginId) {
        if (TextUtils.isEmpty(pluginId)) return null;
        return getPluginFromDb(Integer.parseInt(pluginId));
    }

    /**
     * Caches the loader on the loader info, so each PluginLoaderInfo gets one class loader,
     * parented to the context's class loader, plus any extra classPaths.
     */
    protected ClassLoader createPluginClassLoader(PluginLoaderInfo plugin, Context context) {
        PluginClassLoader pluginClassLoader = plugin.classLoader;
        if (pluginClassLoader == null) {
            pluginClassLoader = new PluginClassLoader(plugin.getDexPath(), plugin.optimizedDir, plugin.libraryDir, context.getClassLoader());
            AdLogger.info("PluginClassLoader", "PluginClassLoader create " + plugin.pluginId);
            String[] classPaths = plugin.classPaths;
            if (classPaths != null) {
                pluginClassLoader.addClassPaths(Arrays.asList(classPaths));
            }
            plugin.classLoader = pluginClassLoader;
        }
        return pluginClassLoader;
    }

    /**
     * Only ids present in the in-memory map are removed. An unknown id, or a map not yet loaded,
     * does nothing.
     */
    public void deletePlugin(int pluginId) {
        if (pluginMap != null) {
            Plugin plugin = pluginMap.remove(pluginId);
            if (plugin != null) {
                removePlugin(plugin);
            }
        }
    }

    /**
     * Returns early when initialized is set or application is null. Otherwise it creates the
     * updater and the database, then prunes old plugins off the calling thread. This must run
     * before the methods that use database or updater directly, because both are null until then.
     */
    public void init(Application application, PluginDownloader downloader) {
        if (initialized || application == null) {
            AdLogger.debug(TAG, "already init");
            return;
        }
        try {
            AdLogger.info(TAG, "init start ");
            updater = new PluginUpdater(downloader);
            this.application = application;
            initDatabase(this.application);
            // 清除不需要的本地文件
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        clearExpiredPlugins();
                    } catch (Throwable e) {
                        AdLogger.error(TAG, "checkPluginLog error ", e);
                    }
                }
            });
        } catch (Exception e) {
            setReportEnabled(false);
            AdLogger.error(TAG, "init error ", e);
        }
    }

    /**
     * 手动下载
     */
    public void downloadPlugin(Context context, String pluginParams) {
        // Depends on init, because updater is created there.
        updater.download(context, null, null, pluginParams);
    }

    /**
     * An existing application for the id only gets the class loader if it has none. A new one has
     * onCreate run on the main thread, directly or posted. It is added to the map right away, so a
     * caller can get it back before a posted onCreate has run.
     */
    public void createPluginApplication(PluginLoaderInfo loadInfo, ClassLoader classLoader) {
        String message = "";
        if (hasPluginApplication(loadInfo.getPluginId())) {
            PluginApplication pluginApplication = pluginApplications.get(loadInfo.getPluginId());
            if (pluginApplication != null && pluginApplication.getClassLoader() == null) {
                pluginApplication.setClassLoader(classLoader);
            }
            message = "createPluginApplicaiton exist";
        } else {
            final PluginApplication app;
            app = new PluginApplication(application, loadInfo, classLoader);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                app.onCreate();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        app.onCreate();
                    }
                });
            }
            pluginApplications.put(loadInfo.getPluginId(), app);
            message = "createPluginApplicaiton and onCreate()";
        }
        AdLogger.info(TAG, message);
    }

    /**
     * force is only logged. The record change is done by updatePluginRecord.
     */
    public void onPluginUpdated(Plugin plugin, boolean force) {
        if (plugin == null) {
            return;
        }
        AdLogger.info(TAG, "onPluginUpdateFinish success Plugin: "+plugin.pluginSv+", version"+ plugin.pluginSv);
        AdLogger.verbose(TAG, "onPluginUpdateFinish success Plugin "+plugin+", force = "+force);
        updatePluginRecord(plugin);
    }

    public void setReportEnabled(boolean reportOpen) {
        this.reportEnabled = reportOpen;
    }

    public PluginLoaderInfo getPluginLoaderInfo(int pluginId) {
        return loaderInfos.get(pluginId);
    }

    /**
     * Clears the cached current plugin and all records, then removes every plugin's row and files.
     * The map is loaded first, so plugins stored only in the database are removed as well.
     */
    public void clearPlugins() {
        currentPlugin = null;
        if (database != null) {
            database.clearRecords();
        }
        if (pluginMap == null) {
            pluginMap = loadPluginMap();
        }
        if (pluginMap != null && !pluginMap.isEmpty()) {
            synchronized (lock) {
                Iterator<ConcurrentHashMap.Entry<Integer, Plugin>> iterator = pluginMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Plugin> entry = iterator.next();
                    Plugin pluginInfo = entry.getValue();
                    removePlugin(pluginInfo);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 主动请求更新。
     */
    public void requestPlugin(PluginDownloader downloader) {
        if (!initialized) {
            AdLogger.error(TAG, "is init firest ? ");
            return;
        }
        requestUpdate(downloader);
    }

    /**
     * Replaces the stored record with (id, 0) in the database only. currentRecord and latestRecord
     * stay as they were. A null, empty or "-1" id returns, and a non-numeric id is caught and
     * logged.
     */
    public void setPluginReadyById(String pluginId) {
        try {
            int curPluginId = -1;
            if (!TextUtils.isEmpty(pluginId)) {
                curPluginId = Integer.parseInt(pluginId);
            }
            if (curPluginId == -1) {
                return;
            }
            PluginRecord record = new PluginRecord();
            record.pluginId = (curPluginId);
            record.previousPluginId = 0;
            if (database != null) {
                database.clearRecords();
                database.insertRecord(record);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "setPluginReadyRelatedById error ", e);
        }
    }

    /**
     * Queries every plugin on each call and does not touch the cached map. Query failures are
     * rethrown as RuntimeException. The result is null when there is no database, no plugins or no
     * match.
     */
    public Plugin getPluginFromDb(int pluginId) {
        if (database == null) {
            return null;
        }

        ConcurrentHashMap<Integer, Plugin> pluginMap = null;
        try {
            pluginMap = database.queryPlugins();
            if (pluginMap != null && !pluginMap.isEmpty()) {
                return pluginMap.get(pluginId);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Returns a snapshot list, so later changes to loaderInfos do not affect it.
     */
    public List<PluginLoaderInfo> getAllPluginLoaderInfos() {
        return new ArrayList<PluginLoaderInfo>(loaderInfos.values());
    }


    public PluginApplication getPluginApplication(int pluginId) {
        return pluginApplications.get(pluginId);
    }

    /**
     * A null result is not cached, so each call tries getDefaultPlugin again until it finds one.
     */
    public Plugin getCurrentPlugin() {
        if (currentPlugin == null) {
            currentPlugin = getDefaultPlugin();
        }
        return currentPlugin;
    }

    /**
     * Leaves pluginMap alone, so callers that iterate the map remove the entry themselves.
     */
    public void removePlugin(Plugin pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        if (database != null) {
            database.deletePlugin(pluginInfo);
        }
        deletePluginFiles(pluginInfo);
    }

    /**
     * 校验与安装
     */
    public void verifyAndInstall(Plugin pluginInfo) {
        if (pluginInfo == null) {
            return;
        }
        int errorType = 0;
        boolean result = false;

        File file = new File(pluginInfo.getApkFilePath());

        // Gives the downloaded file, such as the .tmp written by ServerPluginDownloader, the name
        // apkFileName.apk in the same directory. apkFilePath changes only when the rename
        // succeeds.
        File newFile = new File(file.getParent(), pluginInfo.getApkFileName() + ".apk");

        if (file.renameTo(newFile)) {
            pluginInfo.apkFilePath = (newFile.getAbsolutePath());
        }

        // With the safety check off, the file is accepted as it is. With it on, the computed
        // signature must match pluginInfo.md5, and an exception leaves result false.
        result = !LightApp.getInstance().hasOpenSafetyCheck();
        if (LightApp.getInstance().hasOpenSafetyCheck()) {
            try {
                String localSign = SignatureVerifier.computeSignature(newFile);
                result = SignatureVerifier.verify(localSign, pluginInfo.md5);
            } catch (Exception e) {
                AdLogger.error(TAG, "verifySignature error ", e);
            }
            if (!result) {
                AdLogger.verbose(TAG, " 验签失败 md5 = " + pluginInfo.md5 + " " + pluginInfo.apkFilePath);
                errorType = 1;
            }
        }

        if (result) {
            // Any retryCount other than 0 or 1 makes ServerPluginDownloader return the existing
            // file instead of downloading again. clearExpiredPlugins protects only plugins with
            // retryCount 1.
            pluginInfo.retryCount = 2;
            // update is true, so on success the plugin becomes the record's pluginId through
            // onPluginUpdated.
            result = handleDownloadPlugin(newFile, pluginInfo, application, true, false, null);
            newFile.setReadOnly();

            if (!result) {
                errorType = 2;
                removePlugin(pluginInfo);
            }
        } else {
            removePlugin(pluginInfo);
        }

        // errorType is 0 on success, 1 for a signature mismatch and 2 for an install failure.
        PluginReporter.report(pluginInfo, result, errorType);
    }

    public boolean hasPluginApplication(int pluginId) {
        return pluginApplications.containsKey(pluginId);
    }

    /**
     * 返回当前记录中上一个插件的信息。
     */
    public Plugin getDefaultPlugin() {
        if (currentRecord == null) {
            List<PluginRecord> pluginRecords = database.queryRecords();
            if (pluginRecords != null && !pluginRecords.isEmpty()) {
                currentRecord = pluginRecords.get(0);
            }
        }

        Plugin defaultPlugin = null;
        if (currentRecord != null && currentRecord.previousPluginId >= 0) {
            ConcurrentHashMap<Integer, Plugin> pluginMap = loadPluginMap();
            if (pluginMap != null) {
                defaultPlugin = pluginMap.get(currentRecord.previousPluginId);
            }
        }
        return defaultPlugin;
    }

    public void removePluginLoaderInfo(int pluginId) {
        if (loaderInfos != null) loaderInfos.remove(pluginId);
    }

    /**
     * 下载完成回调
     */
    public boolean onPluginDownloaded(Plugin initPluginInfo) {
        AdLogger.debug(TAG, "handleDownloadPlugin plugin=" + initPluginInfo);
        onPluginUpdated(initPluginInfo, true);
        return true;
    }

    /**
     * Also sets currentRecord as a side effect of loadPlugin.
     */
    public Plugin getStartupPlugin() {
        return loadPlugin();
    }

    /**
     * Uses the given plugin or, when it is null, the one named by the stored record. Timing is
     * reported only if initLocalPlugin left reporting on. initialized stays false if anything
     * throws.
     */
    public void initPlugin(Plugin startupPlugin) {
        try {
            long start = System.currentTimeMillis();
            Plugin plugin = startupPlugin == null ? loadPlugin() : startupPlugin;
            initLocalPlugin(plugin);
            if (reportEnabled) {
                PluginReporter.report(plugin, 1, System.currentTimeMillis() - start, null);
            }
            this.initialized = true;
            AdLogger.info(TAG, "init end cost " + (System.currentTimeMillis() - start));
        } catch (Exception e) {
            AdLogger.error(TAG, "initPlugin error ", e);
        }
    }

    public PluginLoaderInfo getCurrentLoaderInfo() {
        return currentLoaderInfo;
    }

    public PluginRecord getLatestRecord() {
        return latestRecord;
    }

    /**
     * Only positive pluginSv values are checked. The arm64 libs are copied again from the APK when
     * the lib directory is missing or empty, since listFiles returns null for a missing directory.
     * A copy failure is logged, and the record is still updated.
     */
    public void prepareLib(Plugin pluginInfo) {
        if (pluginInfo == null) return;
        try {
            if (pluginInfo.pluginSv > 0) {
                String dir = PluginFileHelper.getLibDir(application, pluginInfo);
                File file = new File(dir);
                File[] libs = file.listFiles();
                if (!file.exists() || libs == null || libs.length == 0) {
                    try {
                        if (!TextUtils.isEmpty(pluginInfo.apkFilePath)) {
                            FileUtils.copyLib(new File(pluginInfo.apkFilePath), "arm64",
                                    PluginFileHelper.getLibDir(application, pluginInfo));
                            AdLogger.debug(TAG, "copyLib finish");
                        }
                    } catch (IOException e) {
                        AdLogger.debug(TAG, "copyLib faild", e);
                    }
                }
            }
            updatePluginRecord(pluginInfo);
        } catch (Exception e) {
            AdLogger.error(TAG, "", e);
        }
    }

    /**
     * Acts only for pushType 3 and above. Otherwise the existing currentLoaderInfo is returned
     * unchanged. Unlike updateLoaderInfo, it does not add the loader to loaderInfos.
     */
    public PluginLoaderInfo createCurrentLoader(Plugin pluginInfo) {
        if (pluginInfo != null && pluginInfo.pushType > 2) {
            pluginInfo.setNeedPreLoad(false);
            currentLoaderInfo = new PluginLoaderInfo(application, pluginInfo);
            if (pluginMap != null) {
                pluginMap.put(pluginInfo.pluginSv, pluginInfo);
            }
        }
        return currentLoaderInfo;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 保存关联关系和历史插件信息
     */
    public void updatePluginRecord(Plugin pluginInfo) {
        if (pluginInfo == null) {
            return;
        }

        try {
            if (pluginMap != null) {
                pluginMap.put(pluginInfo.pluginSv, pluginInfo);
            }
            database.savePlugin(pluginInfo);
            PluginRecord pluginRecord = new PluginRecord();
            pluginRecord.pluginId = (pluginInfo.pluginSv);

            Plugin plugin = null;
            if (currentLoaderInfo != null) {
                plugin = currentLoaderInfo;
                pluginRecord.previousPluginId = (plugin.pluginSv);
            } else {
                plugin = loadPlugin();
                if (plugin != null) {
                    pluginRecord.previousPluginId = (plugin.pluginSv);
                }
            }
            latestRecord = pluginRecord;
            database.clearRecords();
            database.insertRecord(pluginRecord);

            if (pluginInfo.priority == 1) {
                createCurrentLoader(pluginInfo);
            }
        } catch (Exception e) {
            AdLogger.error(TAG, "", e);
        }
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * Reloads whenever the map is empty, so an empty database is queried on every call. A failed
     * query is logged and the previous value, possibly null, is returned.
     */
    public ConcurrentHashMap<Integer, Plugin> loadPluginMap() {
        if (pluginMap == null || pluginMap.isEmpty()) {
            try {
                pluginMap = database.queryPlugins();
            } catch (Exception e) {
                AdLogger.info(TAG, "", e);
            }
        }
        return pluginMap;
    }

    /**
     * Replaces any loader info kept for this pluginSv, and with it the cached class loader. On
     * Android P and later, the first class path is registered with PluginComponentFactory under
     * the plugin id.
     */
    public void updateLoaderInfo(Plugin pluginInfo) {
        if (application == null) {
            AdLogger.info(TAG, "updatePlugin mApplication null");
            return;
        }

        AdLogger.info(TAG, "mPluginInfoHashMap = " + loaderInfos.size());

        currentLoaderInfo = new PluginLoaderInfo(application, pluginInfo);
        loaderInfos.put(pluginInfo.pluginSv, currentLoaderInfo);

        AdLogger.info(TAG,
                "update new Plugin " + pluginInfo.getPluginName() + ", version: " + pluginInfo.pluginSv);
        String[] basePaths = currentLoaderInfo.classPaths;
        if (basePaths != null && basePaths.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PluginComponentFactory.addBasePath(basePaths[0], currentLoaderInfo.pluginId);
        }
    }

    /**
     * Uses only the first record row and stores it in currentRecord. It returns the plugin named
     * by the record's pluginId, or null when there is no record or no match. database must be
     * non-null.
     */
    public Plugin loadPlugin() {
        List<PluginRecord> records = database.queryRecords();
        Plugin targetPlugin = null;
        if (records != null && !records.isEmpty()) {
            currentRecord = records.get(0);
            ConcurrentHashMap<Integer, Plugin> pluginMap = loadPluginMap();
            if (pluginMap != null) {
                targetPlugin = pluginMap.get(currentRecord.pluginId);
            }
        }
        AdLogger.info(TAG, "loadPlugin " + (targetPlugin == null ? "empty" : String.valueOf(targetPlugin.pluginSv)));
        return targetPlugin;
    }

    /**
     * Writes to the database only. The cached map is not updated, and failures are logged.
     */
    public void savePluginInfo(Plugin pluginInfo) {
        try {
            database.savePlugin(pluginInfo);
        } catch (Exception e) {
            AdLogger.error(TAG, "updatePlugin error " + e);
        }
    }

    private static class SingletonHolder {
        private static final PluginManager INSTANCE = new PluginManager();
    }
}
