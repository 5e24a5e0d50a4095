package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Server data: the GetServerDataService the Application starts fetches the species, props and evolution routes of
 * the stand-in server (its seed: species 3-5, props 101-103, four routes) with their image packs; the family tab's
 * and the merge panel's queries then see them; and a species' pet pack downloads as the evolution panel's download
 * dialog asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerDataTest {
    private static final String PREFIX = "com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.";

    @Test
    public void serverDataIsFetchedUsedAndASpeciesDownloaded() throws Exception {
        EggTestSupport.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        runStartedService(GetServerDataService.class);
        waitFor("the server data", () -> broadcast(PREFIX + "ACTION_GET_ALL_SERVER_DATA_SUCCESS") != null
                || broadcast(PREFIX + "ACTION_GET_ALL_SERVER_DATA_FAIL") != null);
        assertTrue("fetch failed", broadcast(PREFIX + "ACTION_GET_ALL_SERVER_DATA_FAIL") == null);

        // The family tab lists the available species: the two built in and the three served.
        List<Integer> codes = new ArrayList<>();
        for (SpeciesData species : ServerDataHelper.getAvailableSpecies(app)) {
            codes.add(species.id);
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), new HashSet<>(codes));
        // The shop's prop panel: all three props, their images on the SD card.
        assertEquals(3, PropCache.getProps(app).size());
        assertEquals("Leaf", PropCache.getPropName(app, 101));
        File sd = Environment.getExternalStorageDirectory();
        assertTrue(new File(sd, "Pululu/Item/101/item_icon.png").exists());
        assertTrue(new File(sd, "Pululu/PetDex/3/ex_pet_dex.png").exists());

        // The merge panel: a pet of species 1 and two leaves merge into species 3 (route 1).
        // The pet and the props are the player's (set through the app's own stores).
        new SpeciesPreferences(app).putBoolean("1", true);
        new EggPreferences(app).addInt("101", 2);
        assertEquals(Arrays.asList(1), ServerDataQuery.getFromIds(app));
        assertEquals(Arrays.asList(101), ServerDataQuery.getPropOneIds(app, 1));
        assertEquals(Arrays.asList(101), ServerDataQuery.getPropTwoIds(app, 1, 101));
        assertEquals(3, ServerDataQuery.getToId(app, 1, 101, 101));
        assertFalse(ServerDataHelper.isSourceReady(app, 3));

        // The download dialog's OK: the pet pack of species 3 downloads and unpacks.
        GetDataManager.getInstance(app).downloadSpeciesSource(3);
        waitFor("the species source", () -> broadcast(PREFIX + "ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS") != null
                || broadcast(PREFIX + "ACTION_GET_SPECIES_SOURCE_DATA_FAILED") != null);
        assertEquals(3, broadcast(PREFIX + "ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS").getIntExtra("extra_code", -1));
        assertTrue(new File(sd, "Pululu/ExpendPet/3/expand_pet.xml").exists());
        assertTrue(new File(sd, "Pululu/ExpendPet/3/ex_pet_a.png").exists());
        assertTrue(ServerDataHelper.isSourceReady(app, 3));
    }

    /** Runs the service of this class that the app started, as the system would. */
    private static void runStartedService(Class<GetServerDataService> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertTrue("not started: " + service.getSimpleName(), intent != null);
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private static Intent broadcast(String action) {
        for (Intent intent : EggTestSupport.broadcasts()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
