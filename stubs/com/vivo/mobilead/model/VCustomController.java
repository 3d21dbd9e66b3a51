// Stand-in for the ad network client library's privacy controller: the app answers what the SDK may use.
package com.vivo.mobilead.model;

public abstract class VCustomController {

    public abstract boolean isCanUsePhoneState();

    public abstract String getImei();

    public abstract boolean isCanUseLocation();

    public abstract VLocation getLocation();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean isCanUseMac();

    public abstract String getOaid();

    public abstract boolean isCanUseApplist();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanPersonalRecommend();

    public abstract boolean isCanUseImsi();

    public abstract boolean isCanUseIp();
}
