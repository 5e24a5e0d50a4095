/*
 * Exercises GameSdk.startPurchase against StandinServer with a Recorder listener, one activity and
 * the SKU above. A normal purchase gets a preorder with an order id, then ends in onPayFailure
 * with code 1, with no payment and no unfinished-purchase record left. An invalid openId fails at
 * once with -1. A purchase started right after GameSdk.init, before billing setup has run, fails
 * at once with 5000. A stored unfinished-purchase record is retried under its earlier order id,
 * reported as a failure with no new preorder, and then removed.
 */
package com.tortetix.gamesdk.pay;

import static com.tortetix.gamesdk.SdkTestSupport.settle;
import static com.tortetix.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PurchaseListener;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.gamesdk.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseTest {
    private static final String SKU = "com_sytadex_go_dynamicscreen_egg_099";

    private StandinServer server;
    private Activity activity;
    private final Recorder listener = new Recorder();

    /** What the app's purchase listener heard. */
    private static class Recorder implements PurchaseListener {
        OrderInfo preordered;
        OrderInfo paid;
        OrderInfo failed;
        PayResult failure;

        @Override
        public void onPreorderSuccess(OrderInfo orderInfo) {
            preordered = orderInfo;
        }

        @Override
        public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
            failed = orderInfo;
            failure = payResult;
        }

        @Override
        public void onPaySuccess(OrderInfo orderInfo) {
            paid = orderInfo;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        GameSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPurchaseEndsUnpaidInTheFailurePath() {
        // Runs the billing setup that GameSdk.init posted, so billing is ready before the purchase
        // starts.
        shadowOf(Looper.getMainLooper()).idle(); // billing setup
        String openId = GameSdk.getCurrentUser().getOpenId();

        GameSdk.startPurchase(activity, openId, SKU, 1001, "100 coins", listener);

        waitFor("the purchase outcome", () -> listener.failure != null);
        assertNotNull(listener.preordered);
        assertNotNull(listener.preordered.getOrderId());
        assertEquals(openId, listener.failed.getOpenId());
        assertEquals(1, listener.failure.getCode());
        assertNull(listener.paid);
        // The unfinished-purchase record, kept under "incomplete_info_" plus the SKU, is empty
        // after the failure.
        assertEquals("", PreferencesHelper.getInstance(activity).getString("incomplete_info_" + SKU, ""));
    }

    @Test
    public void refusesAnInvalidOpenIdAndAnUnreadyBilling() {
        shadowOf(Looper.getMainLooper()).idle();
        GameSdk.startPurchase(activity, "not-an-openid", SKU, 1001, "100 coins", listener);
        // Checked right after the call without waiting, so the refusal reaches the listener before
        // startPurchase returns.
        assertEquals(-1, listener.failure.getCode());

        // Billing set up again and not ready yet.
        GameSdk.init(RuntimeEnvironment.getApplication());
        // There is no idle after this init, so the billing it sets up has not run when the
        // purchase starts.
        GameSdk.startPurchase(activity, GameSdk.getCurrentUser().getOpenId(), SKU, 1001, "100 coins", listener);
        // Also synchronous; 5000 replaces the earlier -1 in the shared listener.
        assertEquals(5000, listener.failure.getCode());
        // Gives background work time to show that neither a preorder nor a payment follows the
        // refusal.
        settle();
        assertNull(listener.preordered);
        assertNull(listener.paid);
    }

    @Test
    public void anUnfinishedPurchaseIsRecoveredUnderItsEarlierOrder() {
        shadowOf(Looper.getMainLooper()).idle();
        String openId = GameSdk.getCurrentUser().getOpenId();
        PreferencesHelper prefs = PreferencesHelper.getInstance(activity);
        // Seeds a serialized OrderInfo record for this SKU and the current openId with order id
        // "earlier-order".
        prefs.putString("incomplete_info_" + SKU,
                OrderInfo.serialize(new OrderInfo(openId, SKU, "100 coins", "earlier-order", false)));

        GameSdk.startPurchase(activity, openId, SKU, 1001, "100 coins", listener);

        // Play holds no unconsumed purchase of it: the record is dropped and nothing is paid.
        waitFor("the recovery outcome", () -> listener.failed != null);
        // The failure carries the stored order's id, so the stored record was used in place of a
        // new preorder.
        assertEquals("earlier-order", listener.failed.getOrderId());
        assertNull(listener.preordered);
        assertNull(listener.paid);
        assertTrue(prefs.getString("incomplete_info_" + SKU, "").isEmpty());
    }
}
