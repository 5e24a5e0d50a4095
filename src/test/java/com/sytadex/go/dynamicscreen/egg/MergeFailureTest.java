package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.hatchAndNamePet;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.playFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runStartedServices;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Merge with no route to an available species: the app reports the failure (MergeFailedDialog) and keeps the pet,
 * its species and its props.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MergeFailureTest {
    private static final String FETCH_FAILED =
            "com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_FAIL";

    @Test
    public void mergeWithoutRouteReportsFailure() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        // The app's first data fetch on a device without its SD card: the species, props and routes are stored, but
        // not the server species' packs, so those species stay unavailable and no route leads to one of them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        runStartedServices(); // the services the Application started, GetServerDataService among them
        waitFor("the first data fetch", () -> {
            for (Intent sent : EggTestSupport.broadcasts()) {
                if (FETCH_FAILED.equals(sent.getAction())) {
                    return true;
                }
            }
            return false;
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ElectronicPetMachineActivity pet = hatchAndNamePet("Momo");
        SurfaceView surface = showPetScreen(pet);
        playFirstRunGuide(pet);

        boolean listed = false;
        for (SpeciesData species : ServerDataHelper.getUnavailableSpecies(GameHelper.getContext())) {
            listed |= species.code == 3;
        }
        assertTrue("species 3 is in the data, unavailable", listed);

        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        // Merging needs level 16 (MergeLessThan16Dialog under it): the experience the level 16 pill tops up to.
        store.addExperience((int) (32625 - store.getExperience()));
        idle();
        StatusPageTest.evolveToTypeA(pet, surface);
        StatusPageTest.openStatusPage(pet, surface);
        // Props come at random (feeding, mini games): two Leaf props through the app's own prop store.
        new EggPreferences(GameHelper.getContext()).addInt("101", 2);
        StatusPageTest.openMergeTab(pet, surface);
        // Species 1 with Leaf and Leaf: the seed's route 1 leads to species 3, which is not available.
        StatusPageTest.mergeFirstSpeciesAndProps(pet, surface);
        String failed = GameHelper.getContext().getString(R.string.merge_failed_dialog_content_1);
        waitFor("the failure report", () -> frame(pet).texts.contains(failed));

        assertEquals(2, new EggPreferences(GameHelper.getContext()).getInt("101", -1));
        assertFalse(new SpeciesPreferences(GameHelper.getContext()).getBoolean("3", false));
        assertEquals(1, store.getPetType());
    }
}
