package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceView;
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

/** Issue 13, first start: hatch the egg, name the pet, the pet screen; a second start goes straight there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirstStartTest {
    @Test
    public void hatchNameAndLandOnThePetScreen() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        while (runNextService() != null) {
            // The services the Application started.
        }
        assertFalse(StatusFlags.getInstance(RuntimeEnvironment.getApplication()).isEggHatched());

        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        createSurface(egg);
        // Tap the egg (one step of its animation a frame) until the naming screen is asked for.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            tapDesign(egg, GameHelper.designWidth / 2f, GameHelper.designHeight / 2f);
            frame(hatch);
        }
        NameSetActivity naming = follow(NameSetActivity.class);
        Button confirm = naming.findViewById(R.id.confirm_btn);

        // An empty name keeps the dialog open and saves nothing.
        confirm.performClick();
        EggTestSupport.idle();
        assertFalse(naming.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(StatusFlags.getInstance(naming).isEggHatched());

        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        confirm.performClick();
        assertTrue(naming.isFinishing());
        assertTrue(hatch.isFinishing());
        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        createSurface(findSurface(pet.getWindow().getDecorView()));
        frame(pet);
        assertEquals("Momo", PetStateStore.getInstance(pet).getPetName());
        assertTrue(StatusFlags.getInstance(pet).isEggHatched());

        // A second start skips hatching.
        launch(MainActivity.class);
        follow(ElectronicPetMachineActivity.class);
    }
}
