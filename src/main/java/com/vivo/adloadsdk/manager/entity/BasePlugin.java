/*
 * Describes a downloadable plugin package: its version, API version, allowed network types,
 * download url and md5. It can be built from a JSON object or passed through an Android Parcel.
 * The Parcel constructor and writeToParcel must use the same field order, and the framework uses
 * CREATOR to rebuild instances on the receiving side.
 */
package com.vivo.adloadsdk.manager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.adloadsdk.loader.PluginEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePlugin extends PluginEntity implements Parcelable {
    public List<Integer> applyNetTypes;
    public String md5;
    public int pluginApiVersion;
    public int pluginVersion;
    public String url;

    public static final Creator<BasePlugin> CREATOR = new Creator<BasePlugin>() {
        @Override
        public BasePlugin createFromParcel(Parcel parcel) {
            return new BasePlugin(parcel);
        }

        @Override
        public BasePlugin[] newArray(int size) {
            return new BasePlugin[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: name, pluginVersion,
     * pluginApiVersion, list size, each list entry, url, md5. Changing one side without the other
     * shifts every later read.
     */
    protected BasePlugin(Parcel parcel) {
        this.name = parcel.readString();
        this.pluginVersion = parcel.readInt();
        this.pluginApiVersion = parcel.readInt();
        int count = parcel.readInt();
        // A count of 0 leaves applyNetTypes null, so after unparceling an empty list looks the
        // same as a null one.
        if (count > 0) {
            this.applyNetTypes = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                this.applyNetTypes.add(Integer.valueOf(parcel.readInt()));
            }
        }
        this.url = parcel.readString();
        this.md5 = parcel.readString();
    }

    /**
     * Missing keys fall back to 0 for both versions and "" for url and md5, and pluginVersion is
     * read from the "pluginSv" key. An absent "applyNetType" array leaves the list null, and
     * optInt stores a non-numeric entry as 0.
     */
    public BasePlugin(JSONObject json) {
        this.pluginVersion = json.optInt("pluginSv", 0);
        this.pluginApiVersion = json.optInt("pluginApiVersion", 0);
        this.url = json.optString("url", "");
        this.md5 = json.optString("md5", "");
        JSONArray netTypeArray = json.optJSONArray("applyNetType");
        if (netTypeArray != null) {
            this.applyNetTypes = new ArrayList();
            for (int i = 0; i < netTypeArray.length(); i++) {
                this.applyNetTypes.add(Integer.valueOf(netTypeArray.optInt(i)));
            }
        }
    }

    public BasePlugin() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.pluginVersion);
        parcel.writeInt(this.pluginApiVersion);
        // A null list is written as size 0 so the reader always finds a count.
        if (this.applyNetTypes != null) {
            parcel.writeInt(this.applyNetTypes.size());
            for (Integer num : this.applyNetTypes) {
                parcel.writeInt(num.intValue());
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.url);
        parcel.writeString(this.md5);
    }
}
