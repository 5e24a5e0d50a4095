/*
 * Draws an animated pet on a Canvas by cycling bitmap frames chosen by an integer state code, such
 * as idle, feed, drink, clean, treat, sleep or die. PetRenderer reads level, species and health
 * from PetStateStore and forwards draw, touch and state calls to its inner PetAnimator.
 * PetAnimator picks anchor positions and frame tables once, when it is built, from the level band
 * (below 6, 6 to 15, 16 and up) and the species; an unknown species may come from an external
 * pack. On each draw it measures elapsed time, advances the frame index and timer of the current
 * state, and paints one or more layers. One-shot animations return to idle 20001 through
 * applyState, and taps and some animation ends post messages to handlers owned elsewhere.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.BitmapCache;
import com.sytadex.go.dynamicscreen.egg.expandpet.PetConfig;
import com.sytadex.go.dynamicscreen.egg.expandpet.PetConfigParser;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import java.io.File;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Draws the pet from bitmap frames and drives its state animations.
 */
public class PetRenderer {

	/**
	 * Each pair is an (x, y) anchor given as fractions of GameHelper.designWidth and designHeight,
	 * which setupPosition multiplies out. For a 720×1280 design size, CENTER_DEFAULT puts the body
	 * centre at (360, 742.4).
	 */
	private static final float[] CENTER_DEFAULT = { 0.50f, 0.58f };
	private static final float[] CENTER_BELOW = { 0.50f, 0.545f };
	private static final float[] CENTER_LOW = { 0.50f, 0.55f };
	private static final float[] CENTER_MID = { 0.50f, 0.61f };
	private static final float[] CENTER_SHIFT_LEFT = { 0.49f, 0.58f };
	/**
	 * setupPosition multiplies both entries of this pair by designWidth to get headX and headY,
	 * which is why the second value is above 1. With a design width of 720 it yields (352.8,
	 * 745.2).
	 */
	private static final float[] BODY_OFFSET_TALL = { 0.49f, 1.035f };
	private static final float[] CENTER_SHIFT_B = { 0.49f, 0.58f };
	/**
	 * Only the y fraction is read, by drawJumpLayer, to place the towel item. The hand and body
	 * use other anchors.
	 */
	private static final float[] CENTER_ALT = { 0.585f, 0.585f };
	// vertical hand position for each towel frame
	private static final float[] SHADOW_OFFSETS = { 0.59f, 0.59f, 0.59f, 0.59f,
			0.588f, 0.588f, 0.585f, 0.585f, 0.58f, 0.585f, 0.58f, 0.585f,
			0.58f, 0.585f, 0.588f, 0.588f
	};

	/**
	 * Idle loop for levels below 6. loadPhaseOneFrames copies exactly eight names into new
	 * Bitmap[8], so this table and that size must stay equal.
	 */
	private static final String[] IDLE_FRAME_NAMES = {
			"pet_1n_1",
			"pet_1n_2",
			"pet_1n_3",
			"pet_1n_4",
			"pet_1n_5",
			"pet_1n_6",
			"pet_1n_7",
			"pet_1n_8",
	};

	/**
	 * Frames for state 20002. advanceIdle may enter it at levels 3 to 5 after a full idle loop,
	 * and advanceAdd plays it and then returns to idle with even odds.
	 */
	private static final String[] LV3_ADD_FRAME_NAMES = {
			"pet_n_lv3_add_1",
			"pet_n_lv3_add_2",
			"pet_n_lv3_add_3",
			"pet_n_lv3_add_4",
	};

	/**
	 * Phase-one sick pair. advanceSick holds the first frame for more than 30 draw calls and later
	 * frames for more than 3, so the pet rests on frame 1 and flicks briefly to frame 2.
	 */
	private static final String[] SICK_FRAME_NAMES = {
			"pet_sick_1",
			"pet_sick_2",
	};

	/**
	 * Heavy-sick frames take priority over every other idle variant, in both applyState and draw.
	 */
	private static final String[] HEAVY_SICK_FRAME_NAMES = {
			"pet_heavy_sick_1",
			"pet_heavy_sick_2",
	};

	/**
	 * Repeating 3 and 4 makes the end of the think loop play twice without extra bitmaps. Each
	 * entry stays up for one 4.0 timer step.
	 */
	private static final String[] THINK_FRAME_NAMES = {
			"pet_think_1",
			"pet_think_2",
			"pet_think_3",
			"pet_think_4",
			"pet_think_3",
			"pet_think_4",
	};

	/**
	 * Cheer plays once in state 20004. Below level 6, draw lifts it by 12% of the first frame's
	 * height.
	 */
	private static final String[] CHEER_FRAME_NAMES = {
			"pet_1c_1",
			"pet_1c_2",
			"pet_1c_3",
			"pet_1c_4",
			"pet_1c_5",
	};

	/**
	 * Jump uses the shortest step, 2.0 units of 60 ms, so its seven entries take roughly 7 × 120
	 * ms before advanceJump returns to idle.
	 */
	private static final String[] JUMP_FRAME_NAMES = {
			"pet_jump_1",
			"pet_jump_2",
			"pet_jump_3",
			"pet_jump_4",
			"pet_jump_5",
			"pet_jump_6",
			"pet_jump_7",
	};

	/**
	 * Feeding strip for levels below 6 in state 20016. It is drawn alone, with no item or hand
	 * overlay.
	 */
	private static final String[] FEED_COOKIE_FRAME_NAMES = {
			"pet_feed_cookie_1",
			"pet_feed_cookie_2",
			"pet_feed_cookie_3",
			"pet_feed_cookie_4",
			"pet_feed_cookie_5",
			"pet_feed_cookie_6",
			"pet_feed_cookie_7",
	};

	/**
	 * Drink strip for levels below 6 in state 20017. loadPhaseOneFrames sizes milkFrames to five
	 * to match.
	 */
	private static final String[] FEED_MILK_FRAME_NAMES = {
			"pet_feed_milk_1",
			"pet_feed_milk_2",
			"pet_feed_milk_3",
			"pet_feed_milk_4",
			"pet_feed_milk_5",
	};

	/**
	 * The 5, 6, 5, 6 tail repeats the last scrub motion. advanceBath then holds the final entry
	 * and returns to idle.
	 */
	private static final String[] BATHE_FRAME_NAMES = {
			"pet_clean_bathe_1",
			"pet_clean_bathe_2",
			"pet_clean_bathe_3",
			"pet_clean_bathe_4",
			"pet_clean_bathe_5",
			"pet_clean_bathe_6",
			"pet_clean_bathe_5",
			"pet_clean_bathe_6",
	};

	/**
	 * Like bathing, the 5, 6 pair plays twice, and the strip ends on frame 7, which is held for
	 * the step on which idle resumes.
	 */
	private static final String[] SWEEP_FRAME_NAMES = {
			"pet_clean_sweep_1",
			"pet_clean_sweep_2",
			"pet_clean_sweep_3",
			"pet_clean_sweep_4",
			"pet_clean_sweep_5",
			"pet_clean_sweep_6",
			"pet_clean_sweep_5",
			"pet_clean_sweep_6",
			"pet_clean_sweep_7",
	};

	/**
	 * Played once in state 200010 by advancePill, then idle.
	 */
	private static final String[] PILL_FRAME_NAMES = {
			"pet_treat_pill_1",
			"pet_treat_pill_2",
			"pet_treat_pill_3",
			"pet_treat_pill_4",
			"pet_treat_pill_5",
	};

	/**
	 * Played once in state 20011 by advanceInjection, then idle.
	 */
	private static final String[] INJECTION_FRAME_NAMES = {
			"pet_treat_injection_1",
			"pet_treat_injection_2",
			"pet_treat_injection_3",
			"pet_treat_injection_4",
	};

	/**
	 * Sofa sleep loops in state 20013 with a 6.0 step, about 360 ms per frame. Later phases also
	 * load these names into quiltFrames.
	 */
	private static final String[] SOFA_FRAME_NAMES = {
			"pet_sleep_sofa_1",
			"pet_sleep_sofa_2",
			"pet_sleep_sofa_3",
			"pet_sleep_sofa_4",
	};

	/**
	 * Only phase one loads these quilt names. The other loaders fill quiltFrames from their sofa
	 * tables.
	 */
	private static final String[] QUILT_FRAME_NAMES = {
			"pet_sleep_quilt_1",
			"pet_sleep_quilt_2",
			"pet_sleep_quilt_3",
			"pet_sleep_quilt_4",
	};

	/**
	 * In state 20015 the first two frames loop until the pet is tapped. After the tap, advanceDie
	 * alternates between the last two.
	 */
	private static final String[] DIE_FRAME_NAMES = {
			"pet_die_1",
			"pet_die_2",
			"pet_die_3",
			"pet_die_4",
	};

	/**
	 * The first two names are level-specific and the rest are shared with PILL_LV16_FRAME_NAMES.
	 * Used in state 20035, where the last frame is held while the cloud plays over it.
	 */
	private static final String[] PILL_LV6_FRAME_NAMES = {
		"pet_pill_lv6_1",
		"pet_pill_lv6_2",
		"pet_pill_3",
		"pet_pill_4",
		"pet_pill_5",
		"pet_pill_6",
		"pet_pill_7",
	};

	/**
	 * Two-frame cloud drawn on top once a lv6 or lv16 pill strip reaches its last frame.
	 * fadeOutCloud then fades it out.
	 */
	private static final String[] PILL_CLOUD_FRAME_NAMES = {
		"pet_pill_cloud_1",
		"pet_pill_cloud_2",
	};

	/**
	 * Counterpart of PILL_LV6_FRAME_NAMES for state 20036. It differs only in the first two
	 * images.
	 */
	private static final String[] PILL_LV16_FRAME_NAMES = {
		"pet_pill_lv16_1",
		"pet_pill_lv16_2",
		"pet_pill_3",
		"pet_pill_4",
		"pet_pill_5",
		"pet_pill_6",
		"pet_pill_7",
	};

	/**
	 * Sixteen entries: frames 1 to 4 three times, then 5 to 8 once, so the longer motion appears
	 * once per loop. loadPhaseTwoFrames allocates 16 to match.
	 */
	private static final String[] LV6_IDLE_FRAME_NAMES = {
		"pet_lv6_1n_1",
		"pet_lv6_1n_2",
		"pet_lv6_1n_3",
		"pet_lv6_1n_4",
		"pet_lv6_1n_1",
		"pet_lv6_1n_2",
		"pet_lv6_1n_3",
		"pet_lv6_1n_4",
		"pet_lv6_1n_1",
		"pet_lv6_1n_2",
		"pet_lv6_1n_3",
		"pet_lv6_1n_4",
		"pet_lv6_1n_5",
		"pet_lv6_1n_6",
		"pet_lv6_1n_7",
		"pet_lv6_1n_8",
	};

	/**
	 * Loaded into effectFrames for state 20003. advanceIdle may start that state at levels 7 and
	 * up when petType is 0.
	 */
	private static final String[] LV6_ADD_FRAME_NAMES = {
		"pet_lv6_n_lv7_add_1",
		"pet_lv6_n_lv7_add_2",
		"pet_lv6_n_lv7_add_3",
		"pet_lv6_n_lv7_add_4",
	};

	/**
	 * Six sick frames. advanceSick still holds frame 1 for more than 30 calls before stepping
	 * through the rest every few calls.
	 */
	private static final String[] LV6_SICK_FRAME_NAMES = {
		"pet_lv6_sick_1",
		"pet_lv6_sick_2",
		"pet_lv6_sick_3",
		"pet_lv6_sick_4",
		"pet_lv6_sick_5",
		"pet_lv6_sick_6",
	};

	/**
	 * The same name appears twice, so the heavy-sick loop shows one still image while still
	 * stepping through two entries.
	 */
	private static final String[] LV6_HEAVY_SICK_FRAME_NAMES = {
		"pet_lv6_heavy_sick_1",
		"pet_lv6_heavy_sick_1",
	};

	private static final String[] LV6_THINK_FRAME_NAMES = {
		"pet_lv6_think_1",
		"pet_lv6_think_2",
		"pet_lv6_think_1",
		"pet_lv6_think_2",
		"pet_lv6_think_1",
		"pet_lv6_think_2",
		"pet_lv6_think_3",
		"pet_lv6_think_4",
	};

	/**
	 * Three cheer frames. From level 6, draw adds no vertical lift to cheer.
	 */
	private static final String[] LV6_CHEER_FRAME_NAMES = {
		"pet_lv6_1c_1",
		"pet_lv6_1c_2",
		"pet_lv6_1c_3",
	};

	/**
	 * Nine jump frames. From level 6, draw raises them by 19% of the first frame's height.
	 */
	private static final String[] LV6_JUMP_FRAME_NAMES = {
		"pet_lv6_jump_1",
		"pet_lv6_jump_2",
		"pet_lv6_jump_3",
		"pet_lv6_jump_4",
		"pet_lv6_jump_5",
		"pet_lv6_jump_6",
		"pet_lv6_jump_7",
		"pet_lv6_jump_8",
		"pet_lv6_jump_9",
	};

	/**
	 * Fifteen body frames for feeding at levels 6 to 15, with frame 2 held for five steps and 3
	 * and 4 alternated. drawEffects shows the five-entry food item only while bodyFrame is below
	 * 5, and shows the hand until the last frame.
	 */
	private static final String[] LV6_FEED_FRAME_NAMES = {
		"pet_lv6_feed_1",
		"pet_lv6_feed_2",
		"pet_lv6_feed_2",
		"pet_lv6_feed_2",
		"pet_lv6_feed_2",
		"pet_lv6_feed_2",
		"pet_lv6_feed_3",
		"pet_lv6_feed_4",
		"pet_lv6_feed_3",
		"pet_lv6_feed_4",
		"pet_lv6_feed_3",
		"pet_lv6_feed_4",
		"pet_lv6_feed_3",
		"pet_lv6_feed_4",
		"pet_lv6_feed_5",
	};

	/**
	 * Five-entry item tables used by phase two. drawEffects indexes them with bodyFrame, so each
	 * item image lines up with one of the first five body frames.
	 */
	private static final String[] COOKIES_FRAME_NAMES = {
		"pet_feed_cookies_1",
		"pet_feed_cookies_2",
		"pet_feed_cookies_3",
		"pet_feed_cookies_4",
		"pet_feed_cookies_5",
	};

	private static final String[] BOBOSUGAR_FRAME_NAMES = {
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_2",
		"pet_feed_bobosugar_3",
		"pet_feed_bobosugar_4",
		"pet_feed_bobosugar_5",
	};

	private static final String[] SANDWICH_FRAME_NAMES = {
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_2",
		"pet_feed_sandwich_3",
		"pet_feed_sandwich_4",
		"pet_feed_sandwich_5",
	};

