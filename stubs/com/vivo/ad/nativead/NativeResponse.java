// Stand-in for the ad network's client library: one self-rendered native ad's material.
package com.vivo.ad.nativead;

import java.util.List;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    int getAdType();

    String getIconUrl();

    List<String> getImgUrl();

    String getAdMarkUrl();

    int getPrice();

    void sendWinNotification(int price);
}
