/*
 * Walks a new user's first start through EggTestSupport: the launcher and its services, the hatch
 * screen, egg taps until the naming screen is requested, then naming. An empty name is rejected
 * first; then "Momo" is saved, the pet screen opens, and a relaunch skips hatching. Each follow
 * call consumes the next started activity and fails if it is of another class, so these steps must
 * run in this order.
 */
package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showHatchScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.startAsNewUser;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapEggUntilHatched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** First start: hatch the egg, name the pet, the pet screen; a second start goes straight there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstStartTest {
    @Test
    public void hatchNameAndLandOnThePetScreen() throws Exception {
        startAsNewUser();
        assertFalse(StatusFlags.getInstance(RuntimeEnvironment.getApplication()).isEggHatched());

        EPMHatchActivity hatch = showHatchScreen();
        tapEggUntilHatched(hatch);
        NameSetActivity naming = follow(NameSetActivity.class);
        Button confirm = naming.findViewById(R.id.confirm_btn);

        // An empty name keeps the dialog open and saves nothing.
        confirm.performClick();
        // Runs anything the click posted to the main looper before checking that nothing happened.
        EggTestSupport.idle();
        assertFalse(naming.isFinishing());
        // Peeking leaves the started-activity queue untouched, so a wrongly started screen would
        // surface here instead of being consumed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(StatusFlags.getInstance(naming).isEggHatched());

        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        confirm.performClick();
        assertTrue(naming.isFinishing());
        // Confirming a valid name finishes both the naming screen and the hatch screen below it.
        assertTrue(hatch.isFinishing());
        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        showPetScreen(pet);
        // The name and hatched flag are read only after the pet screen's surface is created.
        assertEquals("Momo", PetStateStore.getInstance(pet).getPetName());
        assertTrue(StatusFlags.getInstance(pet).isEggHatched());

        // A second start skips hatching.
        launch(MainActivity.class);
        // This fails if MainActivity started the hatch screen, which shows that the stored hatched
        // flag routes a second start straight to the pet screen.
        follow(ElectronicPetMachineActivity.class);
    }
}