	private static final String[] APPLE_FRAME_NAMES = {
		"pet_feed_apple_1",
		"pet_feed_apple_2",
		"pet_feed_apple_3",
		"pet_feed_apple_4",
		"pet_feed_apple_5",
	};

	private static final String[] ICS_FRAME_NAMES = {
		"pet_feed_ics_1",
		"pet_feed_ics_2",
		"pet_feed_ics_3",
		"pet_feed_ics_4",
		"pet_feed_ics_5",
	};

	/**
	 * Six drink frames for levels 6 to 15. draw plays them directly in state 20017, without the
	 * overlay path.
	 */
	private static final String[] LV6_MILK_FRAME_NAMES = {
		"pet_lv6_feed_milk_1",
		"pet_lv6_feed_milk_2",
		"pet_lv6_feed_milk_3",
		"pet_lv6_feed_milk_4",
		"pet_lv6_feed_milk_5",
		"pet_lv6_feed_milk_6",
	};

	private static final String[] LV6_BATHE_FRAME_NAMES = {
		"pet_lv6_clean_bathe_1",
		"pet_lv6_clean_bathe_2",
		"pet_lv6_clean_bathe_3",
		"pet_lv6_clean_bathe_4",
		"pet_lv6_clean_bathe_5",
		"pet_lv6_clean_bathe_6",
	};

	/**
	 * Frames 1 to 4 play twice before 5 and 6 finish the sweep.
	 */
	private static final String[] LV6_SWEEP_FRAME_NAMES = {
		"pet_lv6_clean_sweep_1",
		"pet_lv6_clean_sweep_2",
		"pet_lv6_clean_sweep_3",
		"pet_lv6_clean_sweep_4",
		"pet_lv6_clean_sweep_1",
		"pet_lv6_clean_sweep_2",
		"pet_lv6_clean_sweep_3",
		"pet_lv6_clean_sweep_4",
		"pet_lv6_clean_sweep_5",
		"pet_lv6_clean_sweep_6",
	};

	private static final String[] LV6_PILL_TREAT_FRAME_NAMES = {
		"pet_lv6_treat_pill_1",
		"pet_lv6_treat_pill_2",
		"pet_lv6_treat_pill_3",
		"pet_lv6_treat_pill_4",
		"pet_lv6_treat_pill_5",
	};

	private static final String[] LV6_INJECTION_FRAME_NAMES = {
		"pet_lv6_treat_injection_1",
		"pet_lv6_treat_injection_2",
		"pet_lv6_treat_injection_3",
		"pet_lv6_treat_injection_4",
	};

	private static final String[] LV6_SOFA_FRAME_NAMES = {
		"pet_lv6_sleep_sofa_1",
		"pet_lv6_sleep_sofa_2",
		"pet_lv6_sleep_sofa_3",
		"pet_lv6_sleep_sofa_4",
	};

	private static final String[] LV6_DIE_FRAME_NAMES = {
		"pet_lv6_die_1",
		"pet_lv6_die_2",
		"pet_lv6_die_3",
		"pet_lv6_die_4",
	};

	/**
	 * Phase-two strip for state 20036. Its last entry is held while the cloud appears.
	 */
	private static final String[] LV6_PILL_LV16_FRAME_NAMES = {
		"pet_lv6_pill_lv16_1",
		"pet_lv6_pill_lv16_2",
		"pet_lv6_pill_lv16_3",
		"pet_lv6_pill_lv16_4",
		"pet_lv6_pill_lv16_3",
		"pet_lv6_pill_lv16_4",
		"pet_lv6_pill_lv16_5",
	};

	/**
	 * Nine-entry eat tables, loaded by loadEatFrames for level 16 and up. The first image repeats
	 * five times so the item stays whole while the body frames begin, then the bite images follow.
	 */
	private static final String[] COOKIES_EAT_FRAME_NAMES = {
		"pet_feed_cookies_1",
		"pet_feed_cookies_1",
		"pet_feed_cookies_1",
		"pet_feed_cookies_1",
		"pet_feed_cookies_1",
		"pet_feed_cookies_2",
		"pet_feed_cookies_3",
		"pet_feed_cookies_4",
		"pet_feed_cookies_5",
	};

	private static final String[] BOBOSUGAR_EAT_FRAME_NAMES = {
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_1",
		"pet_feed_bobosugar_2",
		"pet_feed_bobosugar_3",
		"pet_feed_bobosugar_4",
		"pet_feed_bobosugar_5",
	};

	private static final String[] ICS_EAT_FRAME_NAMES = {
		"pet_feed_ics_1",
		"pet_feed_ics_1",
		"pet_feed_ics_1",
		"pet_feed_ics_1",
		"pet_feed_ics_1",
		"pet_feed_ics_2",
		"pet_feed_ics_3",
		"pet_feed_ics_4",
		"pet_feed_ics_5",
	};

	private static final String[] APPLE_EAT_FRAME_NAMES = {
		"pet_feed_apple_1",
		"pet_feed_apple_1",
		"pet_feed_apple_1",
		"pet_feed_apple_1",
		"pet_feed_apple_1",
		"pet_feed_apple_2",
		"pet_feed_apple_3",
		"pet_feed_apple_4",
		"pet_feed_apple_5",
	};

	private static final String[] SANDWICH_EAT_FRAME_NAMES = {
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_1",
		"pet_feed_sandwich_2",
		"pet_feed_sandwich_3",
		"pet_feed_sandwich_4",
		"pet_feed_sandwich_5",
	};

	private static final String[] CAKE_EAT_FRAME_NAMES = {
		"pet_feed_cake_1",
		"pet_feed_cake_1",
		"pet_feed_cake_1",
		"pet_feed_cake_1",
		"pet_feed_cake_1",
		"pet_feed_cake_2",
		"pet_feed_cake_3",
		"pet_feed_cake_4",
		"pet_feed_cake_5",
	};

	private static final String[] HAMBURGER_EAT_FRAME_NAMES = {
		"pet_feed_hamburger_1",
		"pet_feed_hamburger_1",
		"pet_feed_hamburger_1",
		"pet_feed_hamburger_1",
		"pet_feed_hamburger_1",
		"pet_feed_hamburger_2",
		"pet_feed_hamburger_3",
		"pet_feed_hamburger_4",
		"pet_feed_hamburger_5",
	};

	private static final String[] CHIPS_EAT_FRAME_NAMES = {
		"pet_feed_chips_1",
		"pet_feed_chips_1",
		"pet_feed_chips_1",
		"pet_feed_chips_1",
		"pet_feed_chips_1",
		"pet_feed_chips_2",
		"pet_feed_chips_3",
		"pet_feed_chips_4",
		"pet_feed_chips_5",
	};

	/**
	 * Thirteen-entry drink tables: the first image five times and the last one doubled.
	 * drawOverlay draws them at the shadow anchor while altBodyFrame is below 13.
	 */
	private static final String[] MILK_DRINK_FRAME_NAMES = {
		"pet_drink_milk_1",
		"pet_drink_milk_1",
		"pet_drink_milk_1",
		"pet_drink_milk_1",
		"pet_drink_milk_1",
		"pet_drink_milk_2",
		"pet_drink_milk_3",
		"pet_drink_milk_4",
		"pet_drink_milk_5",
		"pet_drink_milk_6",
		"pet_drink_milk_7",
		"pet_drink_milk_8",
		"pet_drink_milk_8",
	};

	private static final String[] OJ_DRINK_FRAME_NAMES = {
		"pet_drink_oj_1",
		"pet_drink_oj_1",
		"pet_drink_oj_1",
		"pet_drink_oj_1",
		"pet_drink_oj_1",
		"pet_drink_oj_2",
		"pet_drink_oj_3",
		"pet_drink_oj_4",
		"pet_drink_oj_5",
		"pet_drink_oj_6",
		"pet_drink_oj_7",
		"pet_drink_oj_8",
		"pet_drink_oj_8",
	};

	private static final String[] COLA_DRINK_FRAME_NAMES = {
		"pet_drink_cola_1",
		"pet_drink_cola_1",
		"pet_drink_cola_1",
		"pet_drink_cola_1",
		"pet_drink_cola_1",
		"pet_drink_cola_2",
		"pet_drink_cola_3",
		"pet_drink_cola_4",
		"pet_drink_cola_5",
		"pet_drink_cola_6",
		"pet_drink_cola_7",
		"pet_drink_cola_8",
		"pet_drink_cola_8",
	};

	/**
	 * Sixteen towel item frames, the same count as SHADOW_OFFSETS. drawJumpLayer indexes both with
	 * towelFrame.
	 */
	private static final String[] TOWEL_FRAME_NAMES = {
		"pet_lv12_clean_towel_1",
		"pet_lv12_clean_towel_1",
		"pet_lv12_clean_towel_1",
		"pet_lv12_clean_towel_1",
		"pet_lv12_clean_towel_2",
		"pet_lv12_clean_towel_2",
		"pet_lv12_clean_towel_3",
		"pet_lv12_clean_towel_3",
		"pet_lv12_clean_towel_5",
		"pet_lv12_clean_towel_4",
		"pet_lv12_clean_towel_5",
		"pet_lv12_clean_towel_4",
		"pet_lv12_clean_towel_5",
		"pet_lv12_clean_towel_4",
		"pet_lv12_clean_towel_2",
		"pet_lv12_clean_towel_2",
	};

	/**
	 * Species-one tables for level 16 and up, loaded by loadOneLv12Frames. Each loop there uses a
	 * literal size that must match its table.
	 */
	private static final String[] ONE_LV12_IDLE_FRAME_NAMES = {
		"pet_one_lv12_1n_1",
		"pet_one_lv12_1n_2",
		"pet_one_lv12_1n_3",
		"pet_one_lv12_1n_4",
		"pet_one_lv12_1n_5",
		"pet_one_lv12_1n_6",
	};

	private static final String[] ONE_LV12_SICK_FRAME_NAMES = {
		"pet_one_lv12_sick_1",
		"pet_one_lv12_sick_2",
		"pet_one_lv12_sick_1",
		"pet_one_lv12_sick_2",
		"pet_one_lv12_sick_1",
		"pet_one_lv12_sick_2",
	};

	/**
	 * One image listed twice, giving a still heavy-sick pose over a two-step loop.
	 */
	private static final String[] ONE_LV12_HEAVY_SICK_FRAME_NAMES = {
		"pet_one_lv12_heavy_sick_1",
		"pet_one_lv12_heavy_sick_1",
	};

	/**
	 * Fourteen entries built from pairs that alternate, so three two-image motions play in turn.
	 * Each pair plays two or three times.
	 */
	private static final String[] ONE_LV12_THINK_FRAME_NAMES = {
		"pet_one_lv12_think_1",
		"pet_one_lv12_think_2",
		"pet_one_lv12_think_1",
		"pet_one_lv12_think_2",
		"pet_one_lv12_think_3",
		"pet_one_lv12_think_4",
		"pet_one_lv12_think_3",
		"pet_one_lv12_think_4",
		"pet_one_lv12_think_3",
		"pet_one_lv12_think_4",
		"pet_one_lv12_think_5",
		"pet_one_lv12_think_6",
		"pet_one_lv12_think_5",
		"pet_one_lv12_think_6",
	};

	private static final String[] ONE_LV12_CHEER_FRAME_NAMES = {
		"pet_one_lv12_1c_1",
		"pet_one_lv12_1c_2",
		"pet_one_lv12_1c_3",
		"pet_one_lv12_1c_4",
		"pet_one_lv12_1c_5",
		"pet_one_lv12_1c_6",
	};

	/**
	 * After twelve distinct frames, 11 and 12 alternate three times. The final 12 is held for the
	 * step on which idle resumes.
	 */
	private static final String[] ONE_LV12_JUMP_FRAME_NAMES = {
		"pet_one_lv12_jump_1",
		"pet_one_lv12_jump_2",
		"pet_one_lv12_jump_3",
		"pet_one_lv12_jump_4",
		"pet_one_lv12_jump_5",
		"pet_one_lv12_jump_6",
		"pet_one_lv12_jump_7",
		"pet_one_lv12_jump_8",
		"pet_one_lv12_jump_9",
		"pet_one_lv12_jump_10",
		"pet_one_lv12_jump_11",
		"pet_one_lv12_jump_12",
		"pet_one_lv12_jump_11",
		"pet_one_lv12_jump_12",
		"pet_one_lv12_jump_11",
		"pet_one_lv12_jump_12",
	};

	/**
	 * Nineteen body frames for feeding. drawEffects hides the hand on the last six, so it shows on
	 * frames 0 to 12, while the nine-entry food item covers frames 0 to 8.
	 */
	private static final String[] ONE_LV12_FEED_FRAME_NAMES = {
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_2",
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_2",
		"pet_one_lv12_feed_3",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_5",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_5",
		"pet_one_lv12_feed_6",
		"pet_one_lv12_feed_7",
		"pet_one_lv12_feed_6",
		"pet_one_lv12_feed_7",
		"pet_one_lv12_feed_8",
		"pet_one_lv12_feed_9",
		"pet_one_lv12_feed_10",
		"pet_one_lv12_feed_11",
		"pet_one_lv12_feed_10",
		"pet_one_lv12_feed_11",
	};

	/**
	 * Seventeen drink body frames, loaded as altBodyFrames. The 13-entry drink item covers frames
	 * 0 to 12, and the hand is drawn while altBodyFrame is below 13.
	 */
	private static final String[] ONE_LV12_DRINK_FRAME_NAMES = {
		"pet_one_lv12_drink_1",
		"pet_one_lv12_drink_2",
		"pet_one_lv12_drink_1",
		"pet_one_lv12_drink_2",
		"pet_one_lv12_drink_1",
		"pet_one_lv12_drink_3",
		"pet_one_lv12_drink_4",
		"pet_one_lv12_drink_3",
		"pet_one_lv12_drink_4",
		"pet_one_lv12_drink_5",
		"pet_one_lv12_drink_6",
		"pet_one_lv12_drink_7",
		"pet_one_lv12_drink_8",
		"pet_one_lv12_drink_9",
		"pet_one_lv12_drink_10",
		"pet_one_lv12_drink_9",
		"pet_one_lv12_drink_10",
	};

	private static final String[] ONE_LV12_BATHE_FRAME_NAMES = {
		"pet_one_lv12_clean_bathe_1",
		"pet_one_lv12_clean_bathe_2",
		"pet_one_lv12_clean_bathe_3",
		"pet_one_lv12_clean_bathe_4",
		"pet_one_lv12_clean_bathe_5",
		"pet_one_lv12_clean_bathe_6",
		"pet_one_lv12_clean_bathe_7",
		"pet_one_lv12_clean_bathe_8",
		"pet_one_lv12_clean_bathe_9",
		"pet_one_lv12_clean_bathe_10",
		"pet_one_lv12_clean_bathe_11",
		"pet_one_lv12_clean_bathe_12",
		"pet_one_lv12_clean_bathe_13",
		"pet_one_lv12_clean_bathe_14",
	};

