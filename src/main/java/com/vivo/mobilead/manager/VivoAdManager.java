package com.vivo.mobilead.manager;

import android.app.Application;

import com.galbetec.init.AdInitHelper;
import com.vivo.mobilead.model.VAdConfig;

/**
 * The app's entry to the ad SDK. The app calls init only after the user agreed, so privacy
 * consent is passed on as given.
 */
public class VivoAdManager {

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private VivoAdManager() {
    }

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        AdInitHelper.getInstance().init(application, config, null, true, callback);
        AdInitHelper.getInstance().initAdCore();
    }
}
