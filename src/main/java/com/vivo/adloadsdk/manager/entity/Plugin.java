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

/**
 * Stored plugin record. Its own applyNetTypes, url and md5 are parsed from top-level keys,
 * separately from the nested basePlugin.
 */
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
     * Preloading stays on unless it is turned off through setNeedPreLoad.
     */
    public boolean needPreLoad = true;
    public int priority;
    public int retryCount;

    public Plugin() {
    }

    /**
     * Arguments in order: pluginSv, pluginApiVersion, applyNetTypes, pushId, url, md5, pushType,
     * minHostVersion.
     */
    public Plugin(int i, int i2, List<Integer> list, String str, String str2, String str3, int i3, int i4) {
        this.pluginSv = i;
        this.pluginApiVersion = i2;
        this.applyNetTypes = list;
        this.pushId = str;
        this.url = str2;
        this.md5 = str3;
        this.pushType = i3;
        this.minHostVersion = i4;
    }

    public String getApkFilePath() {
        return this.apkFilePath;
    }

    public String resolveFilePath(Context context) {
        return PluginFileHelper.getFilePath(context, this);
    }

    public void setMinHostVersion(int i) {
        this.minHostVersion = i;
    }

    public void setNextRequestTime(long j) {
        this.nextRequestTime = j;
    }

    public void setApkFilePath(String str) {
        this.apkFilePath = str;
    }

    public void setExtractSo(boolean z) {
        this.extractSo = z;
    }

    /**
     * Returns the text between the last '/' and the ".apk" suffix, keeping the leading '/', so
     * "a/b/foo.apk" gives "/foo". It returns "" when url is empty, does not end in ".apk", or has
     * its last '/' at index 0 or no '/' at all.
     */
    public String getApkFileName() {
        if (!TextUtils.isEmpty(this.url) && this.url.endsWith(".apk")) {
            int lastIndexOf = this.url.lastIndexOf("/");
            if (lastIndexOf > 0) {
                String str = this.url;
                return str.substring(lastIndexOf, str.length() - 4);
            }
            return "";
        }
        return "";
    }

    public void setPluginSv(int i) {
        this.pluginSv = i;
    }

    public void setTimestamp(long j) {
        this.timestamp = j;
    }

    public void setMd5(String str) {
        this.md5 = str;
    }

    public void setNeedPreLoad(boolean z) {
        this.needPreLoad = z;
    }

    public List<Integer> getApplyNetTypes() {
        return this.applyNetTypes;
    }

    public void setPushType(int i) {
        this.pushType = i;
    }

    public void setPluginName(String str) {
        this.pluginName = str;
    }

    public String getPluginName() {
        return this.pluginName;
    }

    public String getClassPaths() {
        return this.classPaths;
    }

    public void setPushId(String str) {
        this.pushId = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public boolean isExtractSo() {
        return this.extractSo;
    }

    public int getMinHostVersion() {
        return this.minHostVersion;
    }

    /**
     * Updates fields in place. Any exception is logged and swallowed, so fields assigned before
     * the failure keep their new values and later ones keep their old values.
     */
    public void parseFromJson(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            this.pluginSv = JsonHelper.optInt("pluginSv", jSONObject, 0);
            this.pluginApiVersion = JsonHelper.optInt("pluginApiVersion", jSONObject, 0);
            this.url = JsonHelper.getString("url", jSONObject);
            this.md5 = JsonHelper.getString("md5", jSONObject);
            JSONArray netTypeArray = JsonHelper.getJsonArray("applyNetType", jSONObject);
            // A null array leaves the previous applyNetTypes in place. Non-numeric entries become
            // 0.
            if (netTypeArray != null) {
                this.applyNetTypes = new ArrayList();
                for (int i = 0; i < netTypeArray.length(); i++) {
                    this.applyNetTypes.add(Integer.valueOf(netTypeArray.optInt(i)));
                }
            }
            JSONObject basePluginObject = JsonHelper.getJsonObject("basePlugin", jSONObject);
            // basePlugin is replaced only when the key yields an object.
            if (basePluginObject != null) {
                this.basePlugin = new BasePlugin(basePluginObject);
            }
            this.pushType = JsonHelper.optInt("pushType", jSONObject, 0);
            this.pushId = JsonHelper.getString("pushId", jSONObject);
            this.timestamp = JsonHelper.getLong("timestamp", jSONObject);
            // The current nextRequestTime is the default, so a missing key keeps it.
            this.nextRequestTime = JsonHelper.optLong("nextRequestTime", jSONObject, this.nextRequestTime);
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

    public boolean isSoExtracted() {
        return this.extractSo;
    }

    public boolean isNeedPreLoad() {
        return this.needPreLoad;
    }

    @Override
    public String toString() {
        return "Plugin{, pluginSv=" + this.pluginSv + ", apkFilePath='" + this.apkFilePath + "', classPaths='" + this.classPaths + "', url='" + this.url + "', needPreLoad=" + this.needPreLoad + ", md5='" + this.md5 + "', activityInfos=" + this.activityInfos + ", receiverInfos=" + this.receiverInfos + ", extractSo=" + this.extractSo + ", timestamp=" + this.timestamp + '}';
    }
}