	private static final String[] ONE_LV12_SWEEP_FRAME_NAMES = {
		"pet_one_lv12_clean_sweep_1",
		"pet_one_lv12_clean_sweep_2",
		"pet_one_lv12_clean_sweep_3",
		"pet_one_lv12_clean_sweep_4",
		"pet_one_lv12_clean_sweep_5",
		"pet_one_lv12_clean_sweep_6",
		"pet_one_lv12_clean_sweep_3",
		"pet_one_lv12_clean_sweep_4",
		"pet_one_lv12_clean_sweep_5",
		"pet_one_lv12_clean_sweep_6",
		"pet_one_lv12_clean_sweep_7",
		"pet_one_lv12_clean_sweep_8",
		"pet_one_lv12_clean_sweep_9",
		"pet_one_lv12_clean_sweep_8",
		"pet_one_lv12_clean_sweep_9",
		"pet_one_lv12_clean_sweep_10",
		"pet_one_lv12_clean_sweep_11",
		"pet_one_lv12_clean_sweep_10",
		"pet_one_lv12_clean_sweep_11",
	};

	/**
	 * Loaded as towelFrames for state 20025. It has eighteen entries and ends on two drink images,
	 * on which drawJumpLayer skips the hand.
	 */
	private static final String[] ONE_LV12_FEED_ALT_FRAME_NAMES = {
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_2",
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_2",
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_2",
		"pet_one_lv12_feed_1",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_4",
		"pet_one_lv12_feed_3",
		"pet_one_lv12_feed_7",
		"pet_one_lv12_drink_9",
		"pet_one_lv12_drink_10",
	};

	/**
	 * Eighteen pill frames, held on the last entry, 12, when advancePill returns to idle.
	 */
	private static final String[] ONE_LV12_PILL_FRAME_NAMES = {
		"pet_one_lv12_treat_pill_1",
		"pet_one_lv12_treat_pill_2",
		"pet_one_lv12_treat_pill_3",
		"pet_one_lv12_treat_pill_4",
		"pet_one_lv12_treat_pill_3",
		"pet_one_lv12_treat_pill_4",
		"pet_one_lv12_treat_pill_5",
		"pet_one_lv12_treat_pill_6",
		"pet_one_lv12_treat_pill_7",
		"pet_one_lv12_treat_pill_8",
		"pet_one_lv12_treat_pill_7",
		"pet_one_lv12_treat_pill_8",
		"pet_one_lv12_treat_pill_9",
		"pet_one_lv12_treat_pill_10",
		"pet_one_lv12_treat_pill_11",
		"pet_one_lv12_treat_pill_12",
		"pet_one_lv12_treat_pill_11",
		"pet_one_lv12_treat_pill_12",
	};

	/**
	 * Thirteen injection frames for species one. loadOneLv12Frames allocates 13 to match.
	 */
	private static final String[] ONE_LV12_INJECTION_FRAME_NAMES = {
		"pet_one_lv12_treat_injection_1",
		"pet_one_lv12_treat_injection_2",
		"pet_one_lv12_treat_injection_3",
		"pet_one_lv12_treat_injection_4",
		"pet_one_lv12_treat_injection_5",
		"pet_one_lv12_treat_injection_6",
		"pet_one_lv12_treat_injection_7",
		"pet_one_lv12_treat_injection_8",
		"pet_one_lv12_treat_injection_9",
		"pet_one_lv12_treat_injection_10",
		"pet_one_lv12_treat_injection_11",
		"pet_one_lv12_treat_injection_12",
		"pet_one_lv12_treat_injection_13",
	};

	/**
	 * Fills both sofaFrames and quiltFrames for this species.
	 */
	private static final String[] ONE_LV12_SOFA_FRAME_NAMES = {
		"pet_one_lv12_sleep_sofa_1",
		"pet_one_lv12_sleep_sofa_2",
		"pet_one_lv12_sleep_sofa_3",
		"pet_one_lv12_sleep_sofa_4",
	};

	private static final String[] ONE_LV12_DIE_FRAME_NAMES = {
		"pet_one_lv12_die_1",
		"pet_one_lv12_die_2",
		"pet_one_lv12_die_3",
		"pet_one_lv12_die_4",
	};

	/**
	 * Species-two counterparts, loaded by loadTwoLv12Frames. Several strips differ in length from
	 * species one, for example cheer with eight frames against six.
	 */
	private static final String[] TWO_LV12_IDLE_FRAME_NAMES = {
		"pet_two_lv12_1n_1",
		"pet_two_lv12_1n_2",
		"pet_two_lv12_1n_3",
		"pet_two_lv12_1n_4",
		"pet_two_lv12_1n_5",
		"pet_two_lv12_1n_6",
	};

	private static final String[] TWO_LV12_SICK_FRAME_NAMES = {
		"pet_two_lv12_sick_1",
		"pet_two_lv12_sick_2",
		"pet_two_lv12_sick_1",
		"pet_two_lv12_sick_2",
		"pet_two_lv12_sick_1",
		"pet_two_lv12_sick_2",
	};

	private static final String[] TWO_LV12_HEAVY_SICK_FRAME_NAMES = {
		"pet_two_lv12_heavy_sick_1",
		"pet_two_lv12_heavy_sick_1",
	};

	private static final String[] TWO_LV12_THINK_FRAME_NAMES = {
		"pet_two_lv12_think_1",
		"pet_two_lv12_think_2",
		"pet_two_lv12_think_1",
		"pet_two_lv12_think_2",
		"pet_two_lv12_think_3",
		"pet_two_lv12_think_4",
		"pet_two_lv12_think_3",
		"pet_two_lv12_think_4",
		"pet_two_lv12_think_3",
		"pet_two_lv12_think_4",
		"pet_two_lv12_think_5",
		"pet_two_lv12_think_6",
		"pet_two_lv12_think_5",
		"pet_two_lv12_think_6",
	};

	private static final String[] TWO_LV12_CHEER_FRAME_NAMES = {
		"pet_two_lv12_1c_1",
		"pet_two_lv12_1c_2",
		"pet_two_lv12_1c_3",
		"pet_two_lv12_1c_4",
		"pet_two_lv12_1c_5",
		"pet_two_lv12_1c_6",
		"pet_two_lv12_1c_7",
		"pet_two_lv12_1c_8",
	};

	private static final String[] TWO_LV12_JUMP_FRAME_NAMES = {
		"pet_two_lv12_jump_1",
		"pet_two_lv12_jump_2",
		"pet_two_lv12_jump_3",
		"pet_two_lv12_jump_4",
		"pet_two_lv12_jump_5",
		"pet_two_lv12_jump_6",
		"pet_two_lv12_jump_7",
		"pet_two_lv12_jump_8",
		"pet_two_lv12_jump_9",
		"pet_two_lv12_jump_10",
		"pet_two_lv12_jump_11",
		"pet_two_lv12_jump_12",
		"pet_two_lv12_jump_11",
		"pet_two_lv12_jump_12",
		"pet_two_lv12_jump_11",
		"pet_two_lv12_jump_12",
	};

	private static final String[] TWO_LV12_FEED_FRAME_NAMES = {
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_2",
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_2",
		"pet_two_lv12_feed_3",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_5",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_5",
		"pet_two_lv12_feed_6",
		"pet_two_lv12_feed_7",
		"pet_two_lv12_feed_6",
		"pet_two_lv12_feed_7",
		"pet_two_lv12_feed_8",
		"pet_two_lv12_feed_9",
		"pet_two_lv12_feed_10",
		"pet_two_lv12_feed_11",
		"pet_two_lv12_feed_10",
		"pet_two_lv12_feed_11",
	};

	private static final String[] TWO_LV12_DRINK_FRAME_NAMES = {
		"pet_two_lv12_drink_1",
		"pet_two_lv12_drink_2",
		"pet_two_lv12_drink_3",
		"pet_two_lv12_drink_2",
		"pet_two_lv12_drink_3",
		"pet_two_lv12_drink_4",
		"pet_two_lv12_drink_5",
		"pet_two_lv12_drink_6",
		"pet_two_lv12_drink_5",
		"pet_two_lv12_drink_6",
		"pet_two_lv12_drink_7",
		"pet_two_lv12_drink_8",
		"pet_two_lv12_drink_9",
		"pet_two_lv12_drink_10",
		"pet_two_lv12_drink_11",
		"pet_two_lv12_drink_10",
		"pet_two_lv12_drink_11",
	};

	/**
	 * Twenty bathe frames, ending on a 17, 18 pair played twice. loadTwoLv12Frames allocates 20.
	 */
	private static final String[] TWO_LV12_BATHE_FRAME_NAMES = {
		"pet_two_lv12_clean_bathe_1",
		"pet_two_lv12_clean_bathe_2",
		"pet_two_lv12_clean_bathe_3",
		"pet_two_lv12_clean_bathe_4",
		"pet_two_lv12_clean_bathe_5",
		"pet_two_lv12_clean_bathe_6",
		"pet_two_lv12_clean_bathe_7",
		"pet_two_lv12_clean_bathe_8",
		"pet_two_lv12_clean_bathe_9",
		"pet_two_lv12_clean_bathe_10",
		"pet_two_lv12_clean_bathe_11",
		"pet_two_lv12_clean_bathe_12",
		"pet_two_lv12_clean_bathe_13",
		"pet_two_lv12_clean_bathe_14",
		"pet_two_lv12_clean_bathe_15",
		"pet_two_lv12_clean_bathe_16",
		"pet_two_lv12_clean_bathe_17",
		"pet_two_lv12_clean_bathe_18",
		"pet_two_lv12_clean_bathe_17",
		"pet_two_lv12_clean_bathe_18",
	};

	private static final String[] TWO_LV12_SWEEP_FRAME_NAMES = {
		"pet_two_lv12_clean_sweep_1",
		"pet_two_lv12_clean_sweep_2",
		"pet_two_lv12_clean_sweep_3",
		"pet_two_lv12_clean_sweep_4",
		"pet_two_lv12_clean_sweep_5",
		"pet_two_lv12_clean_sweep_6",
		"pet_two_lv12_clean_sweep_3",
		"pet_two_lv12_clean_sweep_4",
		"pet_two_lv12_clean_sweep_5",
		"pet_two_lv12_clean_sweep_6",
		"pet_two_lv12_clean_sweep_7",
		"pet_two_lv12_clean_sweep_8",
		"pet_two_lv12_clean_sweep_9",
		"pet_two_lv12_clean_sweep_10",
		"pet_two_lv12_clean_sweep_11",
		"pet_two_lv12_clean_sweep_12",
		"pet_two_lv12_clean_sweep_9",
		"pet_two_lv12_clean_sweep_10",
		"pet_two_lv12_clean_sweep_11",
		"pet_two_lv12_clean_sweep_12",
	};

	/**
	 * Species-two towel body strip. Like species one, it has 18 entries and ends on two drink
	 * images.
	 */
	private static final String[] TWO_LV12_FEED_ALT_FRAME_NAMES = {
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_2",
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_2",
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_2",
		"pet_two_lv12_feed_1",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_4",
		"pet_two_lv12_feed_3",
		"pet_two_lv12_feed_7",
		"pet_two_lv12_drink_10",
		"pet_two_lv12_drink_11",
	};

	/**
	 * Eighteen entries ending 10, 11, 10, so the frame held when the pill ends is 10.
	 */
	private static final String[] TWO_LV12_PILL_FRAME_NAMES = {
		"pet_two_lv12_treat_pill_1",
		"pet_two_lv12_treat_pill_2",
		"pet_two_lv12_treat_pill_3",
		"pet_two_lv12_treat_pill_4",
		"pet_two_lv12_treat_pill_3",
		"pet_two_lv12_treat_pill_4",
		"pet_two_lv12_treat_pill_5",
		"pet_two_lv12_treat_pill_6",
		"pet_two_lv12_treat_pill_7",
		"pet_two_lv12_treat_pill_8",
		"pet_two_lv12_treat_pill_7",
		"pet_two_lv12_treat_pill_8",
		"pet_two_lv12_treat_pill_9",
		"pet_two_lv12_treat_pill_10",
		"pet_two_lv12_treat_pill_11",
		"pet_two_lv12_treat_pill_10",
		"pet_two_lv12_treat_pill_11",
		"pet_two_lv12_treat_pill_10",
	};

	/**
	 * Fifteen injection frames. loadTwoLv12Frames allocates 15 where species one uses 13.
	 */
	private static final String[] TWO_LV12_INJECTION_FRAME_NAMES = {
		"pet_two_lv12_treat_injection_1",
		"pet_two_lv12_treat_injection_2",
		"pet_two_lv12_treat_injection_3",
		"pet_two_lv12_treat_injection_4",
		"pet_two_lv12_treat_injection_5",
		"pet_two_lv12_treat_injection_6",
		"pet_two_lv12_treat_injection_7",
		"pet_two_lv12_treat_injection_8",
		"pet_two_lv12_treat_injection_9",
		"pet_two_lv12_treat_injection_10",
		"pet_two_lv12_treat_injection_11",
		"pet_two_lv12_treat_injection_12",
		"pet_two_lv12_treat_injection_13",
		"pet_two_lv12_treat_injection_12",
		"pet_two_lv12_treat_injection_13",
	};

	private static final String[] TWO_LV12_SOFA_FRAME_NAMES = {
		"pet_two_lv12_sleep_sofa_1",
		"pet_two_lv12_sleep_sofa_2",
		"pet_two_lv12_sleep_sofa_3",
		"pet_two_lv12_sleep_sofa_4",
	};

	private static final String[] TWO_LV12_DIE_FRAME_NAMES = {
		"pet_two_lv12_die_1",
		"pet_two_lv12_die_2",
		"pet_two_lv12_die_3",
		"pet_two_lv12_die_4",
	};

	/**
	 * Receives the messages this class posts: 20004 for a cheer tap, 40005 for a tap during quilt
	 * sleep, and 40007 from the die animation. Only sendEmptyMessage is used.
	 */
	private Handler eventHandler;
	
	/**
	 * Animation code that PetAnimator.draw switches on. It starts at idle and is set either
	 * directly by setupPosition or through applyState.
	 */
	private int currentState = 20001;
	private PetAnimator animator;
	/**
	 * Set by the animator's loadFrames and loadExpandPet. It becomes true only after an external
	 * pack parsed and its frames were assigned, and draw, drawEffects, drawOverlay and
	 * drawJumpLayer read it to decide which drink and hand layers apply.
	 */
	public boolean isExpandPetLoaded;
	
	/**
	 * Shared by the animator's idle, add, effect and touch logic for their random choices.
	 */
	private Random random;
	
