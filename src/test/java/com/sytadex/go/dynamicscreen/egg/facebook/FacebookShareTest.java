/*
 * Checks that sharing a level-up signs the user in to Facebook first. Giving the pet 75 experience
 * at once raises it to level 2, and the screen is drawn before the share button on it is tapped.
 * On the Facebook page, sign-in and then confirm lead to the share, after which the page finishes.
 * The share's content is read back from the "ShareDialog" log tag: exactly one entry, carrying the
 * level-up title, the level 2 description and the link.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Job: share a level-up on Facebook. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookShareTest {
    @Test
    public void levelUpShareSignsInAndSharesTheLevel() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        // A pet earns 10 experience an active minute; it is given the 75 of level 2 at once.
        PetStateStore.getInstance(GameHelper.getContext()).addExperience(75);
        idle();
        frame(pet);
        tapPetScreen(pet, 0.5f, 0.64f); // "share"

        FacebookHomeActivity home = follow(FacebookHomeActivity.class);
        home.findViewById(R.id.loginButton).performClick();
        waitFor("the Facebook user", () -> FacebookContext.getInstance().getCurrentFBUser() != null);
        home.findViewById(R.id.conform).performClick();
        // No publish-permission dialog is handled here: confirm alone goes on to the share, and
        // the page then finishes.
        waitFor("the share to end", home::isFinishing);

        List<String> shared = ShadowLog.getLogsForTag("ShareDialog").stream().map(l -> l.msg)
                .collect(Collectors.toList());
        // A single log line means the share ran once; each assertion prints the logged line if its
        // text is missing.
        assertEquals(1, shared.size());
        assertTrue(shared.get(0), shared.get(0).contains("title: Level up!, description: My pet has reached level 2!"));
        assertTrue(shared.get(0), shared.get(0).contains("link: https://www.example.com/egg/level"));
    }
}
