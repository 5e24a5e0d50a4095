package com.sytadex.go.dynamicscreen.egg.game;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * TapTap (PlayMainActivity) from the pet screen's game panel, in its three modes. The game's classes are instrumented
 * so that their clock (System.currentTimeMillis) is Robolectric's, and GameView's frames are drawn as its GameThread
 * draws them. The tiles are placed at random: each tap goes to the lowest tile the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.sytadex.go.dynamicscreen.egg.game")
public class TapTapTest {
    private PlayMainActivity activity;
    private GameView game;
    private GameView.GameThread renderer;

    @Test
    public void tilesInOrderScoreAndEachModeEndsByItsRule() throws Exception {
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        tapPetScreen(pet, 0.571f, 0.6725f); // Game: the game panel (GameEntry)
        tapPetScreen(pet, 0.655f, 0.600f); // its TapTap button (GameEntry.footplatePosCfg)
        activity = follow(PlayMainActivity.class);

        // Classic: 50 tiles in order against the clock; the time is the score (a new best), paid by its bonus.
        PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
        int gold = store.getInterval();
        start(R.drawable.game_button_selected_classic);
        tapTiles(50);
        Dialog result = resultDialog();
        // The clock runs from the start tile to the 50th: 49 steps of 50 ms.
        assertTrue(texts(result).toString(), texts(result).contains("2.450\""));
        assertNotNull("new best", shownWithBackground(result, R.drawable.gameover_newbest));
        assertTrue(texts(result).toString(), texts(result).contains("+800"));
        click(result, R.drawable.game_home);
        assertEquals(gold + 800, store.getInterval());

        // Arcade: the board moves by itself. A wrong tap ends the game (a new best here); in the next game a tile
        // that scrolls away unplayed ends it, and the dialog shows its score and the best.
        start(R.drawable.game_button_selected_classic_arcade);
        tapTiles(3);
        tapWrong();
        frame();
        assertTrue("a wrong tap ends the game at once", over());
        result = resultDialog();
        assertTrue(texts(result).toString(), texts(result).contains("3"));
        assertNotNull("new best", shownWithBackground(result, R.drawable.gameover_newbest));
        click(result, R.drawable.game_button_again);
        tapTiles(2);
        result = resultDialog();
        assertTrue(texts(result).toString(), texts(result).contains("2"));
        assertTrue(texts(result).toString(), texts(result).contains(activity.getString(R.string.game_best) + "3"));
        click(result, R.drawable.game_home);

        // Zen: the game runs 30 s, then ends with the tiles tapped as its score, paid by its bonus (250 to 319: 700).
        gold = store.getInterval();
        start(R.drawable.game_button_selected_zen);
        tapTiles(250);
        passMillis(16500);
        frame();
        frame();
        assertFalse("still running at 29 s", over());
        passMillis(1100);
        frame();
        frame();
        assertTrue("over at 30 s", over());
        result = resultDialog();
        assertTrue(texts(result).toString(), texts(result).containsAll(List.of("250", "+700")));
        click(result, R.drawable.game_home);
        assertEquals(gold + 700, store.getInterval());
    }

    /** Taps a mode button of the menu; the game view comes up with a new board. */
    private void start(int modeButton) {
        View button = EggTestSupport.shownWithBackground(activity.getWindow().getDecorView(), modeButton);
        assertNotNull("menu button", button);
        button.performClick();
        idle();
        game = (GameView) findSurface(activity.getWindow().getDecorView());
        if (renderer == null) {
            renderer = game.new GameThread(game.getHolder());
        }
        frame();
    }

    /** Taps the lowest tile on the board (the start tile first) as soon as it is in the bottom two rows. */
    private void tapTiles(int count) {
        for (int tapped = 0, step = 0; tapped < count; step++) {
            assertTrue("tiles to tap", step < 400);
            int row = 0;
            while (GameEngine.isRowFull(row)) {
                row++;
            }
            if (row <= 1) {
                int column = 0;
                while (GameEngine.isCellFree(column, row)) {
                    column++;
                }
                tapCell(column, row);
                tapped++;
            }
            passMillis(50);
            frame();
        }
    }

    /** Taps an empty cell of the row to play. */
    private void tapWrong() {
        int row = 0;
        while (GameEngine.isRowFull(row)) {
            row++;
        }
        int column = 0;
        while (!GameEngine.isCellFree(column, row)) {
            column++;
        }
        tapCell(column, row);
    }

    private void tapCell(int column, int row) {
        float x = GameEngine.cellWidth * column + GameEngine.cellWidth / 2;
        float y = GameEngine.cellHeight * (3 - row) + GameEngine.scrollOffset + GameEngine.cellHeight / 2;
        long now = SystemClock.uptimeMillis();
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The game-over dialog (GameDialog with GameOverView) shows. */
    private static boolean over() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof GameDialog && dialog.isShowing();
    }

    /** Frames go on until the game-over dialog shows; its buttons answer after a second. */
    private Dialog resultDialog() {
        for (int i = 0; i < 100 && !over(); i++) {
            frame();
            passMillis(50);
        }
        assertTrue("result dialog", over());
        passMillis(1000);
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, int buttonImage) {
        View button = shownWithBackground(dialog, buttonImage);
        assertNotNull("dialog button", button);
        button.performClick();
        idle();
    }

    /** One frame as GameView.GameThread draws it. */
    private void frame() {
        renderer.drawFrame(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        idle();
    }

    private static void passMillis(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View shownWithBackground(Dialog dialog, int image) {
        return EggTestSupport.shownWithBackground(dialog.getWindow().getDecorView(), image);
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