	/**
	 * -1 marks that nothing has been drawn yet, so the first call to updateFrameDelta yields a
	 * zero delta rather than the time since the epoch.
	 */
	private long lastFrameTime = -1;
	/**
	 * Elapsed time in units of 60 ms, recomputed on every draw. Timers add it and move to the next
	 * frame once past their threshold.
	 */
	private float frameDelta = 1.0f;
	/**
	 * Refreshed from PetStateStore on every draw. The animator branches on it for positions, frame
	 * tables and overlay layers.
	 */
	private int petLevel;
	private int petType;
	private boolean isSick;
	private boolean isHeavySick;
	private boolean isSecondaryIdle;
	private boolean isThinking;
	/**
	 * Selected food item for the feed overlay, matched by drawEffects against 10001 to 10008.
	 */
	private int effectType;
	/**
	 * Selected drink for the drink overlay, matched by drawOverlay against 20001 to 20003.
	 */
	private int effectId;

	/**
	 * Builds the animator at once through loadState, so bitmap loading and positioning happen
	 * during construction, and the store values read there decide the frame set.
	 */
	public PetRenderer(Handler ev) {		
		// configure state
		eventHandler = ev;
		random = new Random();
		loadState();
	}

	/**
	 * Reads level, species and health before creating PetAnimator, because its constructor reads
	 * petLevel and petType to choose positions and frame tables. Creating it first would see the
	 * default zeros and load the phase-one set.
	 */
	private void loadState() {
		// configure state
		petLevel = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
		petType = PetStateStore.getInstance(GameHelper.getContext()).getPetType();
		isSick = PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning();
		isHeavySick = PetStateStore.getInstance(GameHelper.getContext()).isHealthCritical();
		// Item selections start at 0, which matches no case in drawEffects or drawOverlay, so no
		// item is drawn until the setters run.
		effectType = 0;
		effectId = 0;
		isSecondaryIdle = false;
		isThinking = ThinkBubble.showItems;
		
		// configure animation
		animator = new PetAnimator();
	}
	
	/**
	 * Refreshes level, species and health every frame so state choices follow the store. Bitmaps
	 * are loaded only when the animator is built in loadState, so a level change seen here changes
	 * branch logic but not the loaded frame set.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		petLevel = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
		petType = PetStateStore.getInstance(GameHelper.getContext()).getPetType();
		isSick = PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning();
		isHeavySick = PetStateStore.getInstance(GameHelper.getContext()).isHealthCritical();
		isSecondaryIdle = false;
		// ThinkBubble.showItems is sampled once per frame, so the think animation starts or stops
		// on the next draw after it changes.
		isThinking = ThinkBubble.showItems;
		animator.draw(camera, matrix, canvas, paint);
	}
	
	/**
	 * Returns true only when the animator reports a touch on the pet.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		ret |= animator.onTouchEvent(event);
		return ret;
	}
	
	/**
	 * Forwards to applyState, which resets the chosen animation's counters before storing the
	 * state.
	 */
	public void setState(int state) {
		animator.applyState(state);
	}
	
	/**
	 * Takes effect on the next draw in state 20016. Values outside 10001 to 10008 draw no item.
	 */
	public void setEffectType(int type) {
		effectType = type;
	}
	
	public void setEffectId(int id) {
		effectId = id;
	}
	
	public void release() {
	}
	
	/**
	 * Holds one bitmap array plus a frame index and timer per animation. draw advances the pair
	 * for the current state and paints its frames, and one-shot animations call applyState(20001)
	 * when they finish.
	 */
	class PetAnimator {
		/**
		 * Arrays stay null unless the loader for the level fills them. draw indexes several of
		 * them without a null check, so a state relies on its loader having run.
		 */
		private Bitmap[] idleFrames, addFrames, effectFrames, secondaryFrames, sickFrames, heavySickFrames, thinkFrames, cheerFrames,
						 jumpFrames, cookieFrames, bodyFrames, milkFrames, altBodyFrames, bathFrames, sweepFrames, pillFrames,
						 injectionFrames, sofaFrames, quiltFrames, dieFrames, pillLv6Frames, cloudFrames, pillLv16Frames, towelFrames;
		/**
		 * Food item overlays. They have no counters of their own and are indexed by bodyFrame.
		 */
		private Bitmap[] cookiesItemFrames, bobosugarItemFrames, sandwichItemFrames, appleItemFrames, icsItemFrames,
						 cakeItemFrames, hamburgerItemFrames, chipsItemFrames;
		/**
		 * Drink and towel item overlays, indexed by altBodyFrame and towelFrame respectively.
		 */
		private Bitmap[] milkItemFrames, ojItemFrames, colaItemFrames, towelItemFrames;
		/**
		 * Current frame of each animation. dieAlpha and cloudAlpha are 0 to 255 alpha values kept
		 * alongside the indices.
		 */
		private int idleFrame, addFrame, effectFrame, secondaryFrame, sickFrame, heavySickFrame, thinkFrame, cheerFrame, jumpFrame,
					cookieFrame, bodyFrame, milkFrame, altBodyFrame, bathFrame, sweepFrame, pillFrame, injectionFrame, sofaFrame,
					quiltFrame, dieFrame, dieAlpha, pillLv6Frame, cloudFrame, cloudAlpha, pillLv16Frame, towelFrame;
		/**
		 * Timers accumulate frameDelta, or 1 per call for sick, and are set back to 0 rather than
		 * reduced when a frame advances. dieOffsetY is the die animation's vertical shift.
		 */
		private float idleTimer, addTimer, effectTimer, secondaryTimer, sickTimer, heavySickTimer, thinkTimer, cheerTimer, jumpTimer,
					cookieTimer, bodyTimer, milkTimer, altBodyTimer, bathTimer, sweepTimer, pillTimer, injectionTimer, sofaTimer,
					quiltTimer, dieTimer, dieOffsetY, pillLv6Timer, cloudTimer, pillLv16Timer, towelTimer;
		
		/**
		 * Body centre in design pixels. drawBitmap centres frames on it, and hitTest scales it by
		 * uniformScale.
		 */
		private float posX, posY;
		/**
		 * altPosX is the x of food items and the hand; altPosY is the food item y; headY is the
		 * hand y in feed and drink.
		 */
		private float altPosX, altPosY, headX, headY;
		/**
		 * Anchor for drink items. It keeps its default 0 below level 6.
		 */
		private float shadowX, shadowY;
		private Bitmap handImage;
		/**
		 * Set by the first tap in state 20015. It switches the die animation to its last two
		 * frames and starts the fade and upward drift, and nothing here clears it.
		 */
		private boolean isReversing;
		
		/**
		 * setupPosition runs first, but loadExpandPetFrames may later overwrite posX and posY from
		 * the pack's location.
		 */
		public PetAnimator() {
			setupPosition();
			loadFrames();
		}

		/**
		 * Uses three layouts. Below level 6, and from level 6 without a nonzero species at 16 and
		 * up, the body sits at CENTER_DEFAULT with items and hand at CENTER_MID. Level 16 and up
		 * with a nonzero petType uses the shifted anchors.
		 */
		private void setupPosition() {
			if (petLevel < 6) {
				posX = GameHelper.designWidth * CENTER_DEFAULT[0];
				posY = GameHelper.designHeight * CENTER_DEFAULT[1];
				altPosX = GameHelper.designWidth * CENTER_MID[0];
				altPosY = GameHelper.designHeight * CENTER_MID[1];
				headX = altPosX;
				headY = altPosY;
			} else {
				// petType 1 sits at 54.5% of the height and every other nonzero type at 55%. Both
				// are slightly higher than the default 58%.
				if (petLevel >= 16 && petType != 0) {
					altPosX = GameHelper.designWidth * CENTER_SHIFT_LEFT[0];
					altPosY = GameHelper.designHeight * CENTER_SHIFT_LEFT[1];
					headX = GameHelper.designWidth * BODY_OFFSET_TALL[0];
					headY = GameHelper.designWidth * BODY_OFFSET_TALL[1];
					shadowX = GameHelper.designWidth * CENTER_SHIFT_B[0];
					shadowY = GameHelper.designHeight * CENTER_SHIFT_B[1];
					
					if (petType == 1) {
						posX = GameHelper.designWidth * CENTER_BELOW[0];
						posY = GameHelper.designHeight * CENTER_BELOW[1];
					} else {
						posX = GameHelper.designWidth * CENTER_LOW[0];
						posY = GameHelper.designHeight * CENTER_LOW[1];
					}
				} else {
					posX = GameHelper.designWidth * CENTER_DEFAULT[0];
					posY = GameHelper.designHeight * CENTER_DEFAULT[1];
					altPosX = GameHelper.designWidth * CENTER_MID[0];
					altPosY = GameHelper.designHeight * CENTER_MID[1];
					headX = altPosX;
					headY = altPosY;
					shadowX = altPosX;
					shadowY = altPosY;
				}
			}
			
			// Maps the stored life state onto an animation: 1 and 2 show idle, 3 quilt sleep and 4
			// the die animation, while other values keep the field as it is. Assigning directly
			// skips applyState, so the counters start from their zero defaults.
			switch (PetStateStore.getInstance(GameHelper.getContext()).getState()) {
				case 1:
					currentState = 20001;
					break;
					
				case 2:
					currentState = 20001;
					break;
					
				case 3:
					currentState = 20014;
					break;
					
				case 4:
					currentState = 20015;
					break;

				default:
					break;
			}
		}

		/**
		 * Picks the frame set by level: phase one below 6, phase two from 6 to 15, and from 16 by
		 * species. Species 1 and 2 get the eat overlays plus their own tables and species 0 reuses
		 * phase two. Any other type tries an external pack, falling back to species 1 or 2 and
		 * saving that type to the store.
		 */
		private void loadFrames() {
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			// Without a cache, every frame array stays null.
			if (cache == null) {
				return;
			}
			// Cleared first, so only a successful loadExpandPet during this call leaves it true.
			isExpandPetLoaded = false;
			if (petLevel < 6) {
				loadPhaseOneFrames();
			} else if (petLevel < 16) {
				loadPhaseTwoFrames();
			} else if (petLevel >= 16) {
				if (petType == 1) {
					loadEatFrames();
					loadOneLv12Frames();
				} else if (petType == 2) {
					loadEatFrames();
					loadTwoLv12Frames();
				} else if (petType == 0) {
					loadPhaseTwoFrames();
				} else if (ServerDataHelper.isSourceReady(GameHelper.getContext(), petType)) {
					loadExpandPet(petType);
					// A parse or load failure shows a long toast and then takes the same fallback
					// as a pack that is not ready.
					if (!isExpandPetLoaded) {
						Toast.makeText(GameHelper.getContext(), "ERROR 100", Toast.LENGTH_LONG).show();

						SpeciesPreferences shared = new SpeciesPreferences(GameHelper.getContext());
						// The stored flag picks species 1 when true, and false or absent picks
						// species 2. petType is written back to the store, so a later loadFrames
						// takes the built-in branch directly.
						if (shared.getBoolean("1", false)){
							loadEatFrames();
							loadOneLv12Frames();
							petType = 1;
							PetStateStore.getInstance(GameHelper.getContext()).setPetType(petType);
						}else{
							loadEatFrames();
            				loadTwoLv12Frames();
            				petType = 2;
            				PetStateStore.getInstance(GameHelper.getContext()).setPetType(petType);
						}
					}
				}else{
					SpeciesPreferences shared = new SpeciesPreferences(GameHelper.getContext());
					if (shared.getBoolean("1", false)){
						loadEatFrames();
						loadOneLv12Frames();
						petType = 1;
						PetStateStore.getInstance(GameHelper.getContext()).setPetType(petType);
					}else{
						loadEatFrames();
        				loadTwoLv12Frames();
        				petType = 2;
        				PetStateStore.getInstance(GameHelper.getContext()).setPetType(petType);
					}
				}
			} else {
				loadPhaseTwoFrames();
			}
		}

		/**
		 * Allocates each array with a literal size matching its name table. A shorter table would
		 * throw ArrayIndexOutOfBoundsException and a longer one would leave its extra names
		 * unread. If the cache returns null for a name, drawBitmap draws nothing for that frame.
		 */
		private void loadPhaseOneFrames() {
			int i;
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			if (cache == null) {
				return;
			}

			idleFrames = new Bitmap[8];
			for (i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = cache.getBitmap(IDLE_FRAME_NAMES[i]);
			}
			
			addFrames = new Bitmap[4];
			for (i = 0; i < addFrames.length; i++) {
				addFrames[i] = cache.getBitmap(LV3_ADD_FRAME_NAMES[i]);
			}
			
			sickFrames = new Bitmap[2];
			for (i = 0; i < sickFrames.length; i++) {
				sickFrames[i] = cache.getBitmap(SICK_FRAME_NAMES[i]);
			}
			
			heavySickFrames = new Bitmap[2];
			for (i = 0; i < heavySickFrames.length; i++) {
				heavySickFrames[i] = cache.getBitmap(HEAVY_SICK_FRAME_NAMES[i]);
			}

			thinkFrames = new Bitmap[6];
			for (i = 0; i < thinkFrames.length; i++) {
				thinkFrames[i] = cache.getBitmap(THINK_FRAME_NAMES[i]);
			}
			
			cheerFrames = new Bitmap[5];
			for (i = 0; i < cheerFrames.length; i++) {
				cheerFrames[i] = cache.getBitmap(CHEER_FRAME_NAMES[i]);
			}
			
			jumpFrames = new Bitmap[7];
			for (i = 0; i < jumpFrames.length; i++) {
				jumpFrames[i] = cache.getBitmap(JUMP_FRAME_NAMES[i]);
			}
			
			cookieFrames = new Bitmap[7];
			for (i = 0; i < cookieFrames.length; i++) {
				cookieFrames[i] = cache.getBitmap(FEED_COOKIE_FRAME_NAMES[i]);
			}
			
			milkFrames = new Bitmap[5];
			for (i = 0; i < milkFrames.length; i++) {
				milkFrames[i] = cache.getBitmap(FEED_MILK_FRAME_NAMES[i]);
			}
			
			bathFrames = new Bitmap[8];
			for (i = 0; i < bathFrames.length; i++) {
				bathFrames[i] = cache.getBitmap(BATHE_FRAME_NAMES[i]);
			}
			
			sweepFrames = new Bitmap[9];
			for (i = 0; i < sweepFrames.length; i++) {
				sweepFrames[i] = cache.getBitmap(SWEEP_FRAME_NAMES[i]);
			}
			
			pillFrames = new Bitmap[5];
			for (i = 0; i < pillFrames.length; i++) {
				pillFrames[i] = cache.getBitmap(PILL_FRAME_NAMES[i]);
			}
			
			injectionFrames = new Bitmap[4];
			for (i = 0; i < injectionFrames.length; i++) {
				injectionFrames[i] = cache.getBitmap(INJECTION_FRAME_NAMES[i]);
			}
			
			sofaFrames = new Bitmap[4];
			for (i = 0; i < sofaFrames.length; i++) {
				sofaFrames[i] = cache.getBitmap(SOFA_FRAME_NAMES[i]);
			}
			
			quiltFrames = new Bitmap[4];
			for (i = 0; i < quiltFrames.length; i++) {
				quiltFrames[i] = cache.getBitmap(QUILT_FRAME_NAMES[i]);
			}
			
			dieFrames = new Bitmap[4];
			for (i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = cache.getBitmap(DIE_FRAME_NAMES[i]);
			}
			
			// The last three sets are sized from their tables, so editing those tables needs no
			// change here.
			pillLv6Frames = new Bitmap[PILL_LV6_FRAME_NAMES.length];
			for (i = 0; i < PILL_LV6_FRAME_NAMES.length; i++) {
				pillLv6Frames[i] = cache.getBitmap(PILL_LV6_FRAME_NAMES[i]);
			}
			
			cloudFrames = new Bitmap[PILL_CLOUD_FRAME_NAMES.length];
			for (i = 0; i < PILL_CLOUD_FRAME_NAMES.length; i++) {
				cloudFrames[i] = cache.getBitmap(PILL_CLOUD_FRAME_NAMES[i]);
			}
			
			pillLv16Frames = new Bitmap[PILL_LV16_FRAME_NAMES.length];
			for (i = 0; i < PILL_LV16_FRAME_NAMES.length; i++) {
				pillLv16Frames[i] = cache.getBitmap(PILL_LV16_FRAME_NAMES[i]);
			}
		}

