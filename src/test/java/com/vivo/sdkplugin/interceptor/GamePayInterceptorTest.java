/*
 * Tests the payment check that runs before billing. A GameAuthSession built with
 * GamePayInterceptor sends key, app id, open id and token to the server's PAY_VERIFY path.
 * Depending on the answer, it passes payInfo to BillingService, starts a client page from the
 * activity, or adds a failure code to the failures list. Each test gets a server holding one
 * account, "open-1" with "token-1", and a set-up Activity.
 */
package com.vivo.sdkplugin.interceptor;

import static com.vivo.sdkplugin.PlatformTestSupport.await;
import static com.vivo.sdkplugin.PlatformTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vivo.sdkplugin.GameAuthSession;
import com.vivo.sdkplugin.billing.BillingService;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.server.UnionServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GamePayInterceptorTest {
    private final List<Integer> failures = new ArrayList<>();
    private UnionServer server;
    private Activity activity;
    private VivoPayInfo payInfo;

    @Before
    public void setUp() throws Exception {
        server = new UnionServer().start();
        server.addAccount("u-1", "player", "open-1", "sub-1", "token-1", "vt-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The nanoTime suffix makes each order number unique, and because BillingService is
        // checked by reference, an order from an earlier test cannot satisfy a check here.
        payInfo = new VivoPayInfo.Builder().setCpOrderNo("order-" + System.nanoTime()).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The session runs GamePayInterceptor as its check, then pays.
    private void pay(String openId, String token) throws Exception {
        // failures::add records failure codes in the order the sessions report them.
        new GameAuthSession(activity, "key-1", "app-1", openId, token, payInfo, failures::add,
                new GamePayInterceptor()).proceed();
    }

    @Test
    public void verifiedPaymentContinuesToBilling() throws Exception {
        pay("open-1", "token-1");
        // Billing is detected by this exact payInfo object becoming BillingService's last order.
        await("billing", () -> BillingService.getLastOrder() == payInfo);

        // The first request recorded on the verify path carries the session's arguments unchanged.
        Map<String, String> sent = server.received(UnionServer.PAY_VERIFY).get(0);
        assertEquals("key-1", sent.get("key"));
        assertEquals("app-1", sent.get("appId"));
        assertEquals("open-1", sent.get("openId"));
        assertEquals("token-1", sent.get("token"));
        assertTrue(failures.isEmpty());
    }

    @Test
    public void minus500JumpsToClientOtherCodesFail() throws Exception {
        // With client confirmation on for open-1, the answer makes the session start an activity
        // with j_type "1002" and type "2" instead of reporting a failure.
        server.setConfirmInClient("open-1", true);
        pay("open-1", "token-1");
        await("client page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("1002", jump.getStringExtra("j_type"));
        assertEquals("2", jump.getStringExtra("type"));
        assertTrue(failures.isEmpty());

        // A wrong token yields 1004 and an unknown open id yields 1002, in that order, as the list
        // comparison below requires.
        pay("open-1", "token-2");
        await("wrong token", () -> failures.size() == 1);
        pay("open-2", "token-1");
        await("unknown account", () -> failures.size() == 2);
        assertEquals(Arrays.asList(1004, 1002), failures);
        // Lets late answers arrive; after them no further activity was started and billing never
        // received this payInfo.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(BillingService.getLastOrder() != payInfo);
    }
}
