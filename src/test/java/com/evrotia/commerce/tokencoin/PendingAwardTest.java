/*
 * Robolectric test of an award that is converted while offline: it is credited locally at once,
 * kept as a pending request in the database, and sent to the StandinServer when connectivity
 * returns. Each test clears the SDK's singletons and starts its own server. setNetwork changes
 * connectivity by setting the shadow network info and broadcasting CONNECTIVITY_ACTION.
 */
package com.evrotia.commerce.tokencoin;

import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.init;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrotia.commerce.tokencoin.database.DatabaseOpener;
import com.evrotia.commerce.tokencoin.database.PendingRequestDao;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PendingAwardTest {
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        // The singletons are cleared before the server starts, so no manager from an earlier test
        // is left pointing at an old Application.
        TokenCoinTestSupport.resetSingletons();
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void awardWithoutNetworkIsCreditedAtOnceAndSentWhenTheNetworkReturns() {
        Application app = RuntimeEnvironment.getApplication();
        TokenCoinApi api = init("player-6");
        // The network is down before the award, so the request cannot go out at once and has to be
        // queued.
        setNetwork(app, false);

        AtomicReference<String> result = new AtomicReference<String>();
        // The listener stores its outcome as a string so that one assertEquals checks both which
        // callback ran and its value.
        AwardManager.getInstance(app).convertScore(30, new IntegralWallManager.PurchaseListener() {
            @Override
            public void onPurchaseSuccess(CommodityInfo commodityInfo) {
                result.set("success " + commodityInfo.coins);
            }

            @Override
            public void onPurchaseFailed(CommodityInfo commodityInfo, int errorCode) {
                result.set("failed " + errorCode);
            }
        }, true);
        waitFor("the award", () -> result.get() != null);
        assertEquals("success 30", result.get());
        // With no network, the 30 coins are already in the local balance and exactly one request
        // sits in the pending table.
        assertEquals(30, api.getCoinBalance());
        assertEquals(1, PendingRequestDao.queryAll(DatabaseOpener.getInstance(app)).size());

        // When the network comes back, the queue sends itself; an empty pending table shows that
        // the request went out.
        setNetwork(app, true);
        waitFor("the award to be sent", () -> PendingRequestDao.queryAll(DatabaseOpener.getInstance(app)).isEmpty());
        // Back from another account, the balance is the server's.
        api.switchAccountId("player-6-other");
        api.switchAccountId("player-6");
        // Since the balance is reloaded from the server after switching back, 30 here shows that
        // the queued award reached it, not only the local credit.
        waitFor("the server balance", () -> api.getCoinBalance() == 30);
    }

    /**
     * A null network info means no connection; the broadcast is sent so that receivers listening
     * for connectivity changes notice the new state.
     */
    private static void setNetwork(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