		/**
		 * Fills the set for levels 6 to 15, which species 0 also uses from 16. The add frames go
		 * into effectFrames, the food items have five entries, the hand image is loaded, and
		 * quiltFrames reuse the sofa names.
		 */
		private void loadPhaseTwoFrames() {
			int i;
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			if (cache == null) {
				return;
			}

			idleFrames = new Bitmap[16];
			for (i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = cache.getBitmap(LV6_IDLE_FRAME_NAMES[i]);
			}
			
			effectFrames = new Bitmap[4];
			for (i = 0; i < effectFrames.length; i++) {
				effectFrames[i] = cache.getBitmap(LV6_ADD_FRAME_NAMES[i]);
			}
			
			sickFrames = new Bitmap[6];
			for (i = 0; i < sickFrames.length; i++) {
				sickFrames[i] = cache.getBitmap(LV6_SICK_FRAME_NAMES[i]);
			}
			
			heavySickFrames = new Bitmap[2];
			for (i = 0; i < heavySickFrames.length; i++) {
				heavySickFrames[i] = cache.getBitmap(LV6_HEAVY_SICK_FRAME_NAMES[i]);
			}

			thinkFrames = new Bitmap[8];
			for (i = 0; i < thinkFrames.length; i++) {
				thinkFrames[i] = cache.getBitmap(LV6_THINK_FRAME_NAMES[i]);
			}
			
			cheerFrames = new Bitmap[3];
			for (i = 0; i < cheerFrames.length; i++) {
				cheerFrames[i] = cache.getBitmap(LV6_CHEER_FRAME_NAMES[i]);
			}
			
			jumpFrames = new Bitmap[9];
			for (i = 0; i < jumpFrames.length; i++) {
				jumpFrames[i] = cache.getBitmap(LV6_JUMP_FRAME_NAMES[i]);
			}
			
			bodyFrames = new Bitmap[15];
			for (i = 0; i < bodyFrames.length; i++) {
				bodyFrames[i] = cache.getBitmap(LV6_FEED_FRAME_NAMES[i]);
			}
			
			cookiesItemFrames = new Bitmap[5];
			for (i = 0; i < cookiesItemFrames.length; i++) {
				cookiesItemFrames[i] = cache.getBitmap(COOKIES_FRAME_NAMES[i]);
			}
			
			bobosugarItemFrames = new Bitmap[5];
			for (i = 0; i < bobosugarItemFrames.length; i++) {
				bobosugarItemFrames[i] = cache.getBitmap(BOBOSUGAR_FRAME_NAMES[i]);
			}
			
			sandwichItemFrames = new Bitmap[5];
			for (i = 0; i < sandwichItemFrames.length; i++) {
				sandwichItemFrames[i] = cache.getBitmap(SANDWICH_FRAME_NAMES[i]);
			}
			
			appleItemFrames = new Bitmap[5];
			for (i = 0; i < appleItemFrames.length; i++) {
				appleItemFrames[i] = cache.getBitmap(APPLE_FRAME_NAMES[i]);
			}
			
			icsItemFrames = new Bitmap[5];
			for (i = 0; i < icsItemFrames.length; i++) {
				icsItemFrames[i] = cache.getBitmap(ICS_FRAME_NAMES[i]);
			}
			
			// Hand bitmap drawn over the feed body at (altPosX, headY).
			handImage = cache.getBitmap("pet_lv6_hand");
			
			milkFrames = new Bitmap[6];
			for (i = 0; i < milkFrames.length; i++) {
				milkFrames[i] = cache.getBitmap(LV6_MILK_FRAME_NAMES[i]);
			}
			
			bathFrames = new Bitmap[6];
			for (i = 0; i < bathFrames.length; i++) {
				bathFrames[i] = cache.getBitmap(LV6_BATHE_FRAME_NAMES[i]);
			}
			
			sweepFrames = new Bitmap[10];
			for (i = 0; i < sweepFrames.length; i++) {
				sweepFrames[i] = cache.getBitmap(LV6_SWEEP_FRAME_NAMES[i]);
			}
			
			pillFrames = new Bitmap[5];
			for (i = 0; i < pillFrames.length; i++) {
				pillFrames[i] = cache.getBitmap(LV6_PILL_TREAT_FRAME_NAMES[i]);
			}
			
			injectionFrames = new Bitmap[4];
			for (i = 0; i < injectionFrames.length; i++) {
				injectionFrames[i] = cache.getBitmap(LV6_INJECTION_FRAME_NAMES[i]);
			}
			
			sofaFrames = new Bitmap[4];
			for (i = 0; i < sofaFrames.length; i++) {
				sofaFrames[i] = cache.getBitmap(LV6_SOFA_FRAME_NAMES[i]);
			}
			
			quiltFrames = new Bitmap[4];
			for (i = 0; i < quiltFrames.length; i++) {
				quiltFrames[i] = cache.getBitmap(LV6_SOFA_FRAME_NAMES[i]);
			}
			
			dieFrames = new Bitmap[4];
			for (i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = cache.getBitmap(LV6_DIE_FRAME_NAMES[i]);
			}
			
			cloudFrames = new Bitmap[PILL_CLOUD_FRAME_NAMES.length];
			for (i = 0; i < PILL_CLOUD_FRAME_NAMES.length; i++) {
				cloudFrames[i] = cache.getBitmap(PILL_CLOUD_FRAME_NAMES[i]);
			}
			
			pillLv16Frames = new Bitmap[LV6_PILL_LV16_FRAME_NAMES.length];
			for (i = 0; i < LV6_PILL_LV16_FRAME_NAMES.length; i++) {
				pillLv16Frames[i] = cache.getBitmap(LV6_PILL_LV16_FRAME_NAMES[i]);
			}
		}

		/**
		 * Loads the food (nine entries), drink (thirteen) and towel (sixteen) item overlays for
		 * level 16 and up. loadExpandPet calls it too, so external packs reuse these built-in
		 * items.
		 */
		private void loadEatFrames() {
			int i;
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			if (cache == null) {
				return;
			}
			
			cookiesItemFrames = new Bitmap[9];
			for (i = 0; i < cookiesItemFrames.length; i++) {
				cookiesItemFrames[i] = cache.getBitmap(COOKIES_EAT_FRAME_NAMES[i]);
			}
			
			bobosugarItemFrames = new Bitmap[9];
			for (i = 0; i < bobosugarItemFrames.length; i++) {
				bobosugarItemFrames[i] = cache.getBitmap(BOBOSUGAR_EAT_FRAME_NAMES[i]);
			}
			
			sandwichItemFrames = new Bitmap[9];
			for (i = 0; i < sandwichItemFrames.length; i++) {
				sandwichItemFrames[i] = cache.getBitmap(SANDWICH_EAT_FRAME_NAMES[i]);
			}
			
			appleItemFrames = new Bitmap[9];
			for (i = 0; i < appleItemFrames.length; i++) {
				appleItemFrames[i] = cache.getBitmap(APPLE_EAT_FRAME_NAMES[i]);
			}
			
			icsItemFrames = new Bitmap[9];
			for (i = 0; i < icsItemFrames.length; i++) {
				icsItemFrames[i] = cache.getBitmap(ICS_EAT_FRAME_NAMES[i]);
			}
			
			cakeItemFrames = new Bitmap[9];
			for (i = 0; i < cakeItemFrames.length; i++) {
				cakeItemFrames[i] = cache.getBitmap(CAKE_EAT_FRAME_NAMES[i]);
			}
			
			hamburgerItemFrames = new Bitmap[9];
			for (i = 0; i < hamburgerItemFrames.length; i++) {
				hamburgerItemFrames[i] = cache.getBitmap(HAMBURGER_EAT_FRAME_NAMES[i]);
			}
			
			chipsItemFrames = new Bitmap[9];
			for (i = 0; i < chipsItemFrames.length; i++) {
				chipsItemFrames[i] = cache.getBitmap(CHIPS_EAT_FRAME_NAMES[i]);
			}
			
			milkItemFrames = new Bitmap[13];
			for (i = 0; i < milkItemFrames.length; i++) {
				milkItemFrames[i] = cache.getBitmap(MILK_DRINK_FRAME_NAMES[i]);
			}
			
			ojItemFrames = new Bitmap[13];
			for (i = 0; i < ojItemFrames.length; i++) {
				ojItemFrames[i] = cache.getBitmap(OJ_DRINK_FRAME_NAMES[i]);
			}
			
			colaItemFrames = new Bitmap[13];
			for (i = 0; i < colaItemFrames.length; i++) {
				colaItemFrames[i] = cache.getBitmap(COLA_DRINK_FRAME_NAMES[i]);
			}
			
			towelItemFrames = new Bitmap[16];
			for (i = 0; i < towelItemFrames.length; i++) {
				towelItemFrames[i] = cache.getBitmap(TOWEL_FRAME_NAMES[i]);
			}
		}

		/**
		 * Species-one body tables. towelFrames come from the FEED_ALT table and quiltFrames from
		 * the sofa table.
		 */
		private void loadOneLv12Frames() {
			int i;
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			if (cache == null) {
				return;
			}

			idleFrames = new Bitmap[6];
			for (i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = cache.getBitmap(ONE_LV12_IDLE_FRAME_NAMES[i]);
			}
			
			sickFrames = new Bitmap[6];
			for (i = 0; i < sickFrames.length; i++) {
				sickFrames[i] = cache.getBitmap(ONE_LV12_SICK_FRAME_NAMES[i]);
			}
			
			heavySickFrames = new Bitmap[2];
			for (i = 0; i < heavySickFrames.length; i++) {
				heavySickFrames[i] = cache.getBitmap(ONE_LV12_HEAVY_SICK_FRAME_NAMES[i]);
			}
			
			thinkFrames = new Bitmap[14];
			for (i = 0; i < thinkFrames.length; i++) {
				thinkFrames[i] = cache.getBitmap(ONE_LV12_THINK_FRAME_NAMES[i]);
			}
			
			cheerFrames = new Bitmap[6];
			for (i = 0; i < cheerFrames.length; i++) {
				cheerFrames[i] = cache.getBitmap(ONE_LV12_CHEER_FRAME_NAMES[i]);
			}
			
			jumpFrames = new Bitmap[16];
			for (i = 0; i < jumpFrames.length; i++) {
				jumpFrames[i] = cache.getBitmap(ONE_LV12_JUMP_FRAME_NAMES[i]);
			}
			
			bodyFrames = new Bitmap[19];
			for (i = 0; i < bodyFrames.length; i++) {
				bodyFrames[i] = cache.getBitmap(ONE_LV12_FEED_FRAME_NAMES[i]);
			}
			
			handImage = cache.getBitmap("pet_one_lv12_hand");
			
			altBodyFrames = new Bitmap[17];
			for (i = 0; i < altBodyFrames.length; i++) {
				altBodyFrames[i] = cache.getBitmap(ONE_LV12_DRINK_FRAME_NAMES[i]);
			}

			bathFrames = new Bitmap[14];
			for (i = 0; i < bathFrames.length; i++) {
				bathFrames[i] = cache.getBitmap(ONE_LV12_BATHE_FRAME_NAMES[i]);
			}

			sweepFrames = new Bitmap[19];
			for (i = 0; i < sweepFrames.length; i++) {
				sweepFrames[i] = cache.getBitmap(ONE_LV12_SWEEP_FRAME_NAMES[i]);
			}
			
			towelFrames = new Bitmap[18];
			for (i = 0; i < towelFrames.length; i++) {
				towelFrames[i] = cache.getBitmap(ONE_LV12_FEED_ALT_FRAME_NAMES[i]);
			}
			
			pillFrames = new Bitmap[18];
			for (i = 0; i < pillFrames.length; i++) {
				pillFrames[i] = cache.getBitmap(ONE_LV12_PILL_FRAME_NAMES[i]);
			}
			
			injectionFrames = new Bitmap[13];
			for (i = 0; i < injectionFrames.length; i++) {
				injectionFrames[i] = cache.getBitmap(ONE_LV12_INJECTION_FRAME_NAMES[i]);
			}
			
			sofaFrames = new Bitmap[4];
			for (i = 0; i < sofaFrames.length; i++) {
				sofaFrames[i] = cache.getBitmap(ONE_LV12_SOFA_FRAME_NAMES[i]);
			}
			
			quiltFrames = new Bitmap[4];
			for (i = 0; i < quiltFrames.length; i++) {
				quiltFrames[i] = cache.getBitmap(ONE_LV12_SOFA_FRAME_NAMES[i]);
			}
			
			dieFrames = new Bitmap[4];
			for (i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = cache.getBitmap(ONE_LV12_DIE_FRAME_NAMES[i]);
			}
		}

