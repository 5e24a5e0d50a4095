package com.sytadex.go.dynamicscreen.egg.game;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.MainActivity;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;

import java.time.Duration;

/**
 * Test driver (not a test): a new user's start (hatch, naming, the pet screen's guide, as StartApp and the guide's
 * targets in GuideOverlay), ending on the home page with the game panel (GameEntry) open. Taps are in design units.
 */
public final class GamePanel {
    /** GameEntry's buttons (GameEntry.*PosCfg times 720x1280). */
    static final float[] MOLE = {0.516f * 720, 0.600f * 1280};
    static final float[] TILES = {0.655f * 720, 0.600f * 1280};
    static final float[] GAME_2048 = {0.390f * 720, 0.600f * 1280};

    final ElectronicPetMachineActivity pet;
    final SurfaceView surface;

    private GamePanel(ElectronicPetMachineActivity pet, SurfaceView surface) {
        this.pet = pet;
        this.surface = surface;
    }

    /** The start up to the pet screen, drawn once. */
    public static ElectronicPetMachineActivity petScreen() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        while (runNextService() != null) {
            // The services the Application started.
        }
        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        createSurface(egg);
        for (int i = 0; i < 12; i++) {
            tapDesign(egg, 360, 640);
            frame(hatch);
        }
        for (int i = 0; i < 30; i++) {
            frame(hatch);
        }
        NameSetActivity naming = follow(NameSetActivity.class);
        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        ((Button) naming.findViewById(R.id.confirm_btn)).performClick();

        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        createSurface(surface);
        frame(pet);
        return pet;
    }

    static GamePanel open() throws Exception {
        ElectronicPetMachineActivity pet = petScreen();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        // The guide: touch the pet, then Feed and the cookie, then its last step ends on the Game button.
        tapDesign(surface, 0.5f * 720, 0.58f * 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tapDesign(surface, 0.26f * 720, 0.6725f * 1280);
        frame(pet);
        tapDesign(surface, 0.215f * 720, 0.6f * 1280);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (int i = 0; i < 40; i++) {
            frame(pet);
        }
        tapDesign(surface, 0.571f * 720, 0.6725f * 1280);
        frame(pet);
        return new GamePanel(pet, surface);
    }

    /** Taps a button of the game panel; the app handles the message it sends. */
    void tap(float[] button) {
        tapDesign(surface, button[0], button[1]);
        frame(pet);
    }
}
