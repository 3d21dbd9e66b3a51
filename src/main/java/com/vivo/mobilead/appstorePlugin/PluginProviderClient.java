/*
 * Queries a content provider for a plugin strategy and copies that plugin's files out of it into
 * local storage. queryPlugin checks that the provider is registered, sends its arguments to the
 * /query URI and maps the first cursor row's "result" column into a QueryResult. For a strategy
 * hit, that result carries a PluginInfoBundle, which parseToPlugin then copies into a Plugin
 * entity. getPluginFileStream queries /files/<pluginSv>, takes file descriptors from the cursor
 * extras keyed by each row's fileIndex value, and writes each file under the plugin root directory
 * for that version. Both calls build their URIs from getAuthority, and the apkFilePath set by
 * parseToPlugin points into the same per-version directory that getPluginFileStream fills.
 */
package com.vivo.mobilead.appstorePlugin;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.vivo.adloadsdk.loader.PluginActivityInfo;
import com.vivo.adloadsdk.loader.PluginReceiverInfo;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.AdLibUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件查询客户端
 * 
 * 使用方式：
 * <pre>
 * // 查询插件策略
 * PluginProviderClient.QueryResult result = PluginProviderClient.queryPlugin(
 *     context, mediaId, appPackage, preRunningPluginSv, sv, clientPluginApiVersion);
 * 
 * // 获取插件文件流
 * FileStreamResult fileResult = PluginProviderClient.getPluginFileStream(context, pluginSv);
 * </pre>
 */
public class PluginProviderClient {
    public static final String TAG = "PluginProviderClient";
    /**
     * Returned by getAuthority on every call, so both the /query and the /files URIs are built
     * from this value.
     */
    public static final String DEFAULT_AUTHORITY = "com.vivo.mobilead.adappstoreplugin.fileprovider";

    /**
     * 查询结果类型枚举
     */
    public static class QueryResult {
        /**
         * Values for type: queryPlugin sets 1, 2, 3, 4 or 6, and nothing in this class ever sets
         * TYPE_TIMEOUT.
         */
        public static final int TYPE_BLACKLIST_HIT = 1;  // 命中黑名单
        public static final int TYPE_STRATEGY_HIT = 2;   // 命中策略
        public static final int TYPE_NO_MATCH = 3;       // 未命中规则
        public static final int TYPE_ERROR = 4;          // 请求异常
        public static final int TYPE_TIMEOUT = 5;        // 超时
        public static final int TYPE_NO_PROVIDER = 6;    // Provider未注册

        public int type;                    // 结果类型
        public String message;              // 描述信息
        /**
         * Set only for a blacklist hit: queryPlugin stores -1 when the cursor has no type column,
         * and for every other result type it stays at the int default 0.
         */
        public int blacklistType;           // 黑名单类型
        // 命中黑名单时的信息
        public long timestamp;              // 时间戳
        /**
         * Holds an empty string, not null, when a blacklist row has no pushId column.
         */
        public String blackPushId;          // 黑名单pushId
                
        // 命中策略时的插件信息
        public PluginInfoBundle pluginInfo; // 完整的插件信息
        

        /**
         * Copies the version and download fields. parseToPlugin calls it before it sets the name,
         * pushId and component lists.
         */
        private void fillPluginByPushType(Plugin plugin, PluginInfoBundle bundle) {
            plugin.pushType = bundle.pushType;
            plugin.pluginSv = bundle.pluginSv;
            plugin.url = bundle.url;
            plugin.md5 = bundle.md5;
            plugin.pluginApiVersion = bundle.pluginApiVersion;
        }

        public boolean isBlacklistHit() {
            return type == TYPE_BLACKLIST_HIT;
        }
        
        public boolean isStrategyHit() {
            return type == TYPE_STRATEGY_HIT;
        }
        
        public boolean isNoMatch() {
            return type == TYPE_NO_MATCH;
        }
        
        public boolean isError() {
            return type == TYPE_ERROR;
        }
        
        /**
         * TYPE_NO_PROVIDER has no predicate of its own, so callers must compare type directly to
         * detect it.
         */
        public boolean isTimeout() {
            return type == TYPE_TIMEOUT;
        }

