package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.SurfaceView;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinTestSupport;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadActivity;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;
import com.sytadex.go.dynamicscreen.egg.upgrade.ConsumablePayEntrance;
import com.sytadex.go.dynamicscreen.egg.upgrade.ConsumePaidDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Coins: the shop's gold panel and Settings' integral-wall row open the coin purchase screen (ConsumablePayEntrance);
 * a gold pack bought with token coins (the coin SDK's account on the stand-in server) when the balance suffices, refused
 * (to the offer wall) when it does not; Play billing ends unpaid; the token-coin button opens the offer wall.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CoinPurchaseTest {

    @Test
    public void goldPacksSellForTokenCoinsNotForUnpaidBilling() throws Exception {
        ElectronicPetMachineActivity pet = EggTestSupport.petScreenAfterFirstRunGuide();
        Application app = RuntimeEnvironment.getApplication();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        PetStateStore store = PetStateStore.getInstance(pet);
        TokenCoinApi coins = TokenCoinApi.getInstance(app);
        waitFor("the coin account", coins::isInitialized);
        // Token coins for the account on the stand-in server, given as the coin SDK's tests give them.
        TokenCoinTestSupport.awardOnServer(coins.getAccountId(), 150);
        int gold = store.getInterval();

        tapDesign(surface, 432, 966); // Shop
        tapDesign(surface, 108, 429); // the shop's gold counter: the gold packs
        frame(pet);
        tapDesign(surface, 288, 580); // the first pack (10000 gold for 100 token coins)
        ConsumablePayEntrance pay = follow(ConsumablePayEntrance.class);
        waitFor("the token-coin balance", () -> coins.getCoinBalance() == 150);
        pay.findViewById(R.id.click_item_getjar).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok).performClick();
        waitFor("the purchase", () -> store.getInterval() == gold + 10000);
        assertEquals(50, coins.getCoinBalance());
        assertTrue(pay.isFinishing());

        // 50 token coins do not buy the pack: a notice, and the offer wall to earn more.
        tapDesign(surface, 288, 580);
        pay = follow(ConsumablePayEntrance.class);
        pay.findViewById(R.id.click_item_getjar).performClick();
        assertEquals(pay.getString(R.string.integraWall_not_enough), ShadowToast.getTextOfLatestToast());
        follow(AwardDownloadActivity.class);
        assertEquals(50, coins.getCoinBalance());

        // Play billing: the stand-in never pays, so no gold.
        tapDesign(surface, 288, 580);
        pay = follow(ConsumablePayEntrance.class);
        pay.findViewById(R.id.click_item_iap).performClick();
        ConsumePaidDialog billing = follow(ConsumePaidDialog.class);
        waitFor("the purchase to end", billing::isFinishing);
        assertEquals("Consumption failed", ShadowToast.getTextOfLatestToast());
        assertEquals(gold + 10000, store.getInterval());

        // The token-coin button opens the offer wall.
        tapDesign(surface, 403, 429);
        follow(AwardDownloadActivity.class);

        // Settings' integral-wall row opens the coin purchase screen too.
        tapDesign(surface, 612, 282); // Set
        SettingActivity settings = follow(SettingActivity.class);
        settings.findViewById(R.id.integral_wall_layout).performClick();
        follow(ConsumablePayEntrance.class);
        assertEquals(gold + 10000, store.getInterval());
    }
}