		/**
		 * Species-two body tables with the same layout as species one. Several sizes differ: cheer
		 * 8, bathe 20, sweep 20 and injection 15.
		 */
		private void loadTwoLv12Frames() {
			int i;
			final RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
			if (cache == null) {
				return;
			}

			idleFrames = new Bitmap[6];
			for (i = 0; i < idleFrames.length; i++) {
				idleFrames[i] = cache.getBitmap(TWO_LV12_IDLE_FRAME_NAMES[i]);
			}

			sickFrames = new Bitmap[6];
			for (i = 0; i < sickFrames.length; i++) {
				sickFrames[i] = cache.getBitmap(TWO_LV12_SICK_FRAME_NAMES[i]);
			}
			
			heavySickFrames = new Bitmap[2];
			for (i = 0; i < heavySickFrames.length; i++) {
				heavySickFrames[i] = cache.getBitmap(TWO_LV12_HEAVY_SICK_FRAME_NAMES[i]);
			}
			
			thinkFrames = new Bitmap[14];
			for (i = 0; i < thinkFrames.length; i++) {
				thinkFrames[i] = cache.getBitmap(TWO_LV12_THINK_FRAME_NAMES[i]);
			}
			
			cheerFrames = new Bitmap[8];
			for (i = 0; i < cheerFrames.length; i++) {
				cheerFrames[i] = cache.getBitmap(TWO_LV12_CHEER_FRAME_NAMES[i]);
			}
			
			jumpFrames = new Bitmap[16];
			for (i = 0; i < jumpFrames.length; i++) {
				jumpFrames[i] = cache.getBitmap(TWO_LV12_JUMP_FRAME_NAMES[i]);
			}
			
			bodyFrames = new Bitmap[19];
			for (i = 0; i < bodyFrames.length; i++) {
				bodyFrames[i] = cache.getBitmap(TWO_LV12_FEED_FRAME_NAMES[i]);
			}
			
			handImage = cache.getBitmap("pet_two_lv12_hand");
			
			altBodyFrames = new Bitmap[17];
			for (i = 0; i < altBodyFrames.length; i++) {
				altBodyFrames[i] = cache.getBitmap(TWO_LV12_DRINK_FRAME_NAMES[i]);
			}
			
			bathFrames = new Bitmap[20];
			for (i = 0; i < bathFrames.length; i++) {
				bathFrames[i] = cache.getBitmap(TWO_LV12_BATHE_FRAME_NAMES[i]);
			}
			
			sweepFrames = new Bitmap[20];
			for (i = 0; i < sweepFrames.length; i++) {
				sweepFrames[i] = cache.getBitmap(TWO_LV12_SWEEP_FRAME_NAMES[i]);
			}
			
			towelFrames = new Bitmap[18];
			for (i = 0; i < towelFrames.length; i++) {
				towelFrames[i] = cache.getBitmap(TWO_LV12_FEED_ALT_FRAME_NAMES[i]);
			}
			
			pillFrames = new Bitmap[18];
			for (i = 0; i < pillFrames.length; i++) {
				pillFrames[i] = cache.getBitmap(TWO_LV12_PILL_FRAME_NAMES[i]);
			}
			
			injectionFrames = new Bitmap[15];
			for (i = 0; i < injectionFrames.length; i++) {
				injectionFrames[i] = cache.getBitmap(TWO_LV12_INJECTION_FRAME_NAMES[i]);
			}
			
			sofaFrames = new Bitmap[4];
			for (i = 0; i < sofaFrames.length; i++) {
				sofaFrames[i] = cache.getBitmap(TWO_LV12_SOFA_FRAME_NAMES[i]);
			}
			
			quiltFrames = new Bitmap[4];
			for (i = 0; i < quiltFrames.length; i++) {
				quiltFrames[i] = cache.getBitmap(TWO_LV12_SOFA_FRAME_NAMES[i]);
			}
			
			dieFrames = new Bitmap[4];
			for (i = 0; i < dieFrames.length; i++) {
				dieFrames[i] = cache.getBitmap(TWO_LV12_DIE_FRAME_NAMES[i]);
			}
		}
		
		/**
		 * Each reset zeroes one animation's index and timer so it restarts from its first entry.
		 * applyState calls the reset matching the state it is about to enter.
		 */
		private void resetIdleFrame() {
			idleFrame = 0;
			idleTimer = 0;
		}

		private void resetAddFrame() {
			addFrame = 0;
			addTimer = 0;
		}

		private void resetEffectFrame() {
			effectFrame = 0;
			effectTimer = 0;
		}

		private void resetSecondaryFrame() {
			secondaryFrame = 0;
			secondaryTimer = 0;
		}

		private void resetSickFrame() {
			sickFrame = 0;
			sickTimer = 0;
		}

		private void resetHeavySickFrame() {
			heavySickFrame = 0;
			heavySickTimer = 0;
		}

		private void resetThinkFrame() {
			thinkFrame = 0;
			thinkTimer = 0;
		}

		private void resetCheerFrame() {
			cheerFrame = 0;
			cheerTimer = 0;
		}

		private void resetJumpFrame() {
			jumpFrame = 0;
			jumpTimer = 0;
		}

		private void resetCookieFrame() {
			cookieFrame = 0;
			cookieTimer = 0;
		}

		/**
		 * Feeding below level 6 draws cookieFrames and from level 6 draws bodyFrames, so both
		 * pairs are reset.
		 */
		private void resetFeedFrame() {
			cookieFrame = 0;
			cookieTimer = 0;
			bodyFrame = 0;
			bodyTimer = 0;
		}

		/**
		 * Drinking uses milkFrames or altBodyFrames depending on level and species, so both pairs
		 * are reset.
		 */
		private void resetDrinkFrame() {
			milkFrame = 0;
			milkTimer = 0;
			altBodyFrame = 0;
			altBodyTimer = 0;
		}

		private void resetMilkFrame() {
			milkFrame = 0;
			milkTimer = 0;
		}
		
		private void resetBathFrame() {
			bathFrame = 0;
			bathTimer = 0;
		}
		
		private void resetSweepFrame() {
			sweepFrame = 0;
			sweepTimer = 0;
		}
		
		private void resetTowelFrame() {
			towelFrame = 0;
			towelTimer = 0;
		}
		
		private void resetPillFrame() {
			pillFrame = 0;
			pillTimer = 0;
		}
		
		private void resetInjectionFrame() {
			injectionFrame = 0;
			injectionTimer = 0;
		}
		
		private void resetSofaFrame() {
			sofaFrame = 0;
			sofaTimer = 0;
		}
		
		private void resetQuiltFrame() {
			quiltFrame = 0;
			quiltTimer = 0;
		}
		
		private void resetDieFrame() {
			dieFrame = 0;
			dieTimer = 0;
		}

		/**
		 * Also restarts the cloud overlay at full opacity, because fadeOutCloud leaves cloudAlpha
		 * at 0 after the previous pill.
		 */
		private void resetPillLv6Frame() {
			pillLv6Frame = 0;
			pillLv6Timer = 0;
			cloudFrame = 0;
			cloudTimer = 0;
			cloudAlpha = 255;
		}

		/**
		 * Shares the cloud counters with the lv6 pill, so whichever pill starts resets them.
		 */
		private void resetPillLv16Frame() {
			pillLv16Frame = 0;
			pillLv16Timer = 0;
			cloudFrame = 0;
			cloudTimer = 0;
			cloudAlpha = 255;
		}
		
		/**
		 * For the idle, add and effect codes it resets whichever variant draw will show, in draw's
		 * own priority: heavy sick, sick, thinking, secondary, then the state's frames.
		 * currentState is stored after the switch for every code, and draw paints nothing for
		 * codes it has no case for.
		 */
		public void applyState(int newState) {
			switch (newState) {
				case 20001: // idle
					if (isHeavySick) {
						resetHeavySickFrame();
					} else if (isSick) {
						resetSickFrame();
					} else if (isThinking) {
						resetThinkFrame();
					} else if (isSecondaryIdle) {
						resetSecondaryFrame();
					} else {
						resetIdleFrame();
					}
					break;

				case 20002:
					if (isHeavySick) {
						resetHeavySickFrame();
					} else if (isSick) {
						resetSickFrame();
					} else if (isThinking) {
						resetThinkFrame();
					} else if (isSecondaryIdle) {
						resetSecondaryFrame();
					} else {
						resetAddFrame();
					}
					break;
					
				case 20003:
					if (isHeavySick) {
						resetHeavySickFrame();
					} else if (isSick) {
						resetSickFrame();
					} else if (isThinking) {
						resetThinkFrame();
					} else if (isSecondaryIdle) {
						resetSecondaryFrame();
					} else {
						resetEffectFrame();
					}
					break;

				// Cheer counters are reset only when the pet is healthy, matching draw, which
				// shows nothing for 20004 while isSick is set.
				case 20004:
					if (!isSick) {
						resetCheerFrame();
					}
					break;

				case 20005:
					// Sound 102 plays when StatusFlags flag 8 is set, before the sickness check,
					// so it plays even when the jump itself is not drawn.
					if (StatusFlags.getInstance(GameHelper.getContext()).getFlag8()) {
				    	SoundPlayer.getInstance(GameHelper.getContext()).playSound(102, 0);
				    }
					if (!isSick) {
						resetJumpFrame();
					}
					break;

				// 20006 and 20007 reset only the phase-one counters. draw handles feeding and
				// drinking under 20016 and 20017.
				case 20006:
					resetCookieFrame();
					break;

				case 20007:
					resetMilkFrame();
					break;

				case 20008: // bathe
					resetBathFrame();
					break;

				case 20009: // sweep
					resetSweepFrame();
					break;

				case 20011: // injection
					resetInjectionFrame();
					break;

				case 20013: // sleep on sofa
					resetSofaFrame();
					break;

				case 20014: // sleep under quilt
					resetQuiltFrame();
					break;

				case 20015: // dead
					resetDieFrame();
					break;

				case 20016: // feed
					resetFeedFrame();
					break;

				case 20017: // drink
					resetDrinkFrame();
					break;

				case 20025: // towel
					resetTowelFrame();
					break;

				case 20035:
					resetPillLv6Frame();
					break;

				case 20036:
					resetPillLv16Frame();
					break;

				// Pill treatment uses code 200010, and draw matches the same value.
				case 200010: // pill
					resetPillFrame();
					break;

				default:
					break;
			}
			currentState = newState;
		}

