// Stand-in for the ad network's client library: callbacks of a native express (template) ad.
package com.vivo.mobilead.unified.nativead;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface UnifiedVivoNativeExpressAdListener {
    void onAdClick(VivoNativeExpressView view);

    void onAdShow(VivoNativeExpressView view);

    void onAdClose(VivoNativeExpressView view);

    void onAdReady(VivoNativeExpressView view);

    void onAdFailed(VivoAdError error);
}
