/*
 * Defines the column names of the plugin provider's cursors, grouped into strategy-hit,
 * blacklist-hit and file-query sets, plus standalone columns for an apk path and a request time.
 * The arrays fix the projection order, so a reader's cursor index for a column is its position in
 * the array for that query.
 */
package com.vivo.mobilead.utils;

/**
 * 插件的Provider相关列
 */
public class PluginProviderColumns {

    //--------------   策略相关命中列
    // 结果
    public static final String COLUMN_RESULT = "result";
    // 命中时间
    public static final String COLUMN_TIMESTAMP = "timestamp";
    // 插件版本号
    public static final String COLUMN_PLUGIN_SV = "pluginSv";
    // 插件版本名
    public static final String COLUMN_PLUGIN_SVN = "pluginSvN";
    // 插件的 SDK版本号
    public static final String COLUMN_PLUGIN_API_VERSION = "pluginApiVersion";
    // 命中的push
    public static final String COLUMN_PUSH_TYPE = "pushType";
    // 命中的push的id
    public static final String COLUMN_PUSH_ID = "pushId";
    // 插件push的状态
    public static final String COLUMN_STATUS = "status";
    // 插件push的更新url
    public static final String COLUMN_URL = "url";
    // 插件push的md5
    public static final String COLUMN_MD5 = "md5";
    // 插件native跳转push的跳转路径
    public static final String COLUMN_PATH = "path";
    // 命中的插件的动态注册activity组件信息
    public static final String COLUMN_ACTIVITY_INFOS = "activityInfos";
    // 命中的插件的动态注册广播组件信息
    public static final String COLUMN_RECEIVER_INFOS = "receiverInfos";
    // 应用网络状态
    public static final String COLUMN_APPLY_NET_TYPE = "applyNetType";


    //--------------   黑名单命中列的列
    // 黑名单类型
    public static final String COLUMN_BLACKLIST_TYPE = "type";


    // --------------上述columns字段对应的cursor下标，只能按照字段顺序
    public static final String[] STRATEGY_HIT_COLUMNS = new String[] {
            COLUMN_RESULT,
            COLUMN_TIMESTAMP,
            COLUMN_PLUGIN_SV,
            COLUMN_PLUGIN_SVN,
            COLUMN_PLUGIN_API_VERSION,
            COLUMN_PUSH_TYPE,
            COLUMN_PUSH_ID,
            COLUMN_STATUS,
            COLUMN_PATH,
            COLUMN_URL,
            COLUMN_MD5,
            COLUMN_ACTIVITY_INFOS,
            COLUMN_RECEIVER_INFOS,
    };

    /**
     * Shares result, timestamp and pushId with the strategy set but at other positions, such as
     * pushId at index 3 here and 6 there, so a cursor from one query must not be read with the
     * other set's indices.
     */
    public static final String[] BLACKLIST_HIT_COLUMNS = new String[]{
            COLUMN_RESULT,
            COLUMN_TIMESTAMP,
            COLUMN_BLACKLIST_TYPE,
            COLUMN_PUSH_ID
    };

    //文件查询相关
    public static final String COLUMN_FILE_NAME = "fileName";
    public static final String COLUMN_FILE_PATH = "filePath";
    public static final String COLUMN_FILE_INDEX = "fileIndex";

    /**
     * Index 0 is the name, 1 the path and 2 the index.
     */
    public static final String[] FILE_QUERY_COLUMNS = new String[] {
            COLUMN_FILE_NAME,
            COLUMN_FILE_PATH,
            COLUMN_FILE_INDEX
    };
    // apk文件的path
    public static final String COLUMN_APK_FILE_PATH = "apkFilePath";
    // 请求时间
    public static final String COLUMN_REQUEST_TIME = "requestTime";
}
