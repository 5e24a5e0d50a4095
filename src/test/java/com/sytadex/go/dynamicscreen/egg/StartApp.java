package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.namePet;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.save;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showHatchScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.showPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.startAsNewUser;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapEggUntilHatched;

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
        startAsNewUser();

        EPMHatchActivity hatch = showHatchScreen();
        save("1-hatch", frame(hatch));
        tapEggUntilHatched(hatch);
        save("2-hatched", frame(hatch));

        NameSetActivity naming = follow(NameSetActivity.class);
        save("3-naming", frame(naming));
        ElectronicPetMachineActivity pet = namePet(naming, "Momo");
        showPetScreen(pet);
        save("4-pet", frame(pet));
    }
}
