/*
 * Robolectric tests of the token coin award page. Before each test, singletons are reset, frames
 * are paused and a local server is started. Each test then opens IntegralwallAwardActivity through
 * TokenCoinApi.showAwardView on a chosen tab and drives its views. The tests cover tab switching,
 * slot spins, daily sign-in, the gamble round, the bet picker, video awards, retry after a failed
 * load, and the slot's daily limit. After each server round trip they check the coin balance that
 * the API reports, waiting for it through idleUntil. Each test uses its own player id.
 */
package com.evrotia.commerce.tokencoin;

import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.idle;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.idleUntil;
import static com.evrotia.commerce.tokencoin.TokenCoinTestSupport.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardActivity;
import com.evrotia.commerce.tokencoin.integralwall.view.award.StringScrollPicker;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AwardPagerAdapter;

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

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AwardPageTest {
    /**
     * Held in a field so a test can stop it to make requests fail, then put a new one in its place
     * for tearDown to stop.
     */
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        // Done before every test so singletons left by an earlier test carry no state into this
        // one.
        TokenCoinTestSupport.resetSingletons();
        TokenCoinTestSupport.pauseFrames();
        server = StandinServer.start();
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds last, including one that a test restarted.
        server.stop();
    }

    @Test
    public void awardPageOpensOnTheTabAskedForAndSwitchesTabs() throws Exception {
        TokenCoinApi api = init("player-20");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.VIDEO);
        ViewPager pager = (ViewPager) page.findViewById(R.id.tokencoin_award_view_pager);
        // The adapter maps a pager position to its tab type, so the current item tells which tab
        // the page opened on.
        AwardPagerAdapter tabs = (AwardPagerAdapter) pager.getAdapter();
        assertEquals(AwardViewType.VIDEO, tabs.getViewType(pager.getCurrentItem()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tokencoin_award_watch_btn).getVisibility());

        // The menu lists the server's order of tabs: slots first.
        page.findViewById(R.id.tokencoin_award_open_tab_menu).performClick();
        // Opening the menu makes its container visible; its first entry is the server's first tab.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tokencoin_award_tab_container).getVisibility());
        assertEquals("Slots", ((TextView) page.findViewById(R.id.tokencoin_award_tab_01_text)).getText().toString());
        Thread.sleep(600);
        // Tab 01 is the entry that the assert above read as Slots, so clicking it should move the
        // pager to the slot machine.
        page.findViewById(R.id.tokencoin_award_tab_01).performClick();
        idle(1000);
        assertEquals(AwardViewType.SLOT_MACHINE, tabs.getViewType(pager.getCurrentItem()));
        View menu = page.findViewById(R.id.tokencoin_award_tab_container);
        // The menu fades out, so the test waits for it to become GONE rather than asserting that
        // at once.
        idleUntil("the menu to fade out", () -> menu.getVisibility() == View.GONE);
    }

    @Test
    public void slotSpinTakesOneOfTheDaysSpinsAndPaysWhatTheMachineShows() throws Exception {
        TokenCoinApi api = init("player-21");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.SLOT_MACHINE);
        TextView spinsLeft = (TextView) page.findViewById(R.id.tokencoin_btn_play_slot_machine_remaining_times);
        // The label shows the day's remaining spins in brackets after a space; a new player starts
        // with 10.
        assertEquals(" (10)", spinsLeft.getText().toString());

        int paid = 0;
        // Two spins. Each click lowers the count at once, to 9 and then 8, before the server's
        // result comes back.
        for (int spin = 1; spin <= 2; spin++) {
            Thread.sleep(350); // the button takes one click in 300 ms
            // Kept so the result dialog can be told apart from any dialog shown earlier.
            Dialog before = ShadowDialog.getLatestDialog();
            page.findViewById(R.id.tokencoin_btn_play_slot_machine).performClick();
            assertEquals(" (" + (10 - spin) + ")", spinsLeft.getText().toString());
            idleUntil("the spin's result", () -> ShadowDialog.getLatestDialog() != before);
            Dialog result = ShadowDialog.getLatestDialog();
            TextView won = (TextView) result.findViewById(R.id.tokencoin_award_dialog_win_icon_count);
            // A winning dialog shows the coin count and a losing one shows try-again instead; paid
            // adds up only the wins.
            if (won.getVisibility() == View.VISIBLE) {
                paid += Integer.parseInt(won.getText().toString());
            } else {
                assertEquals(View.VISIBLE, result.findViewById(R.id.tokencoin_award_dialog_try_again).getVisibility());
            }
            // Copied to a final local so the lambda can read it. The balance must reach the
            // running total, for example 0 after a first-spin loss and then 50 after a second-spin
            // win.
            final int expected = paid;
            idleUntil("the balance after spin " + spin, () -> api.getCoinBalance() == expected);
            // Closes the result dialog before the next spin.
            result.findViewById(R.id.tokencoin_award_dialog_thanks).performClick();
            idle(500);
        }
        // The server's config fixes the player's second draw on its 50 coin prize.
        assertTrue(paid >= 50);
    }

    @Test
    public void dailySignInPaysOnceADayAndASecondIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        TokenCoinApi api = init("player-22");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.SIGN_IN);
        TextView days = (TextView) page.findViewById(R.id.tokencoin_award_sign_days_hint);
        // A new player's streak starts at 0.
        assertEquals("Signed in 0 days in a row", days.getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.tokencoin_award_sign_btn).performClick();
        // Day one of the server's sign-in config pays 10 coins.
        idleUntil("the sign-in award", () -> api.getCoinBalance() == 10);
        idleUntil("the prize", () -> ShadowDialog.getLatestDialog() != before);
        // The prize dialog states the 10 coins that the balance has just reached.
        assertEquals("You got 10 coins!", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tokencoin_award_dialog_win_text)).getText().toString());
        // The streak goes from 0 to 1. The sign button stops taking clicks, and the signed-in
        // button is shown instead.
        assertEquals("Signed in 1 days in a row", days.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tokencoin_award_signed_in_btn).getVisibility());
        assertFalse(page.findViewById(R.id.tokencoin_award_sign_btn).isClickable());

        // Signing in again the same day (here straight through the page's manager) is refused by the server.
        AtomicInteger refusal = new AtomicInteger();
        // The listener stores 1 on success and the reason code on failure, so refusal stays 0 only
        // until some answer arrives.
        AwardManager.getInstance(app).signIn(new TokenCoinOperHttpHandler.TokenCoinOperListener() {
            @Override
            public void onSuccess(TokenCoinOperation operation, TokenCoinOperHttpHandler.TokenCoinResult result) {
                refusal.set(1);
            }

            @Override
            public void onFail(TokenCoinOperation operation, int reason) {
                refusal.set(reason);
            }
        });
        idleUntil("the second sign-in", () -> refusal.get() != 0);
        // The server refuses a second sign-in on the same day with reason -11.
        assertEquals(-11, refusal.get());
        // The test waits a while so that any late payment would show; the balance stays at the
        // first sign-in's 10 coins.
        idle(2000);
        assertEquals(10, api.getCoinBalance());
        assertTrue(AwardManager.getInstance(app).isSignedInToday());
    }

    @Test
    public void gambleRoundWinsTheBetWhenTappedFirstAfterTheLightAndLosesItWhenTappedBefore() throws Exception {
        TokenCoinApi api = init("player-23");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.GABBLE_GAME);
        // The first visit explains the game.
        page.findViewById(R.id.tokencoin_award_game_guide_btn_know).performClick();
        TextView bet = (TextView) page.findViewById(R.id.tokencoin_award_game_gamble);
        // The bet starts at 50.
        assertEquals("50", bet.getText().toString());
        View start = page.findViewById(R.id.tokencoin_award_game_menu_btn_start);
        View light = page.findViewById(R.id.tokencoin_award_game_light);
        View me = page.findViewById(R.id.tokencoin_award_game_click_me);

        // Without coins for the bet no round starts.
        Thread.sleep(350);
        // With 0 coins the start is refused with a toast that states the balance, and the start
        // menu stays up.
        start.performClick();
        assertEquals("Not enough coins: you have 0.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tokencoin_award_game_start_menu).getVisibility());

        // Credits 100 coins to this player on the server, enough for the 50 coin bet.
        TokenCoinTestSupport.awardOnServer("player-23", 100);
        Thread.sleep(350);
        start.performClick();
        // Taken after the click, so only a dialog shown later by the round counts as its result.
        Dialog before = ShadowDialog.getLatestDialog();
        // The test waits for the light, then taps. A tap after the light wins the bet: 100 + 50 =
        // 150.
        idleUntil("the light", light::isSelected);
        tap(me);
        idleUntil("the round's result", () -> ShadowDialog.getLatestDialog() != before);
        Dialog won = ShadowDialog.getLatestDialog();
        assertEquals("You won 50 coins!",
                ((TextView) won.findViewById(R.id.tokencoin_award_game_win_text)).getText().toString());
        idleUntil("the winnings", () -> api.getCoinBalance() == 150);
        // Closes the win dialog before the second round.
        won.findViewById(R.id.tokencoin_award_btn_support).performClick();
        idle(600);

        Thread.sleep(350);
        start.performClick();
        Dialog before2 = ShadowDialog.getLatestDialog();
        // The tap comes after only 100 ms, while the light is checked to be off. So the round is
        // lost and the balance drops 150 - 50 = 100.
        idle(100);
        assertFalse(light.isSelected());
        tap(me);
        idleUntil("the round's result", () -> ShadowDialog.getLatestDialog() != before2);
        assertEquals("You lost 50 coins. You tapped before the light came on.", ((TextView) ShadowDialog
                .getLatestDialog().findViewById(R.id.tokencoin_award_game_lose_text)).getText().toString());
        idleUntil("the bet to be taken", () -> api.getCoinBalance() == 100);
    }

    @Test
    public void draggingTheBetPickerPicksTheNextBet() throws Exception {
        TokenCoinApi api = init("player-25");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.GABBLE_GAME);
        page.findViewById(R.id.tokencoin_award_game_guide_btn_know).performClick();
        TextView bet = (TextView) page.findViewById(R.id.tokencoin_award_game_gamble);
        Thread.sleep(350);
        // Clicking the bet label opens the scroll picker used to choose another amount.
        bet.performClick();
        StringScrollPicker picker = (StringScrollPicker) page.findViewById(R.id.tokencoin_award_gamble_scoller);
        assertEquals(View.VISIBLE, page.findViewById(R.id.tokencoin_award_gamble_scoller_container).getVisibility());
        idle(100);

        // Dragging up by most of an item brings the next amount to the middle.
        float x = picker.getWidth() / 2f;
        // The drag starts at the picker's centre.
        float y = picker.getHeight() / 2f;
        // The drag covers 0.8 of an item height, split into two moves at 10 ms and 20 ms and
        // released at 30 ms.
        float up = picker.getItemHeight() * 0.8f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - up / 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y - up, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y - up, 0));
        idle(500);
        // The picker's selection and the bet label must both move to 80.
        assertEquals("80", picker.getSelectedItem());
        assertEquals("80", bet.getText().toString());
    }

    @Test
    public void finishedVideoPaysItsAward() {
        TokenCoinApi api = init("player-24");
        IntegralwallAwardActivity page = openAwardPage(api, AwardViewType.VIDEO);
        // The video tab shows that watching pays 20 coins.
        assertEquals("20", ((TextView) page.findViewById(R.id.tokencoin_award_video_coins)).getText().toString());

        page.findViewById(R.id.tokencoin_award_watch_btn).performClick();
        // The stand-in video plays to the end at once.
        assertEquals("You got 20 coins!", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tokencoin_award_dialog_win_text)).getText().toString());
        // The dialog shows at once, but the balance reaches 20 only after the server call.
        idleUntil("the video's award", () -> api.getCoinBalance() == 20);
    }

    @Test
    public void pageWhoseConfigCannotBeHadShowsAnErrorAndItsRetryLoadsIt() throws Exception {
        // Stopped before init, so the page's config request fails.
        server.stop();
        TokenCoinApi api = init("player-26");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is opened by hand, since openAwardPage would wait for tabs that never come.
        api.showAwardView(caller, AwardViewType.SLOT_MACHINE, false, false, 0, 0);
        IntegralwallAwardActivity page = Robolectric.buildActivity(IntegralwallAwardActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        View error = page.findViewById(R.id.data_parser_error_view);
        idleUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        // Once the error shows, the loading view is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.tokencoin_loading_view).getVisibility());

        // The field gets a new server, which tearDown will stop.
        server = StandinServer.start();
        Thread.sleep(550);
        page.findViewById(R.id.request_fail_refresh).performClick();
        ViewPager pager = (ViewPager) page.findViewById(R.id.tokencoin_award_view_pager);
        // The pager adapter appears only when the retry's load succeeds.
        idleUntil("the tabs", () -> pager.getAdapter() != null);
        idle(100);
        // After the retry, the page still opens on the slot tab that was asked for at first.
        assertEquals(AwardViewType.SLOT_MACHINE,
                ((AwardPagerAdapter) pager.getAdapter()).getViewType(pager.getCurrentItem()));
    }

    @Test
    public void slotDrawsStopAtTheDaysLimit() {
        Application app = RuntimeEnvironment.getApplication();
        init("player-27");
        AwardManager awards = AwardManager.getInstance(app);
        // Loads the config through AwardManager directly, with no page open.
        awards.requestAwardConfig();
        idleUntil("the award config", awards::isConfigLoaded);
        // Ten draws use up the day's ten spins. Each one returns -1 or more; after them, 0 spins
        // remain and the next draw returns -100.
        for (int i = 0; i < 10; i++) {
            assertTrue(awards.drawPrizeIndex() >= -1);
        }
        assertEquals(0, awards.getRemainingTimes());
        assertEquals(-100, awards.drawPrizeIndex());
    }

    private static void tap(View view) {
        // Raw down and up events 10 ms apart at (1,1) reach the view's touch handling, which
        // performClick does not go through.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Opens the award page as the SDK's caller does, and waits for its tabs. */
    static IntegralwallAwardActivity openAwardPage(TokenCoinApi api, AwardViewType tab) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        api.showAwardView(caller, tab, false, false, 0, 0);
        // showAwardView starts the page from the caller, so the intent is taken from the caller's
        // shadow and built into the activity here.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(IntegralwallAwardActivity.class.getName(), intent.getComponent().getClassName());
        IntegralwallAwardActivity page = Robolectric.buildActivity(IntegralwallAwardActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) page.findViewById(R.id.tokencoin_award_view_pager);
        // Waits for the pager adapter, which marks the tabs as loaded, and then gives the page 100
        // ms more.
        idleUntil("the tabs", () -> pager.getAdapter() != null);
        idle(100);
        return page;
    }
}
