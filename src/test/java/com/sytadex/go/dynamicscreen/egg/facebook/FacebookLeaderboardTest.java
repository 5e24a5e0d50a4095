package com.sytadex.go.dynamicscreen.egg.facebook;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job: the Facebook leaderboard shows the scores posted, a newly posted one in its place. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookLeaderboardTest {
    @Test
    public void facebookButtonPostsThePetsExperienceAndShowsTheScoreboard() throws Exception {
        System.setProperty("standin.facebook.friends", "10000002:Pat Friend:120,10000003:Sam Friend:20");
        System.setProperty("standin.facebook.appId", "100000000000001"); // R.string.app_id_fb
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        // Six active minutes of 10 experience, the score posted to Facebook.
        PetStateStore.getInstance(GameHelper.getContext()).addExperience(60);
        idle();

        tapPetScreen(pet, 0.75f, 0.22f); // leaderboard
        tapPetScreen(pet, 0.669f, 0.633f); // "Facebook"
        FacebookHomeActivity home = follow(FacebookHomeActivity.class);
        home.findViewById(R.id.loginButton).performClick();
        waitFor("the Facebook user", () -> FacebookContext.getInstance().getCurrentFBUser() != null);
        home.findViewById(R.id.conform).performClick();
        idle();
        // No score of the user's yet: posting it needs the publish permission.
        Dialog publish = ShadowDialog.getLatestDialog();
        publish.findViewById(R.id.ok).performClick();
        waitFor("the home activity to close", home::isFinishing);

        assertEquals(List.of("1. Pat Friend 120", "2. Local Player 60", "3. Sam Friend 20"), board());

        // Ten more active minutes (level 2: its two cards closed by taps beside them): the next visit posts 160, and
        // the board shows it in its place.
        PetStateStore.getInstance(GameHelper.getContext()).addExperience(100);
        idle();
        tapPetScreen(pet, 0.5f, 0.95f);
        tapPetScreen(pet, 0.5f, 0.95f);
        tapPetScreen(pet, 0.75f, 0.22f);
        tapPetScreen(pet, 0.669f, 0.633f);
        home = follow(FacebookHomeActivity.class);
        home.findViewById(R.id.conform).performClick();
        waitFor("the home activity to close", home::isFinishing);
        assertEquals(List.of("1. Local Player 160", "2. Pat Friend 120", "3. Sam Friend 20"), board());
    }

    /** The scoreboard the app opened, its rows as rank, name and score. */
    private static List<String> board() {
        ScoreboardActivity board = follow(ScoreboardActivity.class);
        waitFor("the scores", () -> ((ViewGroup) board.findViewById(R.id.score_container)).getChildCount() > 0);
        ViewGroup rows = board.findViewById(R.id.score_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            shown.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(2)).getText()
                    + " " + ((TextView) row.getChildAt(3)).getText());
        }
        return shown;
    }
}
