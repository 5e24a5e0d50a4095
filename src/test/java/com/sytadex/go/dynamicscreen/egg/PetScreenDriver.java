package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * A new user's way to the pet screen for the T7 tests (Facebook, daily gift, Play Games): the app started from its
 * launcher, the egg tapped until it hatches, a name typed, and the first-run guide played through as it asks
 * (touch the pet, feed it a biscuit, "got it").
 */
public final class PetScreenDriver {
    private PetScreenDriver() {
    }

    /** The pet screen of a newly hatched pet, its surface created and the guide done. */
    public static ElectronicPetMachineActivity hatchedPetScreen() throws Exception {
        EggTestSupport.setUpDevice();
        // An installed app is signed (FacebookHomeActivity logs its key hash); Robolectric's package has no signature.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        launch(MainActivity.class);
        while (runNextService() != null) {
            // The services the Application started.
        }
        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        createSurface(egg);
        for (int i = 0; i < 12; i++) {
            tapDesign(egg, GameHelper.designWidth / 2f, GameHelper.designHeight / 2f);
            frame(hatch);
        }
        for (int i = 0; i < 30; i++) {
            frame(hatch);
        }
        NameSetActivity naming = follow(NameSetActivity.class);
        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        ((Button) naming.findViewById(R.id.confirm_btn)).performClick();
        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        createSurface(findSurface(pet.getWindow().getDecorView()));
        frame(pet);
        playGuide(pet);
        return pet;
    }

    /** The first-run guide (GuideOverlay), tapped where its circles are drawn (design units). */
    private static void playGuide(ElectronicPetMachineActivity pet) {
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        float w = GameHelper.designWidth;
        float h = GameHelper.designHeight;
        tapDesign(surface, w * 0.5f, h * 0.58f); // the pet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        frame(pet);
        tapDesign(surface, w * 0.26f, h * 0.6725f); // the feed button
        frame(pet);
        tapDesign(surface, w * 0.215f, h * 0.6f); // the biscuit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        for (int i = 0; i < 40 && GuideOverlay.stage != 5; i++) {
            frame(pet);
        }
        tapDesign(surface, w * 0.775f, h * 0.8f); // "got it"
        frame(pet);
        assertTrue("the guide is done", SceneUtils.isSoundEnabled);
    }

    /** Taps the surface at a point in design units and draws the next frame. */
    public static void tap(ElectronicPetMachineActivity pet, float x, float y) {
        tapDesign(findSurface(pet.getWindow().getDecorView()), x, y);
        frame(pet);
    }
}