        /**
         * pluginInfo is assigned only on a strategy hit. For every other result type this returns
         * without touching plugin.
         */
        public void parseToPlugin(Application context, Plugin plugin) {
            if (pluginInfo == null || plugin == null) {
                return;
            }
            plugin.timestamp = timestamp;
            fillPluginByPushType(plugin, pluginInfo);
            plugin.pluginName = pluginInfo.pluginSvN;
            plugin.pushId = pluginInfo.pushId;
            plugin.activityInfos = pluginInfo.activityInfos;
            plugin.receiverInfos = pluginInfo.receiverInfos;
            // The path is the plugin root dir, then the numeric pluginSv, then getApkFileName().
            // For example, pluginSv 12 with a url ending in /a.apk gives <root>/12/a.apk, which is
            // the directory getPluginFileStream writes non-.so files into.
            plugin.apkFilePath = AdLibUtils.getPluginRootDir(context) + File.separator + pluginInfo.pluginSv + File.separator +  pluginInfo.getApkFileName();
            // These two values are fixed for every strategy hit and do not come from the provider
            // row.
            plugin.retryCount = 2;
            plugin.minHostVersion = 6311;
        }
        
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("QueryResult{");
            sb.append("type=").append(type);
            sb.append("blacklistType=").append(blacklistType);
            // Which fields are printed depends on type: pluginInfo only for strategy hits,
            // timestamp for both hit types, and message labelled as error for TYPE_ERROR.
            if (type == TYPE_BLACKLIST_HIT) {
                sb.append(", message='").append(message).append("'");
                sb.append(", timestamp=").append(timestamp);
            } else if (type == TYPE_STRATEGY_HIT) {
                sb.append(", message='").append(message).append("'");
                sb.append(", timestamp=").append(timestamp);
                sb.append(", pluginInfo=").append(pluginInfo);
            } else if (type == TYPE_ERROR) {
                sb.append(", error='").append(message).append("'");
            } else {
                sb.append(", message='").append(message).append("'");
            }
            sb.append("}");
            return sb.toString();
        }
    }

    /**
     * 插件完整信息包
     */
    public static class PluginInfoBundle {
        public int pluginSv;            // 插件版本号
        public String pluginSvN;        // 插件版本名称
        public int pluginApiVersion;    // 插件API版本
        /**
         * parseNetTypeList fills this from a comma-separated column. It is an empty list when the
         * column value is empty and stays null when the column is absent.
         */
        public List<Integer> applyNetType;  // 适用网络类型列表
        public int pushType;
        public String pushId;
        public int status;
        public long requestTime;        // 请求时间

        // 插件APK信息
        public String apkFilePath;      // APK文件路径
        /**
         * getApkFileName prefers the last path segment of this URL when it ends in .apk.
         */
        public String url;              // 下载URL
        public String md5;              // 文件MD5

        // 组件信息
        public List<PluginActivityInfo> activityInfos;  // Activity列表
        public List<PluginReceiverInfo> receiverInfos;  // Receiver列表

        public String getApkFileName() {
            if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                int index = url.lastIndexOf("/");
                // index > 0 rejects a slash at position 0 and index < length-1 rejects a trailing
                // slash, so this branch never returns an empty name. A url with no slash falls
                // through to apkFilePath.
                if (index > 0 && index < url.length() - 1) {
                    return url.substring(index + 1);
                }
            }
            if (!TextUtils.isEmpty(apkFilePath)) {
                int index = apkFilePath.lastIndexOf("/");
                if (index > 0 && index < apkFilePath.length() - 1) {
                    return apkFilePath.substring(index + 1);
                }
                // An apkFilePath with no usable slash is returned whole. For example, "a.apk"
                // gives "a.apk" and "/a.apk" gives "/a.apk", because its only slash is at index 0.
                return apkFilePath;
            }
            return "plugin_" + pluginSv + ".apk";
        }

        @Override
        public String toString() {
            return "PluginInfoBundle{" +
                    "pluginSv=" + pluginSv +
                    ", pluginSvN='" + pluginSvN + '\'' +
                    ", pluginApiVersion=" + pluginApiVersion +
                    ", applyNetType=" + applyNetType +
                    ", pushType=" + pushType +
                    ", pushId='" + pushId + '\'' +
                    ", status=" + status +
                    ", requestTime=" + requestTime +
                    ", apkFilePath='" + apkFilePath + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    /**
     * 获取Provider Authority
     */
    public static String getAuthority(Context context) {
        // 直接使用默认authority
        if (context == null) {
            // The context plays no part in choosing the authority. A null context only logs a
            // warning, and the default is still returned.
            VADLog.w(TAG, "Context is null, using default authority");
        }
        return DEFAULT_AUTHORITY;
    }

    /**
     * 查询插件策略
     * 
     * @param context 应用上下文
     * @param mediaId 媒体ID
     * @param appPackage 包名
     * @param preRunningPluginSv 上次运行的插件版本
     * @param sv 宿主版本
     * @param clientPluginApiVersion 插件API版本
     * @return 查询结果对象
     */
    public static QueryResult queryPlugin(Context context,
                                          String mediaId, String appPackage, 
                                          String preRunningPluginSv, int sv, int clientPluginApiVersion) {
        // 使用自己的authority
        String authority = getAuthority(context);
        
        // 检查Provider是否已注册
        if (!PluginProviderInitializer.isProviderRegistered(context, authority)) {
            // Returns TYPE_NO_PROVIDER before the ContentResolver is touched, so a failed
            // registration check is reported apart from an exception during the query.
            VADLog.e(TAG, "PluginProvider not registered with authority: " + authority);
            VADLog.e(TAG, "Please check AndroidManifest.xml");
            
            QueryResult result = new QueryResult();
            result.type = QueryResult.TYPE_NO_PROVIDER;
            result.message = "Provider未注册，请在AndroidManifest.xml中添加Provider配置，authority: " + authority;
            return result;
        }
        
        Uri queryUri = Uri.parse("content://" + authority + "/query");
        
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // Projection, selection and sort order are all null, and the five values in
            // selectionArgs carry no names. Only their position identifies each one, so reordering
            // this array changes what the provider receives.
            cursor = resolver.query(
                queryUri,
                null,
                null,
                new String[]{mediaId, appPackage, String.valueOf(sv), preRunningPluginSv, String.valueOf(clientPluginApiVersion)},  // 按Provider期望的顺序
                null
            );
            
            // Only the first row is read. A null cursor, an empty cursor, a missing result column
            // or an unknown result string all fall through to TYPE_NO_MATCH.
            if (cursor != null && cursor.moveToFirst()) {
                int resultIndex = cursor.getColumnIndex("result");
                if (resultIndex >= 0) {
                    String resultType = cursor.getString(resultIndex);
                    
                    // 命中黑名单
                    if ("blacklist_hit".equals(resultType)) {
                        // These defaults remain when a column is missing: timestamp 0, pushId
                        // empty and blacklistType -1.
                        long timestampMs = 0L;
                        String blackPushId = "";
                        int blacklistType = -1;

                        int timestampIndex = cursor.getColumnIndex("timestamp");
                        int pushIdIndex = cursor.getColumnIndex("pushId");
                        int typeIndex = cursor.getColumnIndex("type");

                        if (timestampIndex >= 0) {
                            timestampMs = cursor.getLong(timestampIndex);
                        }
                        if (pushIdIndex >= 0) {
                            blackPushId = cursor.getString(pushIdIndex);
                        }
                        if (typeIndex >= 0) {
                            blacklistType = cursor.getInt(typeIndex);
                        }
                        
                        QueryResult result = new QueryResult();
                        result.type = QueryResult.TYPE_BLACKLIST_HIT;
                        result.blacklistType = blacklistType;
                        result.timestamp = timestampMs;
                        result.blackPushId = blackPushId;
                        result.message = "命中黑名单";
                        
                        return result;
                    }
                    
                    // 命中策略
                    if ("strategy_hit".equals(resultType)) {
                        QueryResult result = new QueryResult();
                        result.type = QueryResult.TYPE_STRATEGY_HIT;
                        
                        // 解析时间戳
                        int timestampIndex = cursor.getColumnIndex("timestamp");
                        if (timestampIndex >= 0) {
                            result.timestamp = cursor.getLong(timestampIndex);
                        }
                        
                        // 解析插件信息
                        PluginInfoBundle pluginInfo = new PluginInfoBundle();
                        
                        // 基础信息
                        int pluginSvIndex = cursor.getColumnIndex("pluginSv");
                        int pluginSvNIndex = cursor.getColumnIndex("pluginSvN");
                        int pluginApiVersionIndex = cursor.getColumnIndex("pluginApiVersion");
                        int applyNetTypeIndex = cursor.getColumnIndex("applyNetType");
                        int pushTypeIndex = cursor.getColumnIndex("pushType");
                        int pushIdIndex = cursor.getColumnIndex("pushId");
                        int statusIndex = cursor.getColumnIndex("status");
                        int requestTimeIndex = cursor.getColumnIndex("requestTime");
                        
                        // 文件信息
                        int apkFilePathIndex = cursor.getColumnIndex("apkFilePath");
                        int urlIndex = cursor.getColumnIndex("url");
                        int md5Index = cursor.getColumnIndex("md5");
                        
                        
                        // Each column is optional. A missing one leaves its field at the Java
                        // default, 0 for numbers and null for strings. So a row without url and
                        // apkFilePath later makes getApkFileName return plugin_<pluginSv>.apk.
                        if (pluginSvIndex >= 0) pluginInfo.pluginSv = cursor.getInt(pluginSvIndex);
                        if (pluginSvNIndex >= 0) pluginInfo.pluginSvN = cursor.getString(pluginSvNIndex);
                        if (pluginApiVersionIndex >= 0) pluginInfo.pluginApiVersion = cursor.getInt(pluginApiVersionIndex);
                        if (applyNetTypeIndex >= 0) {
                            String netTypeStr = cursor.getString(applyNetTypeIndex);
                            pluginInfo.applyNetType = parseNetTypeList(netTypeStr);
                        }
                        if (pushTypeIndex >= 0) pluginInfo.pushType = cursor.getInt(pushTypeIndex);
                        if (pushIdIndex >= 0) pluginInfo.pushId = cursor.getString(pushIdIndex);
                        if (statusIndex >= 0) pluginInfo.status = cursor.getInt(statusIndex);
                        if (requestTimeIndex >= 0) pluginInfo.requestTime = cursor.getLong(requestTimeIndex);
                        
                        if (apkFilePathIndex >= 0) pluginInfo.apkFilePath = cursor.getString(apkFilePathIndex);
                        if (urlIndex >= 0) pluginInfo.url = cursor.getString(urlIndex);
                        if (md5Index >= 0) pluginInfo.md5 = cursor.getString(md5Index);
                        
                        
                        result.pluginInfo = pluginInfo;
                        result.message = "命中策略";
                        
                        
                        return result;
                    }
                }
            }
            
            // 其他情况默认为未命中规则
            QueryResult result = new QueryResult();
            result.type = QueryResult.TYPE_NO_MATCH;
            result.message = "未命中任何规则";
            return result;
            
        } catch (Exception e) {
            // Any exception from the resolver or the cursor becomes TYPE_ERROR. The exception is
            // not logged, and message carries only fixed text.
            QueryResult result = new QueryResult();
            result.type = QueryResult.TYPE_ERROR;
            result.message = "请求异常";
            return result;
            
        } finally {
            // Runs on every return path, including the returns from inside the try, so the cursor
            // is closed whichever result type is produced.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    VADLog.e(TAG, "Failed to close cursor", e);
                }
            }
        }
    }

    /**
     * 获取插件文件流（Cursor Extras返回方式）
     * 
     * @param context 应用上下文
     * @param pluginSv 插件版本
     * @return 文件流结果（包含状态信息）
     */
    public static FileStreamResult getPluginFileStream(Context context, int pluginSv) {
        // Unlike queryPlugin, this checks for a null context itself and does not check provider
        // registration before querying.
        if (context == null) {
            return new FileStreamResult(false, "Context is null");
        }
        String authority = getAuthority(context);
        ContentResolver resolver = context.getContentResolver();
        Uri queryUri = Uri.parse("content://" + authority + "/files/" + pluginSv);

        Cursor cursor = null;
        InputStream inputStream = null;
        try {
            cursor = resolver.query(queryUri, null, null, null, null);
            if (cursor == null) {
                VADLog.e("Client", "Cursor is null");
                return new FileStreamResult(false, "Cursor is null");
            }

            // 从 cursor 的 extras 中获取 ParcelFileDescriptor
            String msg = "";
            boolean success = false;
            // Extras are read once for the whole cursor. Each row's fileIndex value is the key of
            // that row's ParcelFileDescriptor in this Bundle.
            Bundle extras = cursor.getExtras();
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing fileName, filePath or fileIndex column
                // throw, and the outer catch turns that into a failed result. In queryPlugin, by
                // contrast, missing columns are simply skipped.
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                String fileKey = cursor.getString(cursor.getColumnIndexOrThrow("fileIndex"));

                // 每处理过一行即视为有数据返回
                if (extras == null) {
                    // success still becomes true here and msg is left unchanged. So if every row
                    // lacks a descriptor, the call reports success with an empty message.
                    VADLog.e("Client", "Extras is null, skip: " + fileName);
                    success = true;
                    continue;
                }
                ParcelFileDescriptor pfd = extras.getParcelable(fileKey);
                if (pfd == null) {
                    VADLog.e("Client", "PFD is null for: " + fileName);
                    success = true;
                    continue;
                }
                // Files land in <root>/<pluginSv>/, and names ending in .so go to its lib/arm64
                // subdirectory. For example, libx.so with pluginSv 12 is written to
                // <root>/12/lib/arm64/libx.so.
                File pluginDir = new File(AdLibUtils.getPluginRootDir(context), String.valueOf(pluginSv));
                if (fileName.endsWith(".so")) {
                    pluginDir = new File(pluginDir, "lib" + File.separator + "arm64");
                }
                if (!pluginDir.exists()) {
                    pluginDir.mkdirs();
                }
                
                File destFile = new File(pluginDir, fileName);
                // Canonical paths are compared, so a fileName containing .. or separators that
                // resolves outside pluginDir is skipped. Such a row closes its descriptor and does
                // not set success.
                if (!isInsideDir(pluginDir, destFile)) {
                    VADLog.e("Client", "Invalid file name, skip: " + fileName);
                    pfd.close();
                    continue;
                }
                // An existing file is left as it is and counts as success, so a repeated call for
                // the same version never overwrites an earlier copy.
                if (destFile.exists()) {
                    msg = "File already exists: " + destFile.getAbsolutePath();
                    success = true;
                    pfd.close();
                    continue;
                }
                try {
                    destFile.createNewFile();
                    // Wrapping the descriptor means that closing the stream also closes pfd, which
                    // is why this path has no explicit pfd.close() unlike the skip branches.
                    inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                    copyStreamToFile(inputStream, destFile);
                    msg = "Success: " + destFile.getAbsolutePath();
                    VADLog.d("Client", "File done: " + fileName);
                    success = true;
                    // The file is marked read-only only after the copy has finished without an
                    // IOException.
                    destFile.setReadOnly();
                } catch (IOException e) {
                    VADLog.e("Client", "Read file failed: " + fileName, e);
                    // The partially written file is deleted and the whole call fails at once.
                    // Files copied for earlier rows stay on disk, and later rows are not
                    // processed.
                    destFile.delete();
                    return new FileStreamResult(false, "IO error on: " + fileName);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            VADLog.e("PluginProviderClient", "Failed to close inputStream", e);
                        }
                    }
                }
            }

            // success stays false only when the cursor had no rows or every row was skipped by the
            // directory check. msg holds the text from the last row that copied or found an
            // existing file, or stays empty.
            if (!success) {
                return new FileStreamResult(false, "No data returned from cursor");
            } else {
                return new FileStreamResult(true, msg);
            }
        } catch (Exception e) {
            // Reached for a missing column, an IOException from getCanonicalPath, or a failure in
            // the query itself. When e.getMessage() is null, the message reads "Exception: null".
            VADLog.e("PluginProviderClient", "Error getting plugin file stream", e);
            return new FileStreamResult(false, "Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    VADLog.e("PluginProviderClient", "Failed to close cursor", e);
                }
            }
        }
    }

    /**
     * 判断文件是否位于指定目录内
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // getCanonicalPath resolves .. segments and symbolic links. The appended separator stops a
        // sibling from matching: with dir /a/12, the file /a/123/x fails because "/a/123/x" does
        // not start with "/a/12/". The directory itself never counts as inside.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    /**
     * 将InputStream写到File中
     */
    private static void copyStreamToFile(InputStream inputStream, File destFile) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destFile);
            // Copies in 4096-byte chunks until read returns -1. Both streams are closed in the
            // finally block even if write throws, so the caller's input stream cannot be read
            // again afterwards.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    VADLog.e("PluginProviderClient", "Failed to close inputStream", e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    VADLog.e("PluginProviderClient", "Failed to close outputStream", e);
                }
            }
        }
    }

    /**
     * 解析网络类型列表
     */
    private static List<Integer> parseNetTypeList(String netTypeStr) {
        // Always returns a new list, which is empty for null or empty input. Blank pieces are
        // skipped, so " 1, ,3" gives [1, 3].
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(netTypeStr)) {
            return list;
        }

        try {
            String[] parts = netTypeStr.split(",");
            for (String part : parts) {
                part = part.trim();
                if (!part.isEmpty()) {
                    list.add(Integer.parseInt(part));
                }
            }
        } catch (NumberFormatException e) {
            // Parsing stops at the first non-numeric piece but keeps the values parsed before it,
            // so "1,x,3" gives [1].
            VADLog.e(TAG, "Error parsing net type list", e);
        }

        return list;
    }
}