		/**
		 * Computes the time step first, then advances and paints the animation for currentState.
		 * An advance call may call applyState, so currentState can change during the frame, and
		 * the new animation starts on the next call. The state argument is passed to the layered
		 * painters but does not drive this switch.
		 */
		public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint, int state) {
			updateFrameDelta();
			switch (currentState) {
				case 20001:
					// Same health priority as applyState. Thinking is shown only when the pet is
					// healthy, and this idle case has no secondary branch.
					if (isHeavySick) {
						advanceHeavySick();
						drawBitmap(canvas, paint, heavySickFrames[heavySickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isSick) {
						advanceSick();
						drawBitmap(canvas, paint, sickFrames[sickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isThinking) {
						advanceThink();
						drawBitmap(canvas, paint, thinkFrames[thinkFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else {
						advanceIdle();
						drawBitmap(canvas, paint, idleFrames[idleFrame], 1, 255, posX, posY, 0, 0, false, 0);
					}
					break;

				case 20002:
					if (isHeavySick) {
						advanceHeavySick();
						drawBitmap(canvas, paint, heavySickFrames[heavySickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isSick) {
						advanceSick();
						drawBitmap(canvas, paint, sickFrames[sickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isThinking) {
						advanceThink();
						drawBitmap(canvas, paint, thinkFrames[thinkFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isSecondaryIdle) {
						advanceSecondary();
						drawBitmap(canvas, paint, secondaryFrames[secondaryFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else {
						advanceAdd();
						drawBitmap(canvas, paint, addFrames[addFrame], 1, 255, posX, posY, 0, 0, false, 0);
					}
					break;

				case 20003:
					if (isHeavySick) {
						advanceHeavySick();
						drawBitmap(canvas, paint, heavySickFrames[heavySickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isSick) {
						advanceSick();
						drawBitmap(canvas, paint, sickFrames[sickFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isThinking) {
						advanceThink();
						drawBitmap(canvas, paint, thinkFrames[thinkFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else if (isSecondaryIdle) {
						advanceSecondary();
						drawBitmap(canvas, paint, secondaryFrames[secondaryFrame], 1, 255, posX, posY, 0, 0, false, 0);
					} else {
						advanceEffect();
						drawBitmap(canvas, paint, effectFrames[effectFrame], 1, 255, posX, posY, 0, 0, false, 0);
					}
					break;

				case 20004:
					if (!isSick) {
						float cheerOffset;
						// Example: a 200 px tall first cheer frame at level 3 is drawn 24 px
						// higher.
						if (petLevel < 6) {
							cheerOffset = -cheerFrames[0].getHeight() * 0.12f;
						} else {
							cheerOffset = 0.0f;
						}
						advanceCheer();
						drawBitmap(canvas, paint, cheerFrames[cheerFrame], 1, 255, posX, posY, 0, cheerOffset, false, 0);
					}
					break;

				case 20005:
					if (!isSick) {
						float jumpOffset;
						// Example: a 200 px tall first jump frame is raised 45 px below level 6
						// and 38 px from level 6.
						if (petLevel < 6) {
							jumpOffset = -jumpFrames[0].getHeight() * 0.225f;
						} else {
							jumpOffset = -jumpFrames[0].getHeight() * 0.19f;
						}
						advanceJump();
						drawBitmap(canvas, paint, jumpFrames[jumpFrame], 1, 255, posX, posY, 0, jumpOffset, false, 0);
					}
					break;

				case 20008:
					advanceBath();
					drawBitmap(canvas, paint, bathFrames[bathFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				case 20009:
					advanceSweep();
					drawBitmap(canvas, paint, sweepFrames[sweepFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				case 20011:
					advanceInjection();
					drawBitmap(canvas, paint, injectionFrames[injectionFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				case 20013:
					advanceSofa();
					drawBitmap(canvas, paint, sofaFrames[sofaFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				case 20014:
					advanceQuilt();
					// Raised by a tenth of the first quilt frame's height, so a 300 px frame sits
					// 30 px higher.
					drawBitmap(canvas, paint, quiltFrames[quiltFrame], 1, 255, posX, posY, 0, -quiltFrames[0].getHeight() * 0.1f, false, 0);
					break;

				// Order matters: the frame advances, then alpha fades, then the offset reads the
				// new alpha state.
				case 20015:
					advanceDie();
					updateDieAlpha();
					updateDieOffset();
					drawBitmap(canvas, paint, dieFrames[dieFrame], 1, dieAlpha, posX, posY, 0, dieOffsetY, false, 0);
					break;

				// Below level 6 only cookieFrames are drawn. From level 6, drawEffects layers the
				// body, the food item and the hand.
				case 20016:
					if (petLevel < 6) {
						advanceCookie();
						drawBitmap(canvas, paint, cookieFrames[cookieFrame], 1, 255, posX, posY, 0, 0, false, 0);
						break;
					}
					advanceBody();
					drawEffects(camera, matrix, canvas, paint, state);
					break;

				case 20017:
					// Below 16, and from 16 for species other than 1 or 2 without a loaded pack,
					// the single milkFrames strip is drawn. Otherwise drawOverlay layers the body,
					// the drink item and the hand.
					if (petLevel < 6) {
						advanceMilk();
						drawBitmap(canvas, paint, milkFrames[milkFrame], 1, 255, posX, posY, 0, 0, false, 0);
						break;
					}
					if (petLevel < 16) {
						advanceMilk();
						drawBitmap(canvas, paint, milkFrames[milkFrame], 1, 255, posX, posY, 0, 0, false, 0);
						break;
					}
					if (petLevel >= 16) {
						if (petType != 1 && petType != 2 && !isExpandPetLoaded) {
							advanceMilk();
							drawBitmap(canvas, paint, milkFrames[milkFrame], 1, 255, posX, posY, 0, 0, false, 0);
							break;
						}
						advanceAltBody();
						drawOverlay(camera, matrix, canvas, paint, state);
						break;
					}
					advanceMilk();
					drawBitmap(canvas, paint, milkFrames[milkFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				// Towel is drawn only from level 16. At lower levels this state paints nothing
				// until another state replaces it.
				case 20025:
					if (petLevel >= 16) {
						advanceTowel();
						drawJumpLayer(camera, matrix, canvas, paint, state);
					}
					break;

				// The pill strip holds its last frame, and only then does the cloud advance. Once
				// the cloud is on its last frame, each draw fades it by 25 until fadeOutCloud
				// returns to idle. Both layers sit 30 px above the body anchor.
				case 20035:
					advancePillLv6();
					drawBitmap(canvas, paint, pillLv6Frames[pillLv6Frame], 1, 255, posX, posY, 0, -30.0f, false, 0);
					if (pillLv6Frame == pillLv6Frames.length - 1) {
						advanceCloud();
						if (cloudFrame == cloudFrames.length - 1) {
							fadeOutCloud(6);
						}
						drawBitmap(canvas, paint, cloudFrames[cloudFrame], 1, cloudAlpha, posX, posY, 0, -30.0f, false, 0);
					}
					break;

				case 20036:
					advancePillLv16();
					drawBitmap(canvas, paint, pillLv16Frames[pillLv16Frame], 1, 255, posX, posY, 0, -30.0f, false, 0);
					if (pillLv16Frame == pillLv16Frames.length - 1) {
						advanceCloud();
						if (cloudFrame == cloudFrames.length - 1) {
							fadeOutCloud(16);
						}
						drawBitmap(canvas, paint, cloudFrames[cloudFrame], 1, cloudAlpha, posX, posY, 0, -30.0f, false, 0);
					}
					break;

				case 200010:
					advancePill();
					drawBitmap(canvas, paint, pillFrames[pillFrame], 1, 255, posX, posY, 0, 0, false, 0);
					break;

				default:
					break;
			}
		}

		/**
		 * Uses three regimes. Below 6 the idle loops, and after each full loop at level 3 or more
		 * it switches to add with a 500 in 1000 chance. From 6 to 16 with petType 0 it does the
		 * same at level 7 or more, switching to effect; all other cases only loop.
		 */
		private void advanceIdle() {
			if (petLevel < 6) {
				idleTimer += frameDelta;
				if (idleTimer > 3.0f) {
					idleTimer = 0;
					idleFrame++;
					if (idleFrame >= idleFrames.length) {
						idleFrame = 0;
						// nextInt(1000) < 500 accepts 0 to 499, exactly half the outcomes.
						if (petLevel >= 3 && random.nextInt(1000) < 500) {
							applyState(20002);
						}
					}
				}
			} else if (petLevel <= 16 && petType == 0) {
				idleTimer += frameDelta;
				if (idleTimer > 3.0f) {
					idleTimer = 0;
					idleFrame++;
					if (idleFrame >= idleFrames.length) {
						idleFrame = 0;
						if (petLevel >= 7 && random.nextInt(1000) < 500) {
							applyState(20003);
						}
					}
				}
			} else {
				idleTimer += frameDelta;
				if (idleTimer > 3.0f) {
					idleTimer = 0;
					idleFrame++;
					if (idleFrame >= idleFrames.length) {
						idleFrame = 0;
					}
				}
			}
		}

		private void advanceAdd() {
			addTimer += frameDelta;
			if (addTimer > 4.0f) {
				addTimer = 0;
				addFrame++;
				if (addFrame >= addFrames.length) {
					addFrame = 0;
					// Otherwise the add loop repeats, so on average two loops play before idle
					// returns.
					if (random.nextInt(1000) < 500) {
						applyState(20001);
					}
				}
			}
		}

		/**
		 * Same 50% exit as the add loop, for the phase-two effect frames.
		 */
		private void advanceEffect() {
			effectTimer += frameDelta;
			if (effectTimer > 4.0f) {
				effectTimer = 0;
				effectFrame++;
				if (effectFrame >= effectFrames.length) {
					effectFrame = 0;
					if (random.nextInt(1000) < 500) {
						applyState(20001);
					}
				}
			}
		}

		private void advanceSecondary() {
			secondaryTimer += frameDelta;
			if (secondaryTimer > 4.0f) {
				secondaryTimer = 0;
				secondaryFrame++;
				if (secondaryFrame >= secondaryFrames.length) {
					secondaryFrame = 0;
				}
			}
		}

		/**
		 * Counts draw calls rather than elapsed time. Frame 0 lasts 31 calls and later frames 4
		 * calls each, so at 60 draws per second frame 0 holds for about half a second.
		 */
		private void advanceSick() {
			sickTimer += 1.0f;
			if (sickFrame == 0) {
				if (sickTimer > 30.0f) {
					sickTimer = 0;
					sickFrame++;
					if (sickFrame >= sickFrames.length) {
						sickFrame = 0;
					}
				}
			} else {
				if (sickTimer > 3.0f) {
					sickTimer = 0;
					sickFrame++;
					if (sickFrame >= sickFrames.length) {
						sickFrame = 0;
					}
				}
			}
		}

		/**
		 * Loops without ending. Only a health change seen in draw or a new state moves the pet off
		 * these frames.
		 */
		private void advanceHeavySick() {
			heavySickTimer += frameDelta;
			if (heavySickTimer > 4.0f) {
				heavySickTimer = 0;
				heavySickFrame++;
				if (heavySickFrame >= heavySickFrames.length) {
					heavySickFrame = 0;
				}
			}
		}

		private void advanceThink() {
			thinkTimer += frameDelta;
			if (thinkTimer > 4.0f) {
				thinkTimer = 0;
				thinkFrame++;
				if (thinkFrame >= thinkFrames.length) {
					thinkFrame = 0;
				}
			}
		}

		/**
		 * One-shot: past the last frame the index is clamped back onto it and the state returns to
		 * idle, so the last frame is painted again on that call.
		 */
		private void advanceCheer() {
			cheerTimer += frameDelta;
			if (cheerTimer > 4.0f) {
				cheerTimer = 0;
				cheerFrame++;
				if (cheerFrame >= cheerFrames.length) {
					cheerFrame = cheerFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advanceJump() {
			jumpTimer += frameDelta;
			if (jumpTimer > 2.0f) {
				jumpTimer = 0;
				jumpFrame++;
				if (jumpFrame >= jumpFrames.length) {
					jumpFrame = jumpFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advanceCookie() {
			cookieTimer += frameDelta;
			if (cookieTimer > 4.0f) {
				cookieTimer = 0;
				cookieFrame++;
				if (cookieFrame >= cookieFrames.length) {
					cookieFrame = cookieFrames.length - 1;
					applyState(20001);
				}
			}
		}

		/**
		 * Besides ending the feed, it has a 300 in 1000 chance of posting 40032 to
		 * EggScreenController's handler. applyState(20001) runs before drawEffects, which still
		 * paints the clamped last body frame on that call.
		 */
		private void advanceBody() {
			bodyTimer += frameDelta;
			if (bodyTimer > 4.0f) {
				bodyTimer = 0;
				bodyFrame++;
				if (bodyFrame >= bodyFrames.length) {
					bodyFrame = bodyFrames.length - 1;
					applyState(20001);
					if (new Random().nextInt(1000) < 300) {
						EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40032);
					}
				}
			}
		}

		/**
		 * Drink counterpart of advanceBody, with the same 30% chance of posting 40032 when the
		 * strip ends.
		 */
		private void advanceAltBody() {
			altBodyTimer += frameDelta;
			if (altBodyTimer > 4.0f) {
				altBodyTimer = 0;
				altBodyFrame++;
				if (altBodyFrame >= altBodyFrames.length) {
					altBodyFrame = altBodyFrames.length - 1;
					applyState(20001);
					if (new Random().nextInt(1000) < 300) {
						EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40032);
					}
				}
			}
		}

		private void advanceMilk() {
			milkTimer += frameDelta;
			if (milkTimer > 4.0f) {
				milkTimer = 0;
				milkFrame++;
				if (milkFrame >= milkFrames.length) {
					milkFrame = milkFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advanceBath() {
			bathTimer += frameDelta;
			if (bathTimer > 4.0f) {
				bathTimer = 0;
				bathFrame++;
				if (bathFrame >= bathFrames.length) {
					bathFrame = bathFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advanceSweep() {
			sweepTimer += frameDelta;
			if (sweepTimer > 4.0f) {
				sweepTimer = 0;
				sweepFrame++;
				if (sweepFrame >= sweepFrames.length) {
					sweepFrame = sweepFrames.length - 1;
					applyState(20001);
				}
			}
		}

		/**
		 * Returns early when towelFrames is null, and drawJumpLayer then sends the pet back to
		 * idle.
		 */
		private void advanceTowel() {
			if (towelFrames == null) {
				return;
			}
			towelTimer += frameDelta;
			if (towelTimer > 4.0f) {
				towelTimer = 0;
				towelFrame++;
				if (towelFrame >= towelFrames.length) {
					towelFrame = towelFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advancePill() {
			pillTimer += frameDelta;
			if (pillTimer > 4.0f) {
				pillTimer = 0;
				pillFrame++;
				if (pillFrame >= pillFrames.length) {
					pillFrame = pillFrames.length - 1;
					applyState(20001);
				}
			}
		}

		private void advanceInjection() {
			injectionTimer += frameDelta;
			if (injectionTimer > 4.0f) {
				injectionTimer = 0;
				injectionFrame++;
				if (injectionFrame >= injectionFrames.length) {
					injectionFrame = injectionFrames.length - 1;
					applyState(20001);
				}
			}
		}

		/**
		 * Sofa and quilt sleep loop without ending, so they last until applyState is called with
		 * another state.
		 */
		private void advanceSofa() {
			sofaTimer += frameDelta;
			if (sofaTimer > 6.0f) {
				sofaTimer = 0;
				sofaFrame++;
				if (sofaFrame >= sofaFrames.length) {
					sofaFrame = 0;
				}
			}
		}

		private void advanceQuilt() {
			quiltTimer += frameDelta;
			if (quiltTimer > 6.0f) {
				quiltTimer = 0;
				quiltFrame++;
				if (quiltFrame >= quiltFrames.length) {
					quiltFrame = 0;
				}
			}
		}

		/**
		 * Before a tap the index cycles through all but the last two frames, 0 and 1 for four
		 * frames. After the tap it alternates between the last two, because passing the end sets
		 * it back to length minus 2.
		 */
		private void advanceDie() {
			dieTimer += frameDelta;
			if (dieTimer > 3.0f) {
				dieTimer = 0;
				dieFrame++;
				if (!isReversing) {
					if (dieFrame >= dieFrames.length - 2) {
						dieFrame = 0;
					}
				} else if (dieFrame >= dieFrames.length) {
					dieFrame = dieFrames.length - 2;
				}
			}
		}

		/**
		 * While reversing, alpha drops by 2 per draw from 255 through odd values: 253, 251 and so
		 * on. It reaches 101 after 77 draws, when 40007 is posted once, and when it would go to -1
		 * it is clamped to 0.
		 */
		private void updateDieAlpha() {
			if (!isReversing) {
				dieAlpha = 255;
			} else {
				dieAlpha = dieAlpha - 2;
				if (dieAlpha < 0) {
					dieAlpha = 0;
				}
				if (dieAlpha == 101) {
					eventHandler.sendEmptyMessage(40007);
				}
			}
		}

		/**
		 * Once reversing, the die frame rises 2 px per draw for as long as the state lasts. Before
		 * the tap the offset is pinned at 0.
		 */
		private void updateDieOffset() {
			if (!isReversing) {
				dieOffsetY = 0.0f;
			} else if (dieAlpha >= 0) {
				dieOffsetY = dieOffsetY - 2.0f;
			}
		}

		/**
		 * Clamps on the last frame without leaving the state. The cloud and fadeOutCloud end the
		 * animation.
		 */
		private void advancePillLv6() {
			pillLv6Timer += frameDelta;
			if (pillLv6Timer > 3.0f) {
				pillLv6Timer = 0;
				pillLv6Frame++;
				if (pillLv6Frame >= pillLv6Frames.length) {
					pillLv6Frame = pillLv6Frames.length - 1;
				}
			}
		}

		private void advancePillLv16() {
			pillLv16Timer += frameDelta;
			if (pillLv16Timer > 3.0f) {
				pillLv16Timer = 0;
				pillLv16Frame++;
				if (pillLv16Frame >= pillLv16Frames.length) {
					pillLv16Frame = pillLv16Frames.length - 1;
				}
			}
		}

		/**
		 * Clamps on the last cloud frame, which is the condition that starts the fade in draw.
		 */
		private void advanceCloud() {
			cloudTimer += frameDelta;
			if (cloudTimer > 3.0f) {
				cloudTimer = 0;
				cloudFrame++;
				if (cloudFrame >= cloudFrames.length) {
					cloudFrame = cloudFrames.length - 1;
				}
			}
		}

		/**
		 * Alpha 255 falls by 25 per call. After ten calls it is 5, and the eleventh call makes it
		 * -20, which is clamped to 0 and returns the pet to idle.
		 */
		private void fadeOutCloud(int level) {
			cloudAlpha -= 25;
			if (cloudAlpha < 0) {
				cloudAlpha = 0;
				applyState(20001);
			}
		}
		
		/**
		 * Passes currentState as the state argument to the full draw.
		 */
		public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
			draw(camera, matrix, canvas, paint, currentState);
		}

		/**
		 * Handles only ACTION_DOWN. A hit counts only on the box of the current idle frame,
		 * whatever animation is showing.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			boolean processed = false;
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					if (hitTest(idleFrames[idleFrame], posX, posY, x, y)) {
						if ((currentState == 20001 || currentState == 20002 || currentState == 20003)
								&& !PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning()) {
							// Values 501 to 999, 499 in 1000, post 20004 for a cheer through the
							// handler, and the rest start a jump directly. After
							// applyState(20005), currentState no longer matches the checks below.
							if (random.nextInt(1000) > 500) {
								eventHandler.sendEmptyMessage(20004);
							} else {
								applyState(20005);
							}
						}
						// A tap during quilt sleep is only reported through the handler. The state
						// itself is left unchanged here.
						if (currentState == 20014) {
							eventHandler.sendEmptyMessage(40005);
						}
						// The 40007 check comes before the switch to reversing, so the first tap
						// on the die animation only starts the reversal and a later tap posts
						// 40007.
						if (currentState == 20015 && isReversing) {
							eventHandler.sendEmptyMessage(40007);
						}
						if (currentState == 20015 && !isReversing) {
							isReversing = true;
							dieFrame = dieFrames.length - 2;
						}
						processed = true;
					}
					break;
			}
			return processed;
		}

		/**
		 * Accepts a touch within 40% of the scaled frame width and height from the scaled centre,
		 * a box 80% of the frame's size. Example: a 200×300 frame at scale 1.5 centred at (360,
		 * 742.4) maps to (540, 1113.6) and accepts x within 120 px and y within 180 px. A null
		 * frame never hits.
		 */
		public boolean hitTest(Bitmap frame, float posX, float posY, float touchX, float touchY) {
			if (frame != null) {
				if (Math.abs(GameHelper.uniformScale * posX - touchX) <= frame.getWidth() * GameHelper.uniformScale * 0.4f) {
					return Math.abs(GameHelper.uniformScale * posY - touchY) <= frame.getHeight() * GameHelper.uniformScale * 0.4f;
				}
				return false;
			}
			return false;
		}

		/**
		 * Translates so the bitmap's centre lands at (posX + centerX, posY + centerY), using
		 * integer halves of the size. Scaling is about that corner, so the centring holds only at
		 * scale 1, the value every call here passes. Alpha is clamped to 0 to 255 and restored to
		 * 255 afterwards because all layers share the Paint. Null or recycled bitmaps are skipped.
		 */
		private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float posX, float posY, float centerX, float centerY, boolean rotate, int angle) {
			if (bitmap != null && !bitmap.isRecycled()) {
				// save and restoreToCount undo the translate, scale and rotate, so the next layer
				// starts from the caller's transform.
				int saveCount = canvas.save();
				canvas.translate(posX - bitmap.getWidth() / 2 + centerX, posY - bitmap.getHeight() / 2 + centerY);
				canvas.scale(scale, scale);
				if (rotate) {
					canvas.rotate(angle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
				}
				if (alpha < 0) {
					paint.setAlpha(0);
				} else if (alpha > 255) {
					paint.setAlpha(255);
				} else {
					paint.setAlpha(alpha);
				}
				canvas.drawBitmap(bitmap, 0, 0, paint);
				paint.setAlpha(255);
				canvas.restoreToCount(saveCount);
			}
		}
		
		/**
		 * Draws the feed body, then the food item chosen by effectType at (altPosX, altPosY), then
		 * the hand. Items are indexed by bodyFrame and drawn only while it is inside the item
		 * table: five-entry items cover the first five of 15 phase-two body frames, and nine-entry
		 * items the first nine of 19 species frames. A missing body or item array returns the pet
		 * to idle.
		 */
		public void drawEffects(Camera camera, Matrix matrix, Canvas canvas, Paint paint, int state) {
			if (bodyFrames != null) {
				drawBitmap(canvas, paint, bodyFrames[bodyFrame], 1, 255, posX, posY, 0, 0, false, 0);
			} else {
				applyState(20001);
			}
			new Random();
			switch (effectType) {
				case 10001:
					if (cookiesItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < cookiesItemFrames.length) {
						drawBitmap(canvas, paint, cookiesItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10002:
					if (bobosugarItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < bobosugarItemFrames.length) {
						drawBitmap(canvas, paint, bobosugarItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10003:
					if (appleItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < appleItemFrames.length) {
						drawBitmap(canvas, paint, appleItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10004:
					if (sandwichItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < sandwichItemFrames.length) {
						drawBitmap(canvas, paint, sandwichItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10005:
					if (icsItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < icsItemFrames.length) {
						drawBitmap(canvas, paint, icsItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10006:
					if (cakeItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < cakeItemFrames.length) {
						drawBitmap(canvas, paint, cakeItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10007:
					if (hamburgerItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < hamburgerItemFrames.length) {
						drawBitmap(canvas, paint, hamburgerItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				case 10008:
					if (chipsItemFrames == null) {
						applyState(20001);
						break;
					}
					if (bodyFrame < chipsItemFrames.length) {
						drawBitmap(canvas, paint, chipsItemFrames[bodyFrame], 1, 255, altPosX, altPosY, 0, 0, false, 0);
					}
					break;
					
				default:
					break;
			}
			// From 6 to 15 the hand shows on every body frame except the last. From 16 it shows
			// for species 1, 2 or a loaded pack while bodyFrame is below length minus 6, which is
			// frames 0 to 12 of 19.
			if (petLevel >= 6) {
				if (petLevel >= 6 && petLevel < 16) {
					if (handImage != null) {
						if (bodyFrame < bodyFrames.length - 1) {
							drawBitmap(canvas, paint, handImage, 1, 255, altPosX, headY, 0, 0, false, 0);
						}
					} else {
						applyState(20001);
					}
				} else {
					if ((petType == 1 || petType == 2 || isExpandPetLoaded) && bodyFrame < bodyFrames.length - 6) {
						drawBitmap(canvas, paint, handImage, 1, 255, altPosX, headY, 0, 0, false, 0);
					}
				}
			}
		}
		
		/**
		 * Drink counterpart of drawEffects. It draws the altBodyFrames body, then the drink chosen
		 * by effectId at the shadow anchor indexed by altBodyFrame, then the hand.
		 */
		public void drawOverlay(Camera camera, Matrix matrix, Canvas canvas, Paint paint, int state) {
			new Random();
			if (altBodyFrames != null) {
				drawBitmap(canvas, paint, altBodyFrames[altBodyFrame], 1, 255, posX, posY, 0, 0, false, 0);
			} else {
				applyState(20001);
			}
			switch (effectId) {
				case 20001:
					if (milkItemFrames == null) {
						applyState(20001);
						break;
					}
					if (altBodyFrame < milkItemFrames.length) {
						drawBitmap(canvas, paint, milkItemFrames[altBodyFrame], 1, 255, shadowX, shadowY, 0, 0, false, 0);
					}
					break;
					
				case 20002:
					if (ojItemFrames == null) {
						applyState(20001);
						break;
					}
					if (altBodyFrame < ojItemFrames.length) {
						drawBitmap(canvas, paint, ojItemFrames[altBodyFrame], 1, 255, shadowX, shadowY, 0, 0, false, 0);
					}
					break;
					
				case 20003:
					if (colaItemFrames == null) {
						applyState(20001);
						break;
					}
					if (altBodyFrame < colaItemFrames.length) {
						drawBitmap(canvas, paint, colaItemFrames[altBodyFrame], 1, 255, shadowX, shadowY, 0, 0, false, 0);
					}
					break;
					
				default:
					break;
			}
			// From level 16 the hand is hidden on the last four drink frames, so of 17 frames, 0
			// to 12 show it.
			if (petLevel >= 6) {
				if (petLevel >= 6 && petLevel < 16) {
					if (handImage != null) {
						if (altBodyFrame < altBodyFrames.length) {
							drawBitmap(canvas, paint, handImage, 1, 255, altPosX, headY, 0, 0, false, 0);
						}
					} else {
						applyState(20001);
					}
				} else {
					if ((petType == 1 || petType == 2 || isExpandPetLoaded) && altBodyFrame < altBodyFrames.length - 4) {
						drawBitmap(canvas, paint, handImage, 1, 255, altPosX, headY, 0, 0, false, 0);
					}
				}
			}
		}

		/**
		 * Draws the towel body at the pet anchor, the towel item at altPosX and the CENTER_ALT
		 * height, then the hand at a per-frame height. A null body or item array returns the pet
		 * to idle.
		 */
		public void drawJumpLayer(Camera camera, Matrix matrix, Canvas canvas, Paint paint, int state) {
			if (towelFrames != null) {
				drawBitmap(canvas, paint, towelFrames[towelFrame], 1, 255, posX, posY, 0, 0, false, 0);
			} else {
				applyState(20001);
			}
			if (towelItemFrames != null) {
				if (towelFrame < towelItemFrames.length) {
					// Example: with a design height of 1280, the towel item centre sits at y =
					// 748.8.
					float itemY = GameHelper.designHeight * CENTER_ALT[1];
					drawBitmap(canvas, paint, towelItemFrames[towelFrame], 1, 255, altPosX, itemY, 0, 0, false, 0);
				}
			} else {
				applyState(20001);
			}
			// The SHADOW_OFFSETS.length bound keeps the offset index in range. The built-in towel
			// tables have 18 entries, so the index runs from 0 to 15, matching the 16 offsets.
			// The hand is hidden on the last two frames.
			if (petLevel >= 16 && (petType == 1 || petType == 2 || isExpandPetLoaded) && towelFrame < towelFrames.length - 2
					&& towelFrame < SHADOW_OFFSETS.length) {
				// Example: towelFrame 8 reads 0.58, giving y = 742.4 on a 1280 design height.
				float handY = GameHelper.designHeight * SHADOW_OFFSETS[towelFrame];
				drawBitmap(canvas, paint, handImage, 1, 255, altPosX, handY, 0, 0, false, 0);
			}
		}

		/**
		 * Converts milliseconds since the last draw into 60 ms units: 16 ms gives 0.267, so a 4.0
		 * threshold needs about 15 draws, or 240 ms. The first call sees zero elapsed. Timers
		 * reset to 0 when they advance, so a 2 s pause (delta 33.3) still moves only one frame.
		 */
		private void updateFrameDelta() {
			if (lastFrameTime == -1) {
				lastFrameTime = System.currentTimeMillis();
			}
			long currentTime = System.currentTimeMillis();
			long elapsed = currentTime - lastFrameTime;
			frameDelta = elapsed * 1.0f / 60.0f;
			lastFrameTime = System.currentTimeMillis();
		}
		
		/**
		 * Paths passed in start with a slash and are appended to the external storage root.
		 */
		private boolean hasFile(String path) {
			String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        	File file = new File(sdCardPath + path);
        	return file.exists();
		}
		
		/**
		 * Returns null on XmlPullParserException, which loadExpandPet treats as not loaded. Other
		 * exceptions reach loadExpandPet's catch.
		 */
		private PetConfig parseExpandPet(String filePath) {
			PetConfig ret = null;
			try {
				PetConfigParser parser = new PetConfigParser();
				ret = parser.loadPetConfig(filePath);
			} catch (XmlPullParserException e) {
			}
			return ret;
		}
		
		/**
		 * Overrides the body anchor with the pack's fractional location, then fills each frame set
		 * from its path list in order. Sizes come from the pack, so draw's bounds follow the
		 * pack's counts. Sleep paths fill both sofaFrames and quiltFrames.
		 */
		private void loadExpandPetFrames(PetConfig config, String pathPrefix) {
			BitmapCache cache = BitmapCache.getInstance();
			if (config == null || cache == null || pathPrefix == null) {
				return;
			}
			posX = GameHelper.designWidth * config.location[0];
			posY = GameHelper.designHeight * config.location[1];

			int i;
			int size = config.normalBitmapPaths.size();
			idleFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	idleFrames[i] = cache.getBitmap(pathPrefix + config.normalBitmapPaths.get(i));
            }

            size = config.sickBitmapPaths.size();
            sickFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	sickFrames[i] = cache.getBitmap(pathPrefix + config.sickBitmapPaths.get(i));
            }
            
            size = config.heavySickBitmapPaths.size();
            heavySickFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	heavySickFrames[i] = cache.getBitmap(pathPrefix + config.heavySickBitmapPaths.get(i));
            }

            size = config.thinkBitmapPaths.size();
            thinkFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	thinkFrames[i] = cache.getBitmap(pathPrefix + config.thinkBitmapPaths.get(i));
            }

            size = config.touchBitmapPaths.size();
            cheerFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	cheerFrames[i] = cache.getBitmap(pathPrefix + config.touchBitmapPaths.get(i));
            }

            size = config.jumpBitmapPaths.size();
            jumpFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	jumpFrames[i] = cache.getBitmap(pathPrefix + config.jumpBitmapPaths.get(i));
            }

            size = config.feedBitmapPaths.size();
            bodyFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	bodyFrames[i] = cache.getBitmap(pathPrefix + config.feedBitmapPaths.get(i));
            }
            // Needs at least one hand path. An empty list throws, which loadExpandPet catches and
            // reports as not loaded.
            handImage = cache.getBitmap(pathPrefix + config.handBitmapPaths.get(0));

            size = config.drinkBitmapPaths.size();
            altBodyFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	altBodyFrames[i] = cache.getBitmap(pathPrefix + config.drinkBitmapPaths.get(i));
            }

            size = config.cleanBatheBitmapPaths.size();
            bathFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	bathFrames[i] = cache.getBitmap(pathPrefix + config.cleanBatheBitmapPaths.get(i));
            }

            size = config.cleanSweepBitmapPaths.size();
            sweepFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	sweepFrames[i] = cache.getBitmap(pathPrefix + config.cleanSweepBitmapPaths.get(i));
            }

            size = config.cleanTowelBitmapPaths.size();
            towelFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	towelFrames[i] = cache.getBitmap(pathPrefix + config.cleanTowelBitmapPaths.get(i));
            }

            size = config.treatPillBitmapPaths.size();
            pillFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	pillFrames[i] = cache.getBitmap(pathPrefix + config.treatPillBitmapPaths.get(i));
            }

            size = config.treatInjectionBitmapPaths.size();
            injectionFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	injectionFrames[i] = cache.getBitmap(pathPrefix + config.treatInjectionBitmapPaths.get(i));
            }

            size = config.sleepBitmapPaths.size();
            sofaFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	sofaFrames[i] = cache.getBitmap(pathPrefix + config.sleepBitmapPaths.get(i));
            }

            size = config.sleepBitmapPaths.size();
            quiltFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	quiltFrames[i] = cache.getBitmap(pathPrefix + config.sleepBitmapPaths.get(i));
            }

            size = config.dieBitmapPaths.size();
            dieFrames = new Bitmap[size];
            for (i = 0; i < size; i++) {
            	dieFrames[i] = cache.getBitmap(pathPrefix + config.dieBitmapPaths.get(i));
            }
		}
		
		/**
		 * Loads the built-in item overlays first, then the pack from a per-type folder on external
		 * storage. isExpandPetLoaded becomes true only when the XML exists, parses, and its frames
		 * load without an exception. Otherwise loadFrames shows its toast and falls back.
		 */
		private void loadExpandPet(int packType) {
			loadEatFrames();
			try {
				System.currentTimeMillis();
				String filePath = "/Pululu/ExpendPet/" + packType + "/expand_pet.xml";
				String pathPrefix = "/Pululu/ExpendPet/" + packType + "/";
				if (hasFile(filePath)) {
					PetConfig config = parseExpandPet(filePath);
					if (config != null) {
						loadExpandPetFrames(config, pathPrefix);
						isExpandPetLoaded = true;
					}
				}
			} catch (Exception e) {
				isExpandPetLoaded = false;
			}
		}
	}
}
