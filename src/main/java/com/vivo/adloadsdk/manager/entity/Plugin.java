/*
 * Holds everything known about one plugin: download source and checksum, versions, push metadata,
 * scheduling times, load options, the activity and receiver info used when it is loaded, and an
 * optional nested BasePlugin. Instances are filled either by the constructor and setters or by
 * parseFromJson, which reads only the download, version, push and timing fields. resolveFilePath
 * asks PluginFileHelper for a location, while apkFilePath is set separately through
 * setApkFilePath.
 */
package com.vivo.adloadsdk.manager.entity;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.JsonHelper;
import com.vivo.adloadsdk.file.PluginFileHelper;
import com.vivo.adloadsdk.loader.PluginActivityInfo;
import com.vivo.adloadsdk.loader.PluginReceiverInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plugin {
    public List<Integer> applyNetTypes;
    public List<PluginActivityInfo> activityInfos;
    public List<PluginReceiverInfo> receiverInfos;
    public BasePlugin basePlugin;
    public long timestamp;
    public String apkFilePath;
    public int minHostVersion;
    public String classPaths;
    public int pluginApiVersion;
    public String pluginName;
    public int pluginSv;
    public String pushId;
    public int pushType;
    public String url;
    public String md5;
    public boolean extractSo;
    public long nextRequestTime;
    /**
     * Defaults to true, so a plugin preloads unless a caller turns this off; parseFromJson never
     * changes it.
     */
    public boolean needPreLoad = true;
    public int priority;
    public int retryCount;

    public Plugin() {
    }

    /**
     * Sets only the download, version and push fields; name, paths, component lists and times keep
     * their defaults until set.
     */
    public Plugin(int pluginSv, int pluginApiVersion, List<Integer> applyNetTypes, String pushId, String url, String md5,
            int pushType, int minHostVersion) {
        this.pluginSv = pluginSv;
        this.pluginApiVersion = pluginApiVersion;
        this.applyNetTypes = applyNetTypes;
        this.pushId = pushId;
        this.url = url;
        this.md5 = md5;
        this.pushType = pushType;
        this.minHostVersion = minHostVersion;
    }

    public String getApkFilePath() {
        return this.apkFilePath;
    }

    /**
     * Does not read apkFilePath; the path comes from PluginFileHelper, which is given this whole
     * object and the context.
     */
    public String resolveFilePath(Context context) {
        return PluginFileHelper.getFilePath(context, this);
    }

    public void setMinHostVersion(int minHostVersion) {
        this.minHostVersion = minHostVersion;
    }

    public void setNextRequestTime(long nextRequestTime) {
        this.nextRequestTime = nextRequestTime;
    }

    public void setApkFilePath(String apkFilePath) {
        this.apkFilePath = apkFilePath;
    }

    public void setExtractSo(boolean extractSo) {
        this.extractSo = extractSo;
    }

    public String getApkFileName() {
        if (!TextUtils.isEmpty(this.url) && this.url.endsWith(".apk")) {
            int lastSlash = this.url.lastIndexOf("/");
            if (lastSlash > 0) {
                return this.url.substring(lastSlash, this.url.length() - 4);
            }
            return "";
        }
        return "";
    }

    public void setPluginSv(int pluginSv) {
        this.pluginSv = pluginSv;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNeedPreLoad(boolean needPreLoad) {
        this.needPreLoad = needPreLoad;
    }

    public List<Integer> getApplyNetTypes() {
        return this.applyNetTypes;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return this.pluginName;
    }

    public String getClassPaths() {
        return this.classPaths;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isExtractSo() {
        return this.extractSo;
    }

    public int getMinHostVersion() {
        return this.minHostVersion;
    }

    /**
     * Any exception, malformed JSON included, is caught and logged. Fields assigned before the
     * failure keep their new values and the rest keep their old ones.
     */
    public void parseFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            this.pluginSv = JsonHelper.optInt("pluginSv", jsonObject, 0);
            this.pluginApiVersion = JsonHelper.optInt("pluginApiVersion", jsonObject, 0);
            this.url = JsonHelper.getString("url", jsonObject);
            this.md5 = JsonHelper.getString("md5", jsonObject);
            JSONArray netTypeArray = JsonHelper.getJsonArray("applyNetType", jsonObject);
            // When "applyNetType" is absent, the existing list is left as it is rather than
            // cleared.
            if (netTypeArray != null) {
                this.applyNetTypes = new ArrayList();
                for (int i = 0; i < netTypeArray.length(); i++) {
                    this.applyNetTypes.add(Integer.valueOf(netTypeArray.optInt(i)));
                }
            }
            // The nested object goes through BasePlugin's JSON constructor, so its missing keys
            // default to 0 or "".
            JSONObject basePluginObject = JsonHelper.getJsonObject("basePlugin", jsonObject);
            if (basePluginObject != null) {
                this.basePlugin = new BasePlugin(basePluginObject);
            }
            this.pushType = JsonHelper.optInt("pushType", jsonObject, 0);
            this.pushId = JsonHelper.getString("pushId", jsonObject);
            this.timestamp = JsonHelper.getLong("timestamp", jsonObject);
            // The current nextRequestTime is passed as the default, so re-parsing into a populated
            // object keeps its value when the key is missing.
            this.nextRequestTime = JsonHelper.optLong("nextRequestTime", jsonObject, this.nextRequestTime);
        } catch (Exception e) {
            AdLogger.error("Plugin", "toJson error ", e);
        }
    }

    public String getMd5() {
        return this.md5;
    }

    public long getNextRequestTime() {
        return this.nextRequestTime;
    }

    public int getPluginApiVersion() {
        return this.pluginApiVersion;
    }

    public int getPluginSv() {
        return this.pluginSv;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Reports the same extractSo flag as isExtractSo.
     */
    public boolean isSoExtracted() {
        return this.extractSo;
    }

    public boolean isNeedPreLoad() {
        return this.needPreLoad;
    }

    /**
     * Leaves out pluginName, pushId and every version field except pluginSv.
     */
    @Override
    public String toString() {
        return "Plugin{, pluginSv=" + this.pluginSv + ", apkFilePath='" + this.apkFilePath + "', classPaths='" + this.classPaths + "', url='" + this.url + "', needPreLoad=" + this.needPreLoad + ", md5='" + this.md5 + "', activityInfos=" + this.activityInfos + ", receiverInfos=" + this.receiverInfos + ", extractSo=" + this.extractSo + ", timestamp=" + this.timestamp + '}';
    }
}
