package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Outcome of the ad SDK init.
 */
public interface VInitCallback {

    void suceess();

    void failed(VivoAdError adError);
}
