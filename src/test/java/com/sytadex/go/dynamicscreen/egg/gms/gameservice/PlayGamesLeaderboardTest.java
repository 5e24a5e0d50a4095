package com.sytadex.go.dynamicscreen.egg.gms.gameservice;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.data.ProviderStatusAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job: Play Games leaderboards from the leaderboard dialog, on every visit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayGamesLeaderboardTest {
    @Test
    public void googlePlayButtonSignsInSubmitsThePetsScoresAndShowsTheLeaderboards() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        // Scores as play leaves them (6 active minutes of 10 experience; a TapTap Classic best time in seconds).
        PetStateStore.getInstance(GameHelper.getContext()).addExperience(60);
        ProviderStatusAccess.writeStatus(GameHelper.getContext(), 30, "12.345");
        idle();

        tapPetScreen(pet, 0.75f, 0.22f); // leaderboard
        tapPetScreen(pet, 0.323f, 0.633f); // "Google Play"
        GameLogInActivity login = follow(GameLogInActivity.class);
        idle();

        Intent leaderboards = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the leaderboards are shown", leaderboards);
        assertEquals("standin.games.SHOW_ALL_LEADERBOARDS", leaderboards.getAction());
        assertEquals(60L, leaderboards.getLongExtra("CgkIexample_pet_exp", -1));
        assertEquals(12345L, leaderboards.getLongExtra("CgkIexample_classic_mode", -1));
        // Nothing was played in the other games, so nothing is submitted there.
        assertFalse(leaderboards.hasExtra("CgkIexample_hamster"));
        assertFalse(leaderboards.hasExtra("CgkIexample_arcade_mode"));
        assertFalse(leaderboards.hasExtra("CgkIexample_zen_mode"));

        // Back from the leaderboards, the pet screen comes up again.
        shadowOf(login).receiveResult(leaderboards, Activity.RESULT_CANCELED, null);
        follow(ElectronicPetMachineActivity.class);

        // A second visit: the player signed in before is connected again, and the scores go up as they are now.
        PetStateStore.getInstance(GameHelper.getContext()).addExperience(10);
        idle();
        tapPetScreen(pet, 0.75f, 0.22f);
        tapPetScreen(pet, 0.323f, 0.633f);
        follow(GameLogInActivity.class);
        idle();
        leaderboards = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the leaderboards are shown again", leaderboards);
        assertEquals(70L, leaderboards.getLongExtra("CgkIexample_pet_exp", -1));
    }
}
