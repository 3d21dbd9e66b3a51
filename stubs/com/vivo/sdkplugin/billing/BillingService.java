// Stand-in for the platform's billing service: it takes each order and always answers unpaid.
package com.vivo.sdkplugin.billing;

import com.vivo.unionsdk.open.VivoPayInfo;

/**
 * Stand-in for the platform's billing service, which cannot be had here: it takes each order
 * and always answers unpaid. It keeps the last order it was given.
 */
public class BillingService {
    public static final int RESULT_UNPAID = -1;

    private static volatile VivoPayInfo lastOrder;

    private BillingService() {
    }

    public static int pay(VivoPayInfo payInfo) {
        lastOrder = payInfo;
        return RESULT_UNPAID;
    }

    public static VivoPayInfo getLastOrder() {
        return lastOrder;
    }
}
