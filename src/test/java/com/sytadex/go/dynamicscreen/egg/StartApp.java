package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.runNextService;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.save;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;

import android.view.SurfaceView;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.setting.NameSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README command 2, `mvn -B test -Dtest=StartApp`): the launcher MainActivity with the real Application,
 * the stand-in server behind the placeholder hosts, and a new user's first steps. For each screen shown it writes
 * target/start/NAME.png (what is drawn) and NAME.txt (the visible texts). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        while (runNextService() != null) {
            // The services the Application started.
        }

        EPMHatchActivity hatch = follow(EPMHatchActivity.class);
        SurfaceView egg = findSurface(hatch.getWindow().getDecorView());
        createSurface(egg);
        save("1-hatch", frame(hatch));
        // Tap the egg until it hatches; the animation moves one step a frame.
        for (int i = 0; i < 12; i++) {
            tapDesign(egg, GameHelper.designWidth / 2f, GameHelper.designHeight / 2f);
            frame(hatch);
        }
        for (int i = 0; i < 30; i++) {
            frame(hatch);
        }
        save("2-hatched", frame(hatch));

        NameSetActivity naming = follow(NameSetActivity.class);
        save("3-naming", frame(naming));
        ((EditText) naming.findViewById(R.id.add_content)).setText("Momo");
        ((Button) naming.findViewById(R.id.confirm_btn)).performClick();

        ElectronicPetMachineActivity pet = follow(ElectronicPetMachineActivity.class);
        createSurface(findSurface(pet.getWindow().getDecorView()));
        frame(pet);
        save("4-pet", frame(pet));
    }
}
