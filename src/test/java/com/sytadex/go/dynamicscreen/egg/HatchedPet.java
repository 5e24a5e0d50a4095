package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.time.Duration;

/**
 * A new user's way to the pet screen, as StartApp takes it (hatch, naming), then the first-run guide the pet screen
 * shows (GuideOverlay: touch the pet, feed a biscuit, "got it"), which holds every other touch until it is done.
 */
final class HatchedPet {
    private HatchedPet() {
    }

    /** Starts the app as a new user, hatches and names the pet; returns the pet screen before its surface exists. */
    static ElectronicPetMachineActivity hatchAndName() throws Exception {
        EggTestSupport.setUpDevice();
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
        while (runNextService() != null) {
            // The services started on hatching (PetThreadDaemonService).
        }
        return pet;
    }

    /** Shows the pet screen's surface (that creates EggScreenController) and walks through the first-run guide. */
    static SurfaceView showAndFinishGuide(ElectronicPetMachineActivity pet) {
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        createSurface(surface);
        frame(pet);
        assertEquals(0, GuideOverlay.stage);
        // Touch the pet; the guide moves on 3 s later.
        tapDesign(surface, 0.5f * GameHelper.designWidth, 0.58f * GameHelper.designHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, GuideOverlay.stage);
        frame(pet);
        // The feed button, then the biscuit in the feed menu; 2.5 s later the guide shows the fuller belly.
        tapDesign(surface, 0.26f * GameHelper.designWidth, 0.6725f * GameHelper.designHeight);
        frame(pet);
        tapDesign(surface, 0.215f * GameHelper.designWidth, 0.6f * GameHelper.designHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(4, GuideOverlay.stage);
        for (int i = 0; i < 40 && GuideOverlay.stage == 4; i++) {
            frame(pet);
        }
        assertEquals(5, GuideOverlay.stage);
        // "Got it".
        tapDesign(surface, 0.775f * GameHelper.designWidth, 0.8f * GameHelper.designHeight);
        assertTrue("guide done", SceneUtils.isSoundEnabled);
        assertTrue(StatusFlags.getInstance(GameHelper.getContext()).getFlag5());
        frame(pet);
        return surface;
    }

    /** A tap on the pet screen as last drawn, at a point given as fractions of the design size; then a frame. */
    static void tap(ElectronicPetMachineActivity pet, SurfaceView surface, float x, float y) {
        frame(pet);
        tapDesign(surface, x * GameHelper.designWidth, y * GameHelper.designHeight);
        frame(pet);
    }
}
