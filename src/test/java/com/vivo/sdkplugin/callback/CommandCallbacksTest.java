/*
 * Drives two command callbacks directly with string parameter maps and checks where their results
 * land. QueryAuthenticStatusCallback writes an int into the default SharedPreferences.
 * GameOrderInfoCallback hands a VivoPayInfo to BillingService as its last order. initPlatform runs
 * before each test so the callbacks see a freshly started platform.
 */
package com.vivo.sdkplugin.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.vivo.sdkplugin.PlatformTestSupport;
import com.vivo.sdkplugin.billing.BillingService;
import com.vivo.unionsdk.open.VivoPayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CommandCallbacksTest {
    private static final String AUTHENTIC_RESULT = "com.vivo.unionsdk.AUTHENTIC_RESULT";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PlatformTestSupport.initPlatform(app);
    }

    /**
     * Pairs arguments as key then value, for example params("a", "1", "b", "2") gives {a=1, b=2}.
     * An odd count throws on the last key.
     */
    private static HashMap<String, String> params(String... keyValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private int authenticResult() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // -100 marks a key that was never written, since it differs from every code these tests
        // expect.
        return prefs.getInt(AUTHENTIC_RESULT, -100);
    }

    @Test
    public void authenticStatusAndOrderInfoReachTheManager() {
        new QueryAuthenticStatusCallback().exec(app, true, params("authenticResultCode", "2"));
        assertEquals(2, authenticResult());

        new GameOrderInfoCallback().exec(app, true, params("resultCode", "0", "appId", "app-1",
                "cpOrderNumber", "order-1", "orderAmount", "600", "extuid", "ext-1", "payOperationType", "3"));
        VivoPayInfo order = BillingService.getLastOrder();
        assertEquals("order-1", order.getCpOrderNo());
        assertEquals("600", order.getOrderAmount());
        assertEquals("ext-1", order.getExtUid());
        // subPkgName is not among the parameters passed, so the callback fills it in itself;
        // payOperationType is copied into the extra params as a string.
        assertEquals("com.example.game", order.getExtParams().get("subPkgName"));
        assertEquals("3", order.getExtParams().get("payOperationType"));
    }

    @Test
    public void authenticResult103OnFailureAnd104WhenNotANumber() {
        // A false success flag stores 103 even though the code "2" is valid.
        new QueryAuthenticStatusCallback().exec(app, false, params("authenticResultCode", "2"));
        assertEquals(103, authenticResult());
        // A code that does not parse as a number stores 104.
        new QueryAuthenticStatusCallback().exec(app, true, params("authenticResultCode", "yes"));
        assertEquals(104, authenticResult());
    }

    @Test
    public void orderInfoOnlyForResultCodeZero() {
        // Only resultCode "0" produces an order. Code "1" and a missing code leave the last order
        // unchanged, which assertSame checks by object identity.
        new GameOrderInfoCallback().exec(app, true, params("resultCode", "0", "cpOrderNumber", "order-2"));
        VivoPayInfo paid = BillingService.getLastOrder();
        new GameOrderInfoCallback().exec(app, true, params("resultCode", "1", "cpOrderNumber", "order-3"));
        new GameOrderInfoCallback().exec(app, true, params("cpOrderNumber", "order-4"));
        assertSame(paid, BillingService.getLastOrder());
    }
}
