/*
 * Builds the game-over screen and reacts to its buttons. The constructor lays out every child at a
 * fixed design size multiplied by ScreenInfo.scaleX and leaves the result views hidden. Each
 * onResume calls updateViews, which reads the static GameInfo and GameStatus fields to pick one of
 * three layouts (skipped record, new record, ordinary score) and to decide whether the heal button
 * shows. Taps go through onClick, which updates coins and the board and then passes an ACTION_
 * constant to the handler given to setDialogClickHander. A receiver registered in the constructor
 * shows or hides the ad area, and onPause unregisters it.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;
import com.sytadex.go.dynamicscreen.egg.game.util.GameInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.GameStatus;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;
import com.sytadex.go.dynamicscreen.egg.gms.admob.AdmobSwitchState;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.google.android.gms.ads.AdRequest;

/**
 * A FrameLayout that places each child only by gravity and margins. Children added later draw on
 * top of earlier ones.
 */
public class GameOverView extends FrameLayout implements
		View.OnClickListener, GameLifecycle {

	/**
	 * Panel with the score background, centered and sized 637 x 1024 scaled units; updateViews
	 * makes it visible.
	 */
	LinearLayout resultPanel;
	private TextView modeLabel, failedLabel, scoreText, bestLabel, scoreShadowText,
			newBestLabel, bestScoreLabel, bonusText, lightGlow;
	Button healButton, shareButton, againButton, homeButton;
	private LinearLayout coinPanel;
	private Context context;
	private boolean adEnabled;
	/**
	 * Copy of AdmobSwitchState.isSwitchOver(), read in the constructor and read again on each
	 * ad-info broadcast.
	 */
	private boolean adLoaded;
	private RelativeLayout adLayout;
	private TextView lightBackground;
	private ImageView adCloseButton;
	private AdInfoReceiver adInfoReceiver;
	DialogClickHandler dialogClickHandler;
	/**
	 * Static, so every GameOverView shares one toast; updateViews creates it the first time it is
	 * needed and reuses it after that.
	 */
	public static com.sytadex.go.dynamicscreen.egg.game.GameOverToast gameOverDialog;

	public GameOverView(Context context) {
		super(context);
		this.context = context;

		// Width and height both scale by scaleX, so the 637:1024 aspect ratio is kept; e.g. scaleX
		// 1.5 gives 955 x 1536 px after the int cast drops the .5.
		int width = (int) (637 * ScreenInfo.scaleX);
		int height = (int) (1024 * ScreenInfo.scaleX);
		LayoutParams params = new LayoutParams(width, height,
				Gravity.CENTER);

		this.adLoaded = AdmobSwitchState.getInstance(GameHelper.getContext())
				.isSwitchOver();

		resultPanel = new LinearLayout(getContext());
		resultPanel.setBackgroundResource(R.drawable.score_bg);
		addView(resultPanel, params);
		resultPanel.setVisibility(View.INVISIBLE);

		// Shared static typeface used by the labels and buttons built below; it is loaded from
		// assets only if no earlier view has set it.
		if (TimeView.font == null) {
			TimeView.font = Typeface.createFromAsset(getContext().getAssets(),
					"font/DINSRG.TTF");
		}

		// These calls must come before the next line because initAdCloseButton creates adLayout.
		// Their order also sets the stacking: score views sit under the buttons, and the ad area
		// sits on top of everything.
		initTitleViews(context);
		initScoreViews(context);
		initBestViews(context);
		initButtons();
		initAdCloseButton(context);
		adLayout.setVisibility(View.GONE);

		if (this.adLoaded) {
			AdRequest adRequest = new AdRequest.Builder().build();
		}

		// Registered with this view's context; onPause unregisters it.
		adInfoReceiver = new AdInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytadex.go.dynamicscreen.egg.ACTION_RECT_GAME_OVER");
		filter.addAction("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB");
		getContext().registerReceiver(adInfoReceiver, filter);
	}

	public void setDialogClickHander(DialogClickHandler handler) {
		dialogClickHandler = handler;
	}

	/**
	 * Acts only on the ad-info update action; the game-over action in the filter reaches onReceive
	 * but changes nothing.
	 */
	private class AdInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("com.sytadex.go.launcherex.gowidget.gobarcodescanner.admob.ACTION_UPDATE_ADINFO_DB")) {
				// The ad area shows only when the game is over and both flags are true; any other
				// combination hides it.
				adLoaded = AdmobSwitchState.getInstance(GameHelper.getContext())
						.isSwitchOver();
				if (GameStatus.isOver() && adLoaded && adEnabled) {
					Log.i("admob", "receive ad info update over");
					adLayout.setVisibility(View.VISIBLE);
				} else {
					adLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The mode label gets no text here; updateViews sets its background image for the current
	 * mode.
	 */
	private void initTitleViews(Context context) {
		// mode
		modeLabel = new TextView(context);
		modeLabel.setTypeface(TimeView.font);
		modeLabel.setTextColor(Color.BLACK);
		modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				44 * ScreenInfo.scaleX);
		modeLabel.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams modeLabelLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		modeLabelLayout.topMargin = (int) (8 * ScreenInfo.scaleX);
		addView(modeLabel, modeLabelLayout);

		// failed
		failedLabel = new TextView(context);
		failedLabel.setBackgroundResource(R.drawable.gameover_failed);
		FrameLayout.LayoutParams failedLabelLayout = new LayoutParams(
				(int) (517 * ScreenInfo.scaleX),
				(int) (281 * ScreenInfo.scaleX),
				Gravity.CENTER);
		// With CENTER gravity in a FrameLayout, a bottom margin moves the child up, so the failed
		// badge sits 170 scaled units above the center.
		failedLabelLayout.bottomMargin = (int) (170 * ScreenInfo.scaleX);
		failedLabel.setVisibility(View.INVISIBLE);
		addView(failedLabel, failedLabelLayout);
	}

	/**
	 * Builds the light backdrop, the score text, its outline copy and the small best label, all
	 * hidden until updateViews chooses the ordinary-score layout.
	 */
	private void initScoreViews(Context context) {
		// background
		lightBackground = new TextView(getContext());
		lightBackground.setBackgroundResource(R.drawable.gameover_ligt_bg);
		LayoutParams backgroundLayout = new LayoutParams(
				(int) (625 * ScreenInfo.scaleX),
				(int) (562 * ScreenInfo.scaleX), Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		backgroundLayout.topMargin = (int) (32 * ScreenInfo.scaleX);
		lightGlow = new TextView(getContext());
		lightGlow.setBackgroundResource(R.drawable.gameover_light);
		LayoutParams glowLayout = new LayoutParams(
				(int) (586 * ScreenInfo.scaleX),
				(int) (586 * ScreenInfo.scaleX), Gravity.TOP
						| Gravity.CENTER_HORIZONTAL);
		glowLayout.topMargin = (int) (10 * ScreenInfo.scaleX);
		addView(lightBackground, backgroundLayout);
		addView(lightGlow, glowLayout);
		lightBackground.setVisibility(View.INVISIBLE);
		lightGlow.setVisibility(View.INVISIBLE);

		// score
		scoreText = new TextView(context);
		scoreText.setTypeface(Typeface.createFromAsset(context.getResources()
				.getAssets(), "font/comicbd_1.ttf"));
		scoreText.setTextColor(Color.WHITE);
		// This text is replaced in updateViews before the view is made visible.
		scoreText.setText("10.561\"");
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				145 * ScreenInfo.scaleX);

		scoreShadowText = new TextView(context);
		scoreShadowText.setTypeface(Typeface.createFromAsset(context
				.getResources().getAssets(), "font/comicbd_1.ttf"));
		scoreShadowText.setTextColor(Color.BLUE);
		scoreShadowText.setText("10.561\"");
		scoreShadowText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				145 * ScreenInfo.scaleX);
		// Setting the paint to STROKE draws only the 16 px outline of the blue copy. It is added
		// to scoreLayout before scoreText, so it sits behind the white fill and shows as a border.
		TextPaint paint = scoreShadowText.getPaint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(16);

		scoreText.setGravity(Gravity.CENTER);
		scoreShadowText.setGravity(Gravity.CENTER);
		LayoutParams scoreTextLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		FrameLayout scoreLayout = new FrameLayout(context);
		scoreLayout.addView(scoreShadowText, scoreTextLayout);
		scoreLayout.addView(scoreText, scoreTextLayout);

		FrameLayout.LayoutParams scoreLayoutParams = new LayoutParams(
				(int) (637 * ScreenInfo.scaleX),
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		scoreLayoutParams.topMargin = (int) (150 * ScreenInfo.scaleX);
		addView(scoreLayout, scoreLayoutParams);
		scoreText.setVisibility(INVISIBLE);
		scoreShadowText.setVisibility(INVISIBLE);

		bestLabel = new TextView(context);
		bestLabel.setTypeface(TimeView.font);
		bestLabel.setTextColor(-15246865);
		bestLabel.setText("BEST 10.232\"");
		bestLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				60 * ScreenInfo.scaleX);
		bestLabel.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams bestLabelLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		// Placed 290 scaled units from the top, just below the score at 150, so both appear
		// together in the ordinary layout.
		bestLabelLayout.topMargin = (int) (290 * ScreenInfo.scaleX);
		addView(bestLabel, bestLabelLayout);
		bestLabel.setVisibility(INVISIBLE);
	}

	/**
	 * Builds the new-record badge and the large best score shown only for a new record, plus the
	 * coin panel that shows the bonus in both scoring layouts.
	 */
	private void initBestViews(Context context) {
		// new best
		newBestLabel = new TextView(context);
		newBestLabel.setTypeface(TimeView.font);
		newBestLabel.setTextColor(-16540676);
		newBestLabel.setBackgroundResource(R.drawable.gameover_newbest);
		newBestLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				51 * ScreenInfo.scaleX);
		newBestLabel.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams newBestLabelLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		// Same top margin as the score layout, because the badge and the score never show at the
		// same time.
		newBestLabelLayout.topMargin = (int) (150 * ScreenInfo.scaleX);
		addView(newBestLabel, newBestLabelLayout);
		newBestLabel.setVisibility(INVISIBLE);

		// best score
		bestScoreLabel = new TextView(context);
		bestScoreLabel.setTypeface(TimeView.font);
		bestScoreLabel.setTextColor(-15246865);
		bestScoreLabel.setText("BEST 9.232\"");
		bestScoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				145 * ScreenInfo.scaleX);
		bestScoreLabel.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams bestScoreLabelLayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL);
		bestScoreLabelLayout.topMargin = (int) (280 * ScreenInfo.scaleX);
		addView(bestScoreLabel, bestScoreLabelLayout);
		bestScoreLabel.setVisibility(INVISIBLE);

		// coin panel
		coinPanel = new LinearLayout(getContext());
		coinPanel.setBackgroundResource(R.drawable.game_coin_panel);
		coinPanel.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams coinPanelLayout = new LayoutParams(
				(int) (165 * ScreenInfo.scaleX),
				(int) (61 * ScreenInfo.scaleX), Gravity.CENTER);
		// Centered, then lifted 50 scaled units by the bottom margin, as with the failed badge.
		coinPanelLayout.bottomMargin = (int) (50 * ScreenInfo.scaleX);
		addView(coinPanel, coinPanelLayout);
		coinPanel.setVisibility(INVISIBLE);

		// bonus text
		bonusText = new TextView(getContext());
		bonusText.setText("+100");
		bonusText.setTypeface(TimeView.font);
		bonusText.setTextColor(Color.WHITE);
		bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				40 * ScreenInfo.scaleX);
		// The text is right-aligned inside the 150-unit slot, so a longer bonus such as +1000
		// grows to the left.
		bonusText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		FrameLayout.LayoutParams tapTextLayout = new LayoutParams(
				(int) (150 * ScreenInfo.scaleX), (int) (61 * ScreenInfo.scaleX),
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		tapTextLayout.rightMargin = (int) (12 * ScreenInfo.scaleX);
		coinPanel.addView(bonusText, tapTextLayout);

		// spacer
		TextView coinp = new TextView(getContext());
		int w = (int) (10 * ScreenInfo.scaleX);
		int h = (int) (1 * ScreenInfo.scaleX);
		coinPanel.addView(coinp, w, h);
	}

	/**
	 * Bottom row of four 144 x 144 scaled buttons, added in the order heal, share, again, home.
	 * The row spans the full width (-1), is 150 units tall and is raised 150 units from the
	 * bottom.
	 */
	private void initButtons() {

		LinearLayout buttonsPanel = new LinearLayout(getContext());
		buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams buttonsLayout = new LayoutParams(-1,
				(int) (150 * ScreenInfo.scaleX), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL);
		buttonsLayout.bottomMargin = (int) (150 * ScreenInfo.scaleX);
		addView(buttonsPanel, buttonsLayout);

		// heal
		int width = (int) (ScreenInfo.scaleX * 144);
		int height = (int) (ScreenInfo.scaleX * 144);
		healButton = new Button(getContext());
		healButton.setBackgroundResource(R.drawable.game_button_heal);
		healButton.setTextColor(-6298626);
		healButton.setTypeface(TimeView.font);
		healButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenInfo.scaleX * 35);
		healButton.setGravity(Gravity.CENTER);
		buttonsPanel.addView(healButton, width, height);

		// share
		shareButton = new Button(getContext());
		shareButton.setBackgroundResource(R.drawable.game_button_share);
		shareButton.setTypeface(TimeView.font);
		shareButton.setTextColor(-6298626);
		shareButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenInfo.scaleX * 35);
		shareButton.setGravity(Gravity.CENTER);
		buttonsPanel.addView(shareButton, width, height);

		// again
		againButton = new Button(getContext());
		againButton.setBackgroundResource(R.drawable.game_button_again);
		againButton.setTypeface(TimeView.font);
		againButton.setTextColor(-6298626);
		againButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ScreenInfo.scaleX * 35);
		againButton.setGravity(Gravity.CENTER);
		buttonsPanel.addView(againButton, width, height);

		// home
		homeButton = new Button(getContext());
		homeButton.setBackgroundResource(R.drawable.game_home);
		int p = (int) (75 * ScreenInfo.scaleX);
		homeButton.setGravity(Gravity.CENTER);

		buttonsPanel.addView(homeButton, width, height);

		// All four buttons call this view's onClick, which tells them apart by reference.
		homeButton.setOnClickListener(this);
		healButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		againButton.setOnClickListener(this);
	}

	/**
	 * Ad area pinned to the bottom center. Its close button only hides adLayout; nothing else
	 * changes.
	 */
	private void initAdCloseButton(Context context) {
		adLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams adlayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adlayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		adCloseButton = new ImageView(context);
		adCloseButton.setId(0x5555);
		adCloseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adLayout.setVisibility(View.GONE);
			}
		});
		adCloseButton.setBackgroundResource(R.drawable.admob_cancel_bg);
		RelativeLayout.LayoutParams adCloseButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Ties the close button to the top and right edges of the sibling with id 0x9999 inside
		// adLayout.
		adCloseButtonParams.addRule(RelativeLayout.ALIGN_TOP, 0x9999);
		adCloseButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, 0x9999);
		adLayout.addView(adCloseButton, adCloseButtonParams);
		addView(adLayout, adlayoutParams);
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored until GameEngine.boardReady is true and a handler is set, so no
		// coins or preferences change before then.
		if (GameEngine.boardReady == false || dialogClickHandler == null) {
			return;
		}
		if (v == healButton) {
			// Marked cells are cleared before ACTION_RESUME so the resumed game does not start
			// from the losing state.
			GameEngine.clearMarkedCells();
			dialogClickHandler.onDialogAction(GameOverView.ACTION_RESUME);
		} else if (v == shareButton) {
			dialogClickHandler.onDialogAction(GameOverView.ACTION_SHARE);
		} else if (v == againButton) {
			// Awards the bonus coins, resets the board and notifies the handler. It then saves the
			// start time and sets "enter" to true, so the next updateViews reports this game's
			// coins and play time once.
			addScore(GameInfo.bonusPoints);
			GameEngine.resetBoard();
			dialogClickHandler.onDialogAction(GameOverView.ACTION_RETRY);
			applyGameMode(GameInfo.mode);
			UtilsPreferences.getInstance().setLong("tapGameTime", System.currentTimeMillis());
			UtilsPreferences.getInstance().setBoolean("enter", true);
		} else if (v == homeButton) {
			// Going home also awards the bonus, but it does not reset the board or touch the
			// timing preferences.
			addScore(GameInfo.bonusPoints);

			dialogClickHandler.onDialogAction(GameOverView.ACTION_HOME);
		}
	}

	/**
	 * Adds to the stored coin total; e.g. 250 coins plus a bonus of 100 saves 350.
	 */
	private void addScore(int scores) {
		int score = GameInfo.getCoins() + scores;
		GameInfo.setCoins(score);
	}

	private void applyGameMode(GameInfo.GameMode mode) {
	}

	/**
	 * Runs on every onResume and sets each result view's visibility from the current GameInfo, so
	 * it assumes the game's fields are already filled in.
	 */
	private void updateViews() {
		resultPanel.setVisibility(View.VISIBLE);
		// Short-circuiting means the score is parsed only in arcade mode with both flags still
		// false; "95.2" passes, "90" does not, and a non-numeric score throws
		// NumberFormatException. Once the flags are set, the check is skipped.
		if (GameInfo.mode == GameInfo.GameMode.ARCADE && GameInfo.bonusGiven == false
				&& Double.parseDouble(GameInfo.score) > 90
				&& GameInfo.isAdShown == false) {
			Log.i("gotcha", "taptop gotcha reach:" + GameInfo.score);
			GameInfo.bonusGiven = true;
			GameInfo.isAdShown = true;
		}
		// Only classic mode adds a trailing quote mark; e.g. score "10.561" is shown as 10.561".
		String suffix = "";
		if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
			suffix = "\"";
			modeLabel.setBackgroundResource(R.drawable.gameover_mode_classi);
		} else if (GameInfo.mode == GameInfo.GameMode.ARCADE) {
			modeLabel.setBackgroundResource(R.drawable.gameover_mode_arcade);
		} else if (GameInfo.mode == GameInfo.GameMode.ZEN) {
			modeLabel.setBackgroundResource(R.drawable.gameover_mode_zen);
		}
		// The three branches exclude each other, and skipRecord wins even if newRecord is also
		// true. That layout shows only the failed badge and hides share.
		if (GameInfo.skipRecord) {
			failedLabel.setVisibility(VISIBLE);
			scoreText.setVisibility(INVISIBLE);
			scoreShadowText.setVisibility(INVISIBLE);
			bestLabel.setVisibility(INVISIBLE);
			newBestLabel.setVisibility(INVISIBLE);
			bestScoreLabel.setVisibility(INVISIBLE);
			coinPanel.setVisibility(INVISIBLE);
			lightBackground.setVisibility(INVISIBLE);
			lightGlow.setVisibility(INVISIBLE);
			shareButton.setVisibility(INVISIBLE);
		} else if (GameInfo.newRecord) {
			failedLabel.setVisibility(INVISIBLE);
			scoreText.setVisibility(INVISIBLE);
			scoreShadowText.setVisibility(INVISIBLE);
			bestLabel.setVisibility(INVISIBLE);
			newBestLabel.setVisibility(VISIBLE);
			bestScoreLabel.setVisibility(VISIBLE);
			bestScoreLabel.setText(GameInfo.bestScore + suffix);
			lightBackground.setVisibility(VISIBLE);
			lightGlow.setVisibility(VISIBLE);
			coinPanel.setVisibility(VISIBLE);
			bonusText.setText("+" + GameInfo.bonusPoints);
			shareButton.setVisibility(VISIBLE);
			// Coin gain and play time are tracked once per game. The "enter" flag is cleared
			// after reporting.
			if (UtilsPreferences.getInstance().getBoolean("enter", false)) {
			EventTracker.getInstance().trackCoinGain("play",
					GameInfo.bonusPoints, "tap game");
			// Elapsed time in ms since the start time saved by the again button. If no time was
			// saved, the default of 0 makes this the full current epoch time.
			Long time = System.currentTimeMillis()
					- UtilsPreferences.getInstance().getLong("tapGameTime", 0L);

			EventTracker.getInstance().trackPlayGame("tap game",
					time, GameInfo.bonusPoints);
			UtilsPreferences.getInstance().setBoolean("enter", false);
			}

		} else {
			failedLabel.setVisibility(INVISIBLE);
			newBestLabel.setVisibility(INVISIBLE);
			bestScoreLabel.setVisibility(INVISIBLE);
			scoreText.setVisibility(VISIBLE);
			scoreShadowText.setVisibility(VISIBLE);
			bestLabel.setVisibility(VISIBLE);
			scoreText.setText(GameInfo.score + suffix);
			scoreShadowText.setText(GameInfo.score + suffix);
			String best = getResources().getString(R.string.game_best);
			// The resource string and the best score are joined with no separator added here.
			bestLabel.setText(best + GameInfo.bestScore + suffix);
			lightBackground.setVisibility(VISIBLE);
			lightGlow.setVisibility(VISIBLE);
			coinPanel.setVisibility(VISIBLE);
			bonusText.setText("+" + GameInfo.bonusPoints);
			shareButton.setVisibility(VISIBLE);

			if (UtilsPreferences.getInstance().getBoolean("enter", false)) {
				EventTracker.getInstance().trackCoinGain("play",
						GameInfo.bonusPoints, "tap game");
				Long time = System.currentTimeMillis()
						- UtilsPreferences.getInstance().getLong("tapGameTime", 0L);
				EventTracker.getInstance().trackPlayGame("tap game",
						time, GameInfo.bonusPoints);
				UtilsPreferences.getInstance().setBoolean("enter", false);
			}
		}

		// GONE rather than INVISIBLE, so share, again and home move left to fill the heal slot.
		if (GameInfo.classicBest > 0 && GameStatus.sIsResumable
				&& GameInfo.continued == false) {
			healButton.setVisibility(VISIBLE);
		} else {
			healButton.setVisibility(GONE);
		}

		// Clearing showBonus after show means the toast appears once for each time the flag is
		// set.
		if (GameInfo.showBonus) {
			if (gameOverDialog == null) {
				gameOverDialog = new GameOverToast(getContext());
			}
			gameOverDialog.show();
			GameInfo.showBonus = false;
		}
	}

	/**
	 * Invalidates after updateViews so the changed visibilities are redrawn at once.
	 */
	@Override
	public void onResume() {
		updateViews();
		invalidate();
	}

	@Override
	public void saveState(Bundle bundle) {

	}

	@Override
	public void onPrepareResume() {

	}

	/**
	 * Receives exactly one of the ACTION_ constants below from onClick.
	 */
	public interface DialogClickHandler {
		public void onDialogAction(int action);
	}

	public static final int ACTION_HOME = 0;
	public static final int ACTION_RESUME = 1;
	public static final int ACTION_SHARE = 2;
	public static final int ACTION_RETRY = 3;

	/**
	 * Unregisters the receiver and stops any running animations. It then sets these four view
	 * fields to null; the other fields keep their views.
	 */
	@Override
	public void onPause() {
		getContext().unregisterReceiver(adInfoReceiver);
		if (resultPanel != null) {
			resultPanel.clearAnimation();
			resultPanel = null;
		}
		if (lightBackground != null) {
			lightBackground.clearAnimation();
			lightBackground = null;
		}
		if (failedLabel != null) {
			failedLabel.clearAnimation();
			failedLabel = null;
		}
		if (lightGlow != null) {
			lightGlow.clearAnimation();
			lightGlow = null;
		}
	}
}
