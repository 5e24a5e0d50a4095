package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.createSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.frame;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.shownWithBackground;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesign;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropData;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;
import com.sytadex.go.dynamicscreen.egg.game.GameView;
import com.sytadex.go.dynamicscreen.egg.game.PlayMainActivity;
import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Gotcha: a game's result brings the mystery box (40032, GotchaDialog); opened, it is locked; its unlock conditions
 * (UnlockConditionDrawer) offer a Facebook share, which (sign-in and share stand-ins) wins a prop (40034, GotchaView).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GotchaTest {

    @Test
    public void boxAfterAGameIsUnlockedByAShareAndGivesAProp() throws Exception {
        ElectronicPetMachineActivity pet = EggTestSupport.petScreenAfterFirstRunGuide();
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        waitFor("the props from the server", () -> PropCache.isPropsAvailable(pet));

        playTapTapToItsEnd(pet);
        openTheBox(pet, surface);
        assertTrue(shows(pet, R.string.unlock_text_condition_share));
        tapDesign(surface, 360, 845); // Share

        FacebookHomeActivity facebook = follow(FacebookHomeActivity.class);
        facebook.findViewById(R.id.loginButton).performClick();
        waitFor("the sign-in", () -> facebook.findViewById(R.id.conform).isShown());
        assertNull("nothing won before the share", wonProp(pet));
        facebook.findViewById(R.id.conform).performClick();
        waitFor("the share", facebook::isFinishing);

        PropData prop = wonProp(pet);
        assertTrue(shows(pet, R.string.gotcha_success_content, prop.name));
        tapDesign(surface, 360, 845); // Share (the win): Facebook's share screen, the box's dialog closed
        follow(FacebookHomeActivity.class);
        assertFalse(shows(pet, R.string.gotcha_success_content, prop.name));
    }

    /**
     * The TapTap game from the home page's game panel, played to its end (the start tile, then a wrong tile), left
     * by its result's home button and back: the game's result brings the box, whose chance is the A/B config's
     * "boxProbability" (StatsUploader stores it), here 1.
     */
    static void playTapTapToItsEnd(ElectronicPetMachineActivity pet) {
        UtilsPreferences.getInstance().setFloat("boxProbability", 1f);
        SurfaceView surface = findSurface(pet.getWindow().getDecorView());
        tapDesign(surface, 411, 861); // Game
        frame(pet);
        tapDesign(surface, 472, 768); // TapTap
        // Its controller is kept to end the Activity after it finishes, as the system does.
        ActivityController<PlayMainActivity> game = Robolectric.buildActivity(PlayMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu slides in
        View root = game.get().getWindow().getDecorView();
        shownWithBackground(root, R.drawable.game_button_selected_classic).performClick();
        GameView board = (GameView) findSurface(root);
        createSurface(board);
        // Where the start tile and the next tile are, as the player sees them.
        int startColumn = 0;
        int tileColumn = 0;
        for (int x = 0; x < 4; x++) {
            startColumn = GameEngine.board[x][1] == 0 ? x : startColumn;
            tileColumn = GameEngine.board[x][2] == 1 ? x : tileColumn;
        }
        tap(board, (startColumn + 0.5f) * GameEngine.cellWidth, 2.5f * GameEngine.cellHeight);
        tap(board, ((tileColumn + 1) % 4 + 0.5f) * GameEngine.cellWidth, 1.5f * GameEngine.cellHeight);
        board.getScreenshot(); // a frame, as the game's draw thread draws it: it shows the result
        idle();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // its buttons wait a second
        shownWithBackground(result.getWindow().getDecorView(), R.drawable.game_home).performClick();
        game.get().onBackPressed();
        assertTrue(game.get().isFinishing());
        game.pause().stop().destroy();
        idle();
    }

    /** Back on the pet screen: the box's intro, a tap on the box, then its Unlock button. */
    static void openTheBox(ElectronicPetMachineActivity pet, SurfaceView surface) {
        for (int i = 0; i < 6; i++) {
            frame(pet);
        }
        assertTrue(shows(pet, R.string.gotcha_content));
        tapDesign(surface, 360, 614); // the box: locked
        assertTrue(shows(pet, R.string.gotcha_to_unlock));
        tapDesign(surface, 360, 858); // Unlock
        frame(pet);
    }

    /** Whether the pet screen's next frame shows the text (a wrapped text is drawn line by line). */
    static boolean shows(ElectronicPetMachineActivity pet, int text, Object... args) {
        String drawn = String.join(" ", frame(pet).texts).replaceAll("\\s+", " ");
        return drawn.contains(pet.getString(text, args).replaceAll("\\s+", " "));
    }

    /** The prop the box gave, by the counts the pet owns; null when none. */
    static PropData wonProp(ElectronicPetMachineActivity pet) {
        EggPreferences owned = new EggPreferences(pet);
        List<PropData> props = PropCache.getProps(pet);
        PropData won = null;
        int count = 0;
        for (PropData prop : props) {
            if (owned.getInt("" + prop.id, 0) > 0) {
                won = prop;
                count += owned.getInt("" + prop.id, 0);
            }
        }
        assertTrue("at most one prop won", count <= 1);
        return won;
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
