/*
 * Robolectric tests of the public TokenCoinApi against a StandinServer: init with the balance
 * listener, buying with and without enough coins, the price and purchased-goods queries, and a
 * retry of init after it has failed. Each test clears the singletons, then seeds the account with
 * awardOnServer before init, so the starting balance is known. Asynchronous callbacks write into
 * an int array or an AtomicReference, and waitFor polls it while idling the main looper.
 */
package com.evrotia.commerce.tokencoin;

import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.awardOnServer;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.init;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.databean.PurchasedCommodity;
import com.evrotia.commerce.tokencoin.databean.ServicePrice;
import com.evrotia.commerce.tokencoin.http.ServicePriceHttpHandler;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenCoinApiTest {
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        TokenCoinTestSupport.resetSingletons();
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initWithAccountIdThenBalanceArrivesAtTheListener() {
        // The seeding happens before init, so the first balance load already sees 70.
        awardOnServer("player-1", 70);
        TokenCoinApi api = init("player-1");
        assertTrue(api.isInitialized());
        assertEquals("player-1", api.getAccountId());

        // -1 means not loaded yet; any balance of zero or more ends the wait.
        final int[] balance = {-1};
        api.registerBalanceListener(new TokenCoinApi.BalanceListener() {
            @Override
            public void onBalanceLoaded(int coins) {
                balance[0] = coins;
            }

            @Override
            public void onError(int code) {
                fail("balance error " + code);
            }
        });
        waitFor("the balance", () -> balance[0] >= 0);
        assertEquals(70, balance[0]);
        assertEquals(70, api.getCoinBalance());
    }

    @Test
    public void purchaseSpendsCoinsOnlyWhenThereAreEnough() {
        awardOnServer("player-2", 100);
        TokenCoinApi api = init("player-2");
        // The balance is loaded first so that hasEnoughCoins works from the server's 100.
        loadBalance(api);
        assertEquals(100, api.getCoinBalance());

        CommodityInfo food = new CommodityInfo("com.example.pet.food", 60, new CommodityIconInfo(""));
        assertTrue(api.hasEnoughCoins(food.coins));
        AtomicReference<String> result = new AtomicReference<String>();
        api.purchaseCommodity(food, listener(result));
        waitFor("the first purchase", () -> result.get() != null);
        assertEquals("success com.example.pet.food", result.get());
        // 100 minus the 60 for food leaves 40.
        assertEquals(40, api.getCoinBalance());

        // 40 is less than 60, so the second purchase is expected to fail.
        assertFalse(api.hasEnoughCoins(food.coins));
        result.set(null);
        api.purchaseCommodity(food, listener(result));
        waitFor("the second purchase", () -> result.get() != null);
        // The server's "0004" (balance too low) reaches the listener as -13.
        assertEquals("failed com.example.pet.food -13", result.get());
        assertEquals(40, api.getCoinBalance());
        // Reloading from the server confirms that the refused purchase spent nothing there either.
        assertEquals(40, loadBalance(api));
    }

    @Test
    public void priceAndPurchasedQueriesAnswerFromTheServer() {
        awardOnServer("player-3", 50);
        TokenCoinApi api = init("player-3");
        AtomicReference<String> bought = new AtomicReference<String>();
        // 50 seeded minus 30 for the hat; the result is only awaited, so that the purchased query
        // below finds one owned item.
        api.purchaseCommodity(new CommodityInfo("com.example.pet.hat", 30, new CommodityIconInfo("")),
                listener(bought));
        waitFor("the purchase", () -> bought.get() != null);

        AtomicReference<List<ServicePrice>> prices = new AtomicReference<List<ServicePrice>>();
        // Service ids and the second array pair up by index, giving two queries, one for service 3
        // and one for service 9.
        api.queryServicePrice(new int[] {3, 9}, new int[] {868, 868}, new ServicePriceHttpHandler.ServicePriceListener() {
            @Override
            public void onSuccess(List<ServicePrice> servicePrices) {
                prices.set(servicePrices);
            }

            @Override
            public void onFail(int reason) {
                fail("price query failed " + reason);
            }
        });
        waitFor("the prices", () -> prices.get() != null);
        // Service 9 has no price on the server, so only service 3 comes back.
        assertEquals(1, prices.get().size());
        assertEquals(3, prices.get().get(0).serviceId);
        assertEquals(50.0, prices.get().get(0).price, 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<List<PurchasedCommodity>> purchased = new AtomicReference<List<PurchasedCommodity>>();
        // Two packages are asked about, but only the hat was bought, so just one entry comes back.
        api.requestPurchasedCommodities(activity, Arrays.asList("com.example.pet.hat", "com.example.pet.bed"), true,
                new PurchasedCommodityHttpRequest.PurchasedCommodityCallback() {
                    @Override
                    public void onPurchasedFail() {
                        fail("purchased query failed");
                    }

                    @Override
                    public void onPurchasedSuccess(List<PurchasedCommodity> purchasedList) {
                        purchased.set(purchasedList);
                    }
                });
        waitFor("the purchased commodities", () -> purchased.get() != null);
        assertEquals(1, purchased.get().size());
        assertEquals("com.example.pet.hat", purchased.get().get(0).packageName);
        assertTrue(purchased.get().get(0).isOwned());
    }

    @Test
    public void initCanBeRetriedAfterItFailed() {
        // The product takes the app's account id, so an empty one is refused.
        try {
            // init throws a RuntimeException when the account id is empty; the catch takes it as
            // the expected outcome.
            init("");
            fail("init with an empty account id");
        } catch (RuntimeException expected) {
        }
        // The failed init leaves the same singleton uninitialized, so init can run again without
        // clearing anything.
        assertFalse(TokenCoinApi.getInstance(RuntimeEnvironment.getApplication()).isInitialized());

        TokenCoinApi api = init("player-4");
        assertTrue(api.isInitialized());
        assertEquals("player-4", api.getAccountId());
    }

    private static int loadBalance(TokenCoinApi api) {
        // Registers a new listener on every call and returns the first value of zero or more; a
        // balance error fails the test.
        final int[] balance = {-1};
        api.registerBalanceListener(new TokenCoinApi.BalanceListener() {
            @Override
            public void onBalanceLoaded(int coins) {
                balance[0] = coins;
            }

            @Override
            public void onError(int code) {
                fail("balance error " + code);
            }
        });
        waitFor("the balance", () -> balance[0] >= 0);
        return balance[0];
    }

    /**
     * Puts the commodity id and any error code into one string, so a single assertion checks which
     * item and which outcome.
     */
    private static IntegralWallManager.PurchaseListener listener(final AtomicReference<String> result) {
        return new IntegralWallManager.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(CommodityInfo commodityInfo) {
                result.set("success " + commodityInfo.id);
            }

            @Override
            public void onPurchaseFailed(CommodityInfo commodityInfo, int errorCode) {
                result.set("failed " + commodityInfo.id + " " + errorCode);
            }
        };
    }
}
