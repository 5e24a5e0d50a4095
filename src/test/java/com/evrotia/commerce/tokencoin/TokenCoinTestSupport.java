package com.evrotia.commerce.tokencoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.core.PendingRequestQueue;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.database.DatabaseOpener;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopManager;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.util.AlarmHelper;
import com.evrotia.commerce.tokencoin.util.ConfigReader;
import com.evrotia.commerce.tokencoin.util.InstallTracker;
import com.evrotia.commerce.tokencoin.util.NetStateMonitor;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.jb.ga0.commerce.util.observer.NetStateObserver;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.sytadex.go.gostaticsdk.StatisticsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the coin SDK's tests. The SDK keeps process-wide singletons that hold the Application of the test that
 * made them; each test starts as a new process would, with none made. HTTP threads are real, so results are awaited
 * while the main looper runs what they post.
 */
public final class TokenCoinTestSupport {
    private static final Class<?>[] SINGLETONS = {
            TokenCoinApi.class, TokenCoinManager.class, com.evrotia.commerce.tokencoin.core.TokenCoinManager.class,
            PrefsHolder.class, PendingRequestQueue.class, HttpAdapterFactory.class, AccountManager.class,
            AwardManager.class, IntegralWallManager.class, DatabaseOpener.class, ConfigReader.class,
            AlarmHelper.class, NetStateMonitor.class, InstallTracker.class, NetStateObserver.class,
            AppChangeObserver.class, AsyncImageManager.class, CustomThreadExecutorProxy.class,
            StatisticsManager.class, IntegralShopManager.class, IntegralShopPrefs.class,
    };

    private TokenCoinTestSupport() {
    }

    static void resetSingletons() throws Exception {
        Field opener = DatabaseOpener.class.getDeclaredField("instance");
        opener.setAccessible(true);
        if (opener.get(null) != null) {
            ((DatabaseOpener) opener.get(null)).close();
        }
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && !field.getType().equals(String.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Inits the SDK as the app does, for the account. */
    static TokenCoinApi init(String accountId) {
        TokenCoinApi api = TokenCoinApi.getInstance(RuntimeEnvironment.getApplication());
        api.init(new com.evrotia.commerce.tokencoin.params.InitParamsBuilder().setAccountId(accountId)
                .setGoogleAdId("test-gaid").build());
        return api;
    }

    /** Awards coins to an account on the server through the SDK's coin operation request. */
    public static void awardOnServer(String accountId, int coins) {
        final int[] result = new int[1];
        TokenCoinOperation award = new TokenCoinOperation(accountId, 2, coins, "seed-" + accountId + "-" + coins,
                "seed", -1, "seed");
        new TokenCoinOperHttpHandler(RuntimeEnvironment.getApplication(),
                HttpAdapterFactory.getLowConcurrencyAdapter(RuntimeEnvironment.getApplication()))
                .requestTokenCoinOper(award, new TokenCoinOperHttpHandler.TokenCoinOperListener() {
                    @Override
                    public void onSuccess(TokenCoinOperation operation, TokenCoinOperHttpHandler.TokenCoinResult r) {
                        result[0] = 1;
                    }

                    @Override
                    public void onFail(TokenCoinOperation operation, int reason) {
                        result[0] = -1;
                    }
                });
        waitFor("award on the server", () -> result[0] != 0);
        assertEquals("seed award", 1, result[0]);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pages that animate without end (lights, shiny buttons) need frames tied to the looper's clock: a frame every
     * 16 ms, only as a test lets the clock run.
     */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Runs the page for the time, frame by frame (one jump of the clock would run a single frame). */
    static void idle(long millis) {
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Lets the page's time run (frames, animations, delays) while the HTTP threads answer in real time. Idling
     * without moving the clock would not do: a pending frame holds the main thread's other messages back.
     */
    static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
