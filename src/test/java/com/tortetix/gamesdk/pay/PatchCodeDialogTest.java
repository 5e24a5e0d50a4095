/*
 * Tests the promo-code dialog that GameSdk.queryPurchase opens; redeem opens it, types a code and
 * taps Redeem, and the PatchCodeListener records the outcome in result and redeemed. A malformed
 * code is refused inside the dialog with a toast, no listener call and the dialog still showing. A
 * well-formed code the server never issued fails with PATCH_CODE_NOT_EXIST and closes the dialog.
 * A code issued through GameSdkEndpoints is redeemed with its product id and the user's openId and
 * noted as delivered; a second redeem of it fails with PATCH_CODE_HAS_CONSUMED.
 */
package com.tortetix.gamesdk.pay;

import static com.tortetix.gamesdk.SdkTestSupport.clickButton;
import static com.tortetix.gamesdk.SdkTestSupport.settle;
import static com.tortetix.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PatchCodeListener;
import com.tortetix.gamesdk.resource.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameSdkEndpoints;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PatchCodeDialogTest {
    private StandinServer server;
    private Activity activity;
    /**
     * The current user's openId, passed to queryPurchase and expected back on the redeemed order.
     */
    private String openId;

    /** What the app's listener heard. */
    private String result;
    /**
     * The order from a successful redeem; null after a failure.
     */
    private OrderInfo redeemed;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        GameSdk.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        openId = GameSdk.getCurrentUser().getOpenId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the dialog from the app's entry, types the code and taps Redeem; returns the dialog. */
    private Dialog redeem(String code) {
        // Both fields are cleared so that each call's assertions see only this redeem's outcome,
        // which matters for the second redeem of the same code.
        result = null;
        redeemed = null;
        GameSdk.queryPurchase(activity, openId, new PatchCodeListener() {
            @Override
            public void onSuccess(String codeType, OrderInfo orderInfo) {
                result = "success:" + codeType;
                redeemed = orderInfo;
            }

            @Override
            public void onFailure(String errorCode, Exception e) {
                result = "failure:" + errorCode;
            }
        });
        // The dialog that queryPurchase just showed; its code field is found by resource name.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getInstance(activity).getId("patchCode"))).setText(code);
        clickButton(dialog.getWindow().getDecorView(), "Redeem");
        return dialog;
    }

    @Test
    public void refusesAMalformedCodeAndSendsAWellFormedOneToBeRedeemed() {
        // "PC_abc123" has 6 characters after its prefix, while the well-formed codes here have 12,
        // as in "PC_abcdefghij12".
        Dialog dialog = redeem("PC_abc123");
        assertEquals("please input right promo code", ShadowToast.getTextOfLatestToast());
        // Gives any background request time to come back, so a null result shows that none was
        // made.
        settle();
        assertNull(result);
        assertTrue(dialog.isShowing());

        // Well formed, but the server never issued it.
        dialog = redeem("PC_abcdefghij12");
        waitFor("the redeem answer", () -> result != null);
        assertEquals("failure:PATCH_CODE_NOT_EXIST", result);
        assertEquals("Invalid promo code.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anIssuedCodeIsRedeemedAndDeliveredOnce() {
        GameSdkEndpoints.issueCode("CP_0123456789ab", "com_sytadex_go_dynamicscreen_egg_099", "coins");

        redeem("CP_0123456789ab");
        waitFor("the redeem answer", () -> result != null);
        assertEquals("success:coins", result);
        assertEquals("com_sytadex_go_dynamicscreen_egg_099", redeemed.getProductId());
        assertEquals(openId, redeemed.getOpenId());
        assertEquals("You have successfully redeemed your code.", ShadowToast.getTextOfLatestToast());
        // The server notes delivery after the success answer, so it is awaited separately.
        waitFor("the delivery note", () -> GameSdkEndpoints.isDelivered("CP_0123456789ab"));

        redeem("CP_0123456789ab");
        waitFor("the second redeem answer", () -> result != null);
        assertEquals("failure:PATCH_CODE_HAS_CONSUMED", result);
        assertEquals("The promo code has been used.", ShadowToast.getTextOfLatestToast());
    }
}
