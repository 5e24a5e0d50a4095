/*
 * Robolectric tests of the offer wall page against a StandinServer started for each test. The
 * first drives one offer from the list through a click, an install, a first run and its payout.
 * The second checks that a wall opened without a network shows the offers the earlier wall loaded.
 * The third writes offer state through the content provider as another process would, then reads
 * it back through the manager. Every test first clears the SDK's singletons so it starts like a
 * new process, and awaits results from real HTTP threads with waitFor, which idles the main looper
 * between polls.
 */
package com.evrotia.commerce.tokencoin;

import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.init;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evrotia.commerce.tokencoin.database.AppAdState;
import com.evrotia.commerce.tokencoin.database.TokenCoinProvider;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadActivity;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadAdListItemView;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfferWallTest {
    /**
     * Package of the offer that the first test installs and gets paid for, and whose state the
     * third test writes directly.
     */
    private static final String RACING = "com.example.offer.racing";

    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts and before any init; otherwise singletons left by the
        // previous test would still hold its Application and state.
        TokenCoinTestSupport.resetSingletons();
        // Lets set alarms fire through the main looper, so alarm-driven work can run when the
        // first test moves the looper clock forward.
        ShadowAlarmManager.setAutoSchedule(true);
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wallShowsTheServersOffersAndAnInstalledOfferOpenedPaysItsCoins() {
        Application app = RuntimeEnvironment.getApplication();
        TokenCoinApi api = init("player-5");
        Activity petScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // This only starts AwardDownloadActivity from the plain activity; the test captures that
        // intent and builds the wall itself, because Robolectric records started activities
        // without launching them.
        api.openIntegralWall(petScreen, 868, null, null);
        Intent wallIntent = shadowOf(petScreen).getNextStartedActivity();
        assertEquals(AwardDownloadActivity.class.getName(), wallIntent.getComponent().getClassName());
        AwardDownloadActivity wall = Robolectric.buildActivity(AwardDownloadActivity.class, wallIntent).setup().get();

        ListView list = (ListView) wall.findViewById(R.id.integralwall_ad_list);
        // The list's adapter is a HeaderViewListAdapter, so the offer adapter has to be unwrapped
        // before its items can be read.
        AwardDownloadAdapter offers = (AwardDownloadAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        // Offers arrive over HTTP on another thread, so the adapter stays empty until waitFor has
        // idled the looper enough to deliver them.
        waitFor("the offers", () -> offers.getCount() > 0);
        // The server's offers by priority; the wall leaves out the first while its app is not installed.
        assertEquals(2, offers.getCount());
        assertEquals("Road Racer", offers.getItem(0).getTitle());
        assertEquals("Word Hunt", offers.getItem(1).getTitle());
        // Once data is in, the list is shown and the loading view is gone.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.loading_view).getVisibility());

        // The player taps the offer: the wall records the click and sends them to the store.
        View row = row(list, RACING);
        // The position comes from getPositionForView so that any header rows before the offer are
        // counted.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + RACING), store.getData());
        // The status goes from 0 after the click, to 1 after the install broadcast, to 2 once the
        // offer is paid.
        assertEquals(0, IntegralWallManager.getInstance(app).getAppAdData(RACING).status);

        // The app is installed...
        PackageInfo racing = new PackageInfo();
        racing.packageName = RACING;
        // The package is registered with the shadow package manager first, so the broadcast below
        // names an app that is really installed.
        shadowOf(app.getPackageManager()).installPackage(racing);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + RACING)));
        // Idling the main looper delivers the broadcast to its receivers before the status is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, IntegralWallManager.getInstance(app).getAppAdData(RACING).status);

        // ...and opened: the install check sees it running and pays the offer's 80 coins.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(RACING, 4242,
                new String[] {RACING});
        // A running process named after the package is what the install check has to find.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        // Moves the looper clock two seconds so delayed work runs; the payout itself goes over
        // HTTP, so the balance of 80 is awaited instead of asserted at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the offer's coins", () -> api.getCoinBalance() == 80);
        assertEquals(2, IntegralWallManager.getInstance(app).getAppAdData(RACING).status);
        // The paid offer leaves the wall.
        waitFor("the list without the paid offer", () -> !packages(offers).contains(RACING));
        assertTrue(packages(offers).contains("com.example.offer.words"));
    }

    @Test
    public void wallShowsTheLastOffersWhenTheyCannotBeLoaded() throws Exception {
        init("player-7");
        AwardDownloadAdapter offers = openWall();
        waitFor("the offers", () -> offers.getCount() > 0);

        // Next start, without a network.
        TokenCoinTestSupport.resetSingletons();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        init("player-7");
        AwardDownloadAdapter lastOffers = openWall();
        waitFor("the last offers", () -> lastOffers.getCount() > 0);
        // Both lists are built in adapter order, so this checks both the same offers and the same
        // order.
        assertEquals(packages(offers), packages(lastOffers));
    }

    @Test
    public void offerStateWrittenByAnotherProcessReachesTheWall() {
        Application app = RuntimeEnvironment.getApplication();
        init("player-8");
        ContentValues state = new ContentValues();
        state.put("package_name", RACING);
        state.put("status", 1);
        state.put("amount", 80);
        state.put("update_time", System.currentTimeMillis());
        // The "user" query parameter ends in ":remote" so that the insert looks like it came from
        // another process of the same app.
        Uri byOtherProcess = TokenCoinProvider.getContentUri(app).buildUpon()
                .appendQueryParameter("user", app.getPackageName() + ":remote").build();
        assertNotNull(app.getContentResolver().insert(byOtherProcess, state));
        // Lets any change notification from the insert reach the manager before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        AppAdState known = IntegralWallManager.getInstance(app).getAppAdData(RACING);
        assertNotNull(known);
        assertEquals(1, known.status);
        assertEquals(80, known.amount);
    }

    /**
     * Builds the wall without an intent, so no start parameters are passed, and returns the
     * unwrapped offer adapter, which may still be empty.
     */
    private static AwardDownloadAdapter openWall() {
        AwardDownloadActivity wall = Robolectric.buildActivity(AwardDownloadActivity.class).setup().get();
        ListView list = (ListView) wall.findViewById(R.id.integralwall_ad_list);
        return (AwardDownloadAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects package names in adapter order, which makes list comparisons order-sensitive.
     */
    private static List<String> packages(AwardDownloadAdapter offers) {
        List<String> packages = new ArrayList<String>();
        for (int i = 0; i < offers.getCount(); i++) {
            packages.add(offers.getItem(i).getPackageName());
        }
        return packages;
    }

    /**
     * Searches only the child views that are laid out, so the offer's row must be on screen; if
     * none matches, it fails the test with an AssertionError.
     */
    private static AwardDownloadAdListItemView row(ListView list, String packageName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof AwardDownloadAdListItemView
                    && packageName.equals(((AwardDownloadAdListItemView) child).getData().getPackageName())) {
                return (AwardDownloadAdListItemView) child;
            }
        }
        throw new AssertionError("no row for " + packageName);
    }
}
