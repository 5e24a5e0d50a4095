package com.sytadex.go.dynamicscreen.egg.game;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport.Frame;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Whack-a-hamster from the pet screen's game panel. The game's classes are instrumented so that their clock
 * (System.currentTimeMillis) is Robolectric's: the 30 s round and the frame timings run on the main looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.sytadex.go.dynamicscreen.egg.game")
public class HamsterGameTest {
    private SurfaceView game;

    @Test
    public void roundScoresAndPaysTheScoreInGold() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        tapPetScreen(pet, 0.571f, 0.6725f); // Game: the game panel (GameEntry)
        tapPetScreen(pet, 0.516f, 0.600f); // its whack-a-hamster button (GameEntry.whacPosCfg)
        HamsterGameActivity activity = follow(HamsterGameActivity.class);
        game = findSurface(activity.getWindow().getDecorView());
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        int goldBefore = store.getInterval();
        long expBefore = store.getExperience();

        // The start panel's button sits below the centred panel (StartPanel.isInStartButton).
        assertEquals(0, GameState.state);
        draw();
        tap(360, 640 + bitmap("game_start_panel_bg").getHeight() / 2 + bitmap("game_start_btn").getHeight() / 2);
        passMillis(1000);
        assertEquals("round running", 1, GameState.state);

        // Holes open one by one, 200 ms apart; at most one per round shows the pet. Tap every hole at each step
        // until a hamster is hit: the hit shows "+5" and the score is 5 (a pet hit before it leaves 0 at 0).
        Bitmap hole = bitmap("hole");
        boolean hit = false;
        for (int step = 0; step < 10 && !hit; step++) {
            draw();
            idle();
            for (int i = 0; i < 9; i++) {
                tap(25 + 225 * (i % 3) + hole.getWidth() / 2f, 450 + 200 * (i / 3) + hole.getHeight() / 2f);
            }
            hit = draw().texts.contains("+5");
            passMillis(200);
        }
        assertTrue("a hamster was hit", hit);
        assertEquals(5, GameState.score);

        // The 30 s run out; the holes finish their animations, then the result panel shows.
        passMillis(30000);
        for (int i = 0; i < 100 && GameState.state != 3; i++) {
            draw();
            passMillis(110);
        }
        assertEquals("result panel", 3, GameState.state);
        Frame result = draw();
        int expected = 5 + (result.texts.contains("+100") ? 100 : 0) + (result.texts.contains("+50") ? 50 : 0);
        assertTrue(result.texts.toString(),
                result.texts.contains(activity.getString(R.string.game_over_score) + expected));
        assertEquals("the score is paid in gold", goldBefore + expected, store.getInterval());
        assertEquals(expBefore + 15, store.getExperience());

        // Exit on the result panel (its top right button) closes the game.
        tap(510, 640 - bitmap("game_over_panel_bg").getHeight() * 0.6f + bitmap("game_exit_btn").getHeight());
        assertTrue(activity.isFinishing());
    }

    private static Bitmap bitmap(String name) {
        return BitmapCache.getInstance(GameHelper.getContext()).getBitmap(name);
    }

    private static void passMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One frame as GameSurfaceView.DrawThread draws it. */
    private Frame draw() {
        Frame frame = new Frame(Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888));
        frame.save();
        GameManager.getInstance(GameHelper.getContext()).draw(frame);
        frame.restore();
        return frame;
    }

    /** A tap at design coordinates (DisplayConfig scales the 720x1280 design to the screen). */
    private void tap(float x, float y) {
        float px = x * DisplayConfig.scaleX;
        float py = y * DisplayConfig.scaleY;
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
        idle();
    }
}
