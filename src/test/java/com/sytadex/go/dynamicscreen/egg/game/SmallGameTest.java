package com.sytadex.go.dynamicscreen.egg.game;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.petScreenAfterFirstRunGuide;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapPetScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport.Frame;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The 2048 game from the pet screen's game panel. New tiles fall at random; the swipes go round the four directions
 * until a move merges tiles (every board reaches one before it fills, unless its 16 tiles come as a checkerboard of 2s
 * and 4s), and each move is checked against what holds for every draw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmallGameTest {
    private static final int[][] SWIPES = {{-1, 0}, {0, -1}, {1, 0}, {0, 1}};

    @Test
    public void movesMergeTilesAndScore() throws Exception {
        // The A/B configuration's default, as StatsUploader stores it: the panel shows the 2048 button.
        UtilsPreferences.getInstance().setInt("isShowUnityIcon", 1);
        ElectronicPetMachineActivity pet = petScreenAfterFirstRunGuide();
        tapPetScreen(pet, 0.571f, 0.6725f); // Game: the game panel (GameEntry)
        tapPetScreen(pet, 0.390f, 0.600f); // its 2048 button (GameEntry.game2048PosCfg)
        SmallGameActivty game = follow(SmallGameActivty.class);
        View board = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);

        String scoreText = game.getString(R.string.small_game_score, 0);
        List<String> shown = draw(board);
        assertEquals(scoreText, shown.get(0));
        assertEquals("two tiles", 2, tiles(shown).size());

        int score = 0;
        for (int i = 0; i < 60 && score == 0; i++) {
            List<Integer> before = tiles(shown);
            swipe(board, SWIPES[i % 4][0], SWIPES[i % 4][1]);
            shown = draw(board);
            List<Integer> after = tiles(shown);
            int added = sum(after) - sum(before);
            if (added == 0) {
                assertEquals("nothing moved", before.size(), after.size());
                continue;
            }
            // A move that changes the board keeps its sum and adds one new 2 or 4; merged pairs become one tile.
            assertTrue("new tile " + added, added == 2 || added == 4);
            int merges = before.size() + 1 - after.size();
            score = Integer.parseInt(shown.get(0).replaceAll("\\D", ""));
            assertEquals(shown.get(0), game.getString(R.string.small_game_score, score));
            assertEquals("a move scores only by merging", merges > 0, score > 0);
            assertTrue("each merge scores its new tile (4 at least)", score >= 4 * merges && score % 2 == 0);
        }
        assertTrue("a move merged tiles", score > 0);
    }

    /** A swipe of 150 px from the middle of the board, one way. */
    private static void swipe(View board, int dx, int dy) {
        float x = board.getWidth() / 2f;
        float y = board.getHeight() / 2f;
        float length = 150 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx * length,
                y + dy * length, 0));
        idle();
    }

    /** The texts the board draws: the score line, then each tile's value. */
    private static List<String> draw(View board) {
        Frame frame = new Frame(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
        board.draw(frame);
        return frame.texts;
    }

    /** The tile values drawn (every text after the score line). */
    private static List<Integer> tiles(List<String> texts) {
        List<Integer> tiles = new ArrayList<>();
        for (String text : texts.subList(1, texts.size())) {
            tiles.add(Integer.parseInt(text));
        }
        return tiles;
    }

    private static int sum(List<Integer> values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }
}
