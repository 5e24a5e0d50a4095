/*
 * Robolectric tests of the coin shop. Each test starts a local server and opens
 * IntegralShopActivity through IntegralShopManager.openShop. It then reads categories and products
 * from the ListView's ProductListAdapter2. The tests cover the server's categories and prices,
 * buying with and without enough coins, the price shown in the locale's digits, the detail page
 * behind more, and the error shown when the shop cannot load. Products are matched by package
 * name. buy finds a price view anywhere in the first row by its id and its IntegralProduct tag,
 * and returns the dialog that the click shows.
 */
package com.evrotia.commerce.tokencoin;

import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.idle;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.idleUntil;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralshop.adapter.ProductListAdapter;
import com.evrotia.commerce.tokencoin.integralshop.adapter.ProductListAdapter2;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralDetailActivity;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralShopActivity;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardActivity;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoinShopTest {
    /**
     * Package names of two items in the first category. The bone costs 10 and can be bought again;
     * the ball costs 50 and leaves the list once bought.
     */
    private static final String BONE = "com.sytadex.go.dynamicscreen.egg.item.bone";
    private static final String BALL = "com.sytadex.go.dynamicscreen.egg.item.ball";

    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        TokenCoinTestSupport.resetSingletons();
        TokenCoinTestSupport.pauseFrames();
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shopListsTheServersCategoriesAtTheServersPrices() {
        init("shopper-1");
        IntegralShopActivity shop = openShop();
        List<CommodityCatagory> categories = adapter(shop).getCatagories();
        // Two categories come in server order, with prices of 10 and 50 in the first and 20 for
        // VIP's first product.
        assertEquals(2, categories.size());
        assertEquals("Treats and toys", categories.get(0).getDescript());
        assertEquals("VIP", categories.get(1).getDescript());
        assertEquals(10, product(categories.get(0), BONE).getPrice());
        assertEquals(50, product(categories.get(0), BALL).getPrice());
        assertEquals(20, categories.get(1).getCommodityList().get(0).getPrice());

        View firstRow = row(shop, 0);
        assertEquals("Treats and toys", ((TextView) firstRow.findViewById(R.id.item_title)).getText().toString());
        // Only the first row shows more, since its category holds five items, as the detail test
        // counts. The second row shows no more button.
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.more_btn).getVisibility());
        assertEquals(View.GONE, row(shop, 1).findViewById(R.id.more_btn).getVisibility());
    }

    @Test
    public void purchaseWithEnoughCoinsSucceedsAndHidesAnItemThatCannotBeBoughtAgain() {
        Application app = RuntimeEnvironment.getApplication();
        TokenCoinApi api = init("shopper-2");
        // 60 coins cover the ball at 50 and then the bone at 10, ending at exactly 0.
        TokenCoinTestSupport.awardOnServer("shopper-2", 60);
        List<String> awarded = new ArrayList<String>();
        List<String> failed = new ArrayList<String>();
        // Records the ids reported to the app as awarded or failed.
        AwardManager.getInstance(app).setAwardListener(new AwardListener() {
            @Override
            public void onCommodityAwarded(int currency, CommodityInfo info, From from) {
                awarded.add(info.id);
            }

            @Override
            public void onCommodityFailed(int currency, CommodityInfo info, From from) {
                failed.add(info.id);
            }
        });
        IntegralShopActivity shop = openShop();

        Dialog confirm = buy(shop, BALL);
        assertEquals("Buy this item for 50 coins?",
                ((TextView) confirm.findViewById(R.id.integralshop_dialog_msg1)).getText().toString());
        confirm.findViewById(R.id.integralshop_dialog_enter).performClick();
        // 60 - 50 = 10 coins left after buying the ball; the shop's own coin label shows the same
        // 10.
        idleUntil("the purchase", () -> api.getCoinBalance() == 10);
        idleUntil("the shop's answer", () -> "Bought! Enjoy your item.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", ((TextView) shop.findViewById(R.id.tokencoin_coin_number)).getText().toString());
        // The ball has left the first category: product returns null when no item has that package
        // name.
        assertEquals(null, product(adapter(shop).getCatagories().get(0), BALL));
        // The app hears of the purchase as an award, and only so.
        idle(100);
        // Exactly one award is reported, for the ball, and no failure.
        assertEquals(1, awarded.size());
        assertEquals(BALL, awarded.get(0));
        assertTrue(failed.isEmpty());

        // A treat can be bought again, so it stays.
        buy(shop, BONE).findViewById(R.id.integralshop_dialog_enter).performClick();
        // 10 - 10 = 0 after the bone, yet the bone stays in the list.
        idleUntil("the second purchase", () -> api.getCoinBalance() == 0);
        assertNotNull(product(adapter(shop).getCatagories().get(0), BONE));

        // Opened again, the shop leaves out what the server says is owned.
        shop.finish();
        // A shop opened again still leaves out the owned ball but keeps the bone.
        IntegralShopActivity again = openShop();
        assertEquals(null, product(adapter(again).getCatagories().get(0), BALL));
        assertNotNull(product(adapter(again).getCatagories().get(0), BONE));
    }

    @Test
    public void confirmShowsThePriceInTheDevicesOwnDigits() {
        Locale before = Locale.getDefault();
        // Arabic becomes the default locale, and finally restores the old one so later tests keep
        // theirs. The price 50 is then expected in Arabic-Indic digits.
        Locale.setDefault(new Locale("ar"));
        try {
            init("shopper-6");
            TokenCoinTestSupport.awardOnServer("shopper-6", 60);
            Dialog confirm = buy(openShop(), BALL);
            assertEquals("Buy this item for \u0665\u0660 coins?",
                    ((TextView) confirm.findViewById(R.id.integralshop_dialog_msg1)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void purchaseWithoutEnoughCoinsAsksToEarnMoreOnTheSlotMachine() {
        Application app = RuntimeEnvironment.getApplication();
        TokenCoinApi api = init("shopper-3");
        IntegralShopActivity shop = openShop();

        // With 0 coins, even the bone at 10 costs too much, so the dialog offers earning coins
        // instead of a purchase.
        Dialog lack = buy(shop, BONE);
        assertEquals("You don't have enough coins for this item.",
                ((TextView) lack.findViewById(R.id.integralshop_dialog_msg1)).getText().toString());
        TextView earn = (TextView) lack.findViewById(R.id.integralshop_dialog_enter);
        assertEquals("Earn coins", earn.getText().toString());
        earn.performClick();

        // Earn coins starts the award page from the application on the slot tab (the view_type
        // extra holds the tab's ordinal) and finishes the shop. The balance stays at 0.
        Intent awardPage = shadowOf(app).getNextStartedActivity();
        assertEquals(IntegralwallAwardActivity.class.getName(), awardPage.getComponent().getClassName());
        assertEquals(AwardViewType.SLOT_MACHINE.ordinal(), awardPage.getIntExtra("view_type", -1));
        assertTrue(shop.isFinishing());
        assertEquals(0, api.getCoinBalance());
    }

    @Test
    public void moreOpensTheDetailPageOfThatCategory() {
        init("shopper-4");
        IntegralShopActivity shop = openShop();
        row(shop, 0).findViewById(R.id.more_btn).performClick();

        // More opens IntegralDetailActivity for the first row's category.
        Intent more = shadowOf(shop).getNextStartedActivity();
        assertEquals(IntegralDetailActivity.class.getName(), more.getComponent().getClassName());
        IntegralDetailActivity detail = Robolectric.buildActivity(IntegralDetailActivity.class, more).setup().get();
        assertEquals("Treats and toys",
                ((TextView) detail.findViewById(R.id.integralshop_descript_title)).getText().toString());
        ListView list = (ListView) detail.findViewById(R.id.integralexchange_product_list);
        ProductListAdapter products = (ProductListAdapter) list.getAdapter();
        // All five of the category, two a row, where the shop's row shows four.
        assertEquals(5, products.getCategory().getCommodityList().size());
        // Five items two to a row give 3 list rows: five divided by two, rounded up.
        assertEquals(3, products.getCount());
    }

    @Test
    public void shopThatCannotLoadItsCommoditiesSaysSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stopped before init, so loading the commodities fails.
        server.stop();
        init("shopper-5");
        IntegralShopManager.getInstance().openShop(app);
        IntegralShopActivity shop = Robolectric.buildActivity(IntegralShopActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the error text view is in the layout at all, then checks that it is shown
        // and that the title bar is hidden.
        idleUntil("the error", () -> shop.findViewById(R.id.no_network_text) != null);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.no_network_text).getVisibility());
        assertEquals("The shop could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.integralshop_title_layout).getVisibility());
        // A fresh server for tearDown to stop.
        server = StandinServer.start();
    }

    private static IntegralShopActivity openShop() {
        Application app = RuntimeEnvironment.getApplication();
        IntegralShopManager.getInstance().openShop(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(IntegralShopActivity.class.getName(), intent.getComponent().getClassName());
        IntegralShopActivity shop = Robolectric.buildActivity(IntegralShopActivity.class, intent).setup().get();
        ListView list = (ListView) shop.findViewById(R.id.integralexchange_product_list);
        // Waits for an adapter and at least one laid-out row, so row() has children to read.
        idleUntil("the shop's commodities", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return shop;
    }

    private static ProductListAdapter2 adapter(IntegralShopActivity shop) {
        return (ProductListAdapter2) ((ListView) shop.findViewById(R.id.integralexchange_product_list)).getAdapter();
    }

    private static View row(IntegralShopActivity shop, int position) {
        ListView list = (ListView) shop.findViewById(R.id.integralexchange_product_list);
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition; a row scrolled out of view gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static IntegralProduct product(CommodityCatagory category, String packageName) {
        // A linear search by package name that returns null when nothing matches; the purchase
        // test relies on that null to show an item has left the list.
        for (IntegralProduct product : category.getCommodityList()) {
            if (product.getPakageName().equals(packageName)) {
                return product;
            }
        }
        return null;
    }

    /** Taps the price of the commodity in the shop's first row; answers the dialog that asks. */
    private static Dialog buy(IntegralShopActivity shop, String packageName) {
        // Kept to prove that the click shows a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        View price = findPrice(row(shop, 0), packageName);
        assertNotNull("no price for " + packageName, price);
        price.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog == before);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static View findPrice(View view, String packageName) {
        // A depth-first search of the row: the first view with the price id whose tag is the
        // product with that package name wins, and null means none matched.
        if (view.getId() == R.id.integralshop_product_coins && view.getTag() instanceof IntegralProduct
                && ((IntegralProduct) view.getTag()).getPakageName().equals(packageName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPrice(((ViewGroup) view).getChildAt(i), packageName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
