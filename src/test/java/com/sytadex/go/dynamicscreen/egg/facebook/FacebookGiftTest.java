package com.sytadex.go.dynamicscreen.egg.facebook;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.sync.BackupRestoreActivity;
import com.sytadex.go.dynamicscreen.egg.gift.Utility;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.tortetix.gamesdk.GameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job: send a Facebook gift to a friend, signed in from the gift list, and receive the gifts sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookGiftTest {
    private static final String SPECIES = "3";

    @Test
    public void speciesGiftSentToAFriendIsReceivedByThatFriend() throws Exception {
        System.setProperty("standin.facebook.appId", "100000000000001"); // R.string.app_id_fb
        System.setProperty("standin.facebook.friends", "10000002:Pat Friend,10000003:Sam Friend");
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        SpeciesPreferences species = new SpeciesPreferences(GameHelper.getContext());
        // One of species 3 owned, as a merge leaves it.
        species.addCount(SPECIES, 1);
        tapPetScreen(pet, 0.85f, 0.22f); // "Set"
        SettingActivity settings = follow(SettingActivity.class);

        // The species card's gift button opens the friend list; not signed in yet, its Facebook page signs the user
        // in, asks for the publish permission sending needs, and loads the friends.
        FBGiftFriendListActivity.startActivity(pet, Utility.GiftType.TYPE_SPECIES, Integer.parseInt(SPECIES));
        FBGiftFriendListActivity giftList = follow(FBGiftFriendListActivity.class);
        signIn(follow(FacebookHomeActivity.class), "10000001");
        chooseSam(giftList);
        // The last one owned cannot be given away; closing the message closes the list.
        giftList.findViewById(R.id.gift_btn).performClick();
        waitFor("the failed dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fail_text_1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertTrue(giftList.isFinishing());
        assertEquals(1, species.getCount(SPECIES, 0));

        // A second one merged: now one can go (the friends are known by now).
        species.addCount(SPECIES, 1);
        FBGiftFriendListActivity.startActivity(pet, Utility.GiftType.TYPE_SPECIES, Integer.parseInt(SPECIES));
        giftList = follow(FBGiftFriendListActivity.class);
        chooseSam(giftList);
        giftList.findViewById(R.id.gift_btn).performClick();
        waitFor("the sent dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.success_text) != null);
        assertEquals(1, species.getCount(SPECIES, 0));

        // Sam, on his own device (the same process here): signed out of the sender's account, he connects
        // as himself from Settings and opens his gift list.
        GameSdk.facebookLogout();
        System.setProperty("standin.facebook.userId", "10000003");
        System.setProperty("standin.facebook.userName", "Sam Friend");
        System.setProperty("standin.facebook.friends", "10000001:Local Player");
        connect(settings, "10000003");
        FBGiftReceiveListActivity.startActivity(pet);
        FBGiftReceiveListActivity received = follow(FBGiftReceiveListActivity.class);
        ListView gifts = received.findViewById(R.id.receive_list);
        waitFor("the gift", () -> gifts.getVisibility() == View.VISIBLE);
        gifts.measure(0, 0);
        gifts.layout(0, 0, 600, 600);
        assertEquals(1, gifts.getCount());
        assertEquals("Local Player send your a Pet No. 3",
                ((TextView) gifts.getChildAt(0).findViewById(R.id.msg_text)).getText().toString());
        received.findViewById(R.id.gift_btn).performClick();
        waitFor("the received dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.check_it) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals(GameHelper.getContext().getString(R.string.gift_acept_callback_success),
                ((TextView) result.findViewById(R.id.description)).getText().toString());
        assertEquals(2, species.getCount(SPECIES, 0));
    }

    private static void chooseSam(FBGiftFriendListActivity giftList) {
        ListView friends = giftList.findViewById(R.id.friend_list);
        waitFor("the friends", () -> friends.getVisibility() == View.VISIBLE);
        friends.measure(0, 0);
        friends.layout(0, 0, 600, 600);
        assertEquals(2, friends.getCount());
        View sam = friends.getChildAt(1);
        assertEquals("Sam", ((TextView) sam.findViewById(R.id.user_name)).getText().toString());
        sam.findViewById(R.id.user_check_box).performClick();
    }

    /** Settings' backup row: Facebook sign-in, then the publish permission it asks for. */
    private static void connect(SettingActivity settings, String userId) {
        settings.findViewById(R.id.backup_restore_layout).performClick();
        signIn(follow(FacebookHomeActivity.class), userId);
        follow(BackupRestoreActivity.class);
    }

    /** The Facebook page: sign-in, then the publish permission it asks for. */
    private static void signIn(FacebookHomeActivity home, String userId) {
        home.findViewById(R.id.loginButton).performClick();
        waitFor("the Facebook user", () -> FacebookContext.getInstance().getCurrentFBUser() != null
                && userId.equals(FacebookContext.getInstance().getCurrentFBUser().getId()));
        home.findViewById(R.id.conform).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor("the home activity to close", home::isFinishing);
    }
}
