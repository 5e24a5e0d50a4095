/*
 * Builds the game's start screen in code. A full-screen frame holds a sliding panel of mode
 * buttons, a settings overlay, a property card and a hidden game-over view, and the game view
 * itself is added on demand. Sizes are design pixels multiplied by ScreenInfo.scaleY, and text
 * sizes by scaleX. A single onClick routes every button: mode buttons set GameInfo.mode, start the
 * game and record the tap in preferences, while the settings, property and back buttons swap which
 * overlay is visible. Lifecycle calls are passed to direct children that implement GameLifecycle.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.ProviderStatusAccess;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.game.util.GameEngine;
import com.sytadex.go.dynamicscreen.egg.game.util.GameInfo;
import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.ScreenInfo;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.util.Random;

public class FirstGameView extends FrameLayout implements View.OnClickListener,
        GameLifecycle {

    private Dialog dialog;
    /**
     * True while gameView is a child of this frame. startGame and stopGame check it so the view is
     * never added twice or removed when absent.
     */
    private boolean gameAdded = false;

    /**
     * Container for all menu overlays. It slides in during construction and is set to null in
     * onPause.
     */
    private FrameLayout panelLayout;
    /**
     * Created by the first startGame and kept after stopGame, so later games reuse the same
     * instance.
     */
    private GameView gameView;
    private TextView classicButton;
    private TextView arcadeButton;
    private TextView zenButton;
    private TextView scoresButton;
    private TextView exitButton;
    private TextView soundButton;
    LinearLayout settingsLayout;
    LinearLayout settingsRow;
    /**
     * settingsPanel holds only the settings background image, while settingsLayout holds the
     * settings buttons. They are siblings inside panelLayout and are shown and hidden together.
     */
    LinearLayout settingsPanel;
    LinearLayout propertyLayout;
    LinearLayout menuLayout;
    FrameLayout propertyFrame;
    private TextView settingsButton;
    private TextView settingsBackground;
    private TextView propertyButton;
    private TextView propertyBackButton;
    private TextView propertyDescText;

    /**
     * Added hidden during construction, so a game view added later by startGame sits above it in
     * drawing order.
     */
    GameOverView gameOverView = null;
    Random random = new Random();

    public FirstGameView(Context context, Dialog dialog) {
        super(context);
        this.dialog = dialog;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        // The typeface is a static shared with TimeView and loaded from assets once for all
        // instances. Every button below uses it, so it must be set before the init methods run.
        if (TimeView.font == null) {
            TimeView.font = Typeface.createFromAsset(getContext().getAssets(), "font/DINSRG.TTF");
        }
        initStub();
        // initRootLayout adds panelLayout before initGameOverView adds its view, so the game-over
        // view is drawn over the menu panel.
        initRootLayout();

        initGameOverView();
    }

    public void startGame() {
        if (gameView == null) {
            gameView = new GameView(getContext());
        }
        // The board is reset on every call, even when the view already exists, so each mode button
        // starts a fresh board.
        GameEngine.resetBoard();
        // addView throws for a view that already has a parent, hence the flag guard.
        if (!gameAdded) {
            gameAdded = true;
            addView(gameView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Only detaches the view. gameView stays referenced, and the board is left as it is until the
     * next startGame resets it.
     */
    public void stopGame() {
        if (gameView != null) {
            if (gameAdded) {
                removeView(gameView);
                gameAdded = false;
            }
        }
    }

    /**
     * Shows the dialog passed to the constructor, but only when it exists and is not already
     * showing.
     */
    public void showDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Null until the first startGame creates the game view. After stopGame it still delegates to
     * the retained, detached game view.
     */
    public Bitmap getScreenshot() {
        if (gameView != null) {
            return gameView.getScreenshot();
        }
        return null;
    }

    private void initStub() {

    }

    private void initRootLayout() {
        panelLayout = new FrameLayout(getContext());
        // Starts invisible. slideIn below makes it visible at the moment its animation begins.
        panelLayout.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        addView(panelLayout, lp);

        initModeButtons();
        initSettingsPanel();
        initPropertyPanel();
        // Slides the panel up from 579 design pixels below its place to its resting position. With
        // scaleY 1.5, the start offset is (int) 868.5 = 868 px.
        slideIn(panelLayout, 0, 0, (int) (579 * ScreenInfo.scaleY), 0);
    }

    private void initModeButtons() {
        menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setGravity(Gravity.CENTER);
        panelLayout.addView(menuLayout);
        // With scaleY 2, each mode button is 800 by 240 px. Text sizes follow scaleX instead.
        final int buttonWidth = (int) (400 * ScreenInfo.scaleY);
        final int buttonHeight = (int) (120 * ScreenInfo.scaleY);

        // Blank TextViews act as fixed-height spacers between buttons. This first one leaves 140
        // design pixels above the classic button.
        menuLayout.addView(new TextView(getContext()), buttonWidth, (int) (140 * ScreenInfo.scaleY));
        classicButton = new TextView(getContext());
        classicButton.setBackgroundResource(R.drawable.game_button_selected_classic);
        classicButton.setTextColor(0xFF9FE3FE);
        classicButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        classicButton.setTypeface(TimeView.font);
        classicButton.setGravity(Gravity.CENTER);
        menuLayout.addView(classicButton, buttonWidth, buttonHeight);
        menuLayout.addView(new TextView(getContext()), buttonWidth, (int) (18 * ScreenInfo.scaleY));

        arcadeButton = new TextView(getContext());
        arcadeButton.setBackgroundResource(R.drawable.game_button_selected_classic_arcade);
        arcadeButton.setTextColor(0xFF9FE3FE);
        arcadeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        arcadeButton.setTypeface(TimeView.font);
        arcadeButton.setGravity(Gravity.CENTER);
        menuLayout.addView(arcadeButton, buttonWidth, buttonHeight);
        menuLayout.addView(new TextView(getContext()), buttonWidth, (int) (18 * ScreenInfo.scaleY));

        zenButton = new TextView(getContext());
        zenButton.setBackgroundResource(R.drawable.game_button_selected_zen);
        zenButton.setTextColor(0xFF9FE3FE);
        zenButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        zenButton.setTypeface(TimeView.font);
        zenButton.setGravity(Gravity.CENTER);
        menuLayout.addView(zenButton, buttonWidth, buttonHeight);
        menuLayout.addView(new TextView(getContext()), buttonWidth, (int) (24 * ScreenInfo.scaleY));

        // A right-aligned row as wide as a mode button. The 12-pixel spacer added after the
        // settings icon keeps the icon that far in from the buttons' right edge.
        settingsRow = new LinearLayout(getContext());
        settingsRow.setOrientation(LinearLayout.HORIZONTAL);
        settingsRow.setGravity(Gravity.RIGHT);
        menuLayout.addView(settingsRow, buttonWidth, buttonHeight);

        settingsButton = new TextView(getContext());
        settingsButton.setBackgroundResource(R.drawable.game_button_selected_setting);
        settingsButton.setTextColor(0xFF9FE3FE);
        settingsButton.setGravity(Gravity.RIGHT);
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        settingsButton.setTypeface(TimeView.font);
        settingsRow.addView(settingsButton, (int) (100 * ScreenInfo.scaleY), (int) (100 * ScreenInfo.scaleY));
        settingsRow.addView(new TextView(getContext()), (int) (12 * ScreenInfo.scaleY), (int) (12 * ScreenInfo.scaleY));
        classicButton.setOnClickListener(this);
        arcadeButton.setOnClickListener(this);
        zenButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

    }

    private void initSettingsPanel() {
        settingsPanel = new LinearLayout(getContext());
        settingsPanel.setVisibility(View.INVISIBLE);
        settingsPanel.setGravity(Gravity.CENTER);
        // Added without layout params, so the frame's defaults apply. settingsPanel centers its
        // 431 by 480 background, and settingsLayout, added next, centers its buttons over it.
        panelLayout.addView(settingsPanel);

        settingsBackground = new TextView(getContext());
        settingsBackground.setBackgroundResource(R.drawable.game_setting_bg);
        settingsBackground.setGravity(Gravity.CENTER);
        settingsPanel.addView(settingsBackground, (int) (431 * ScreenInfo.scaleY), (int) (480 * ScreenInfo.scaleY));

        settingsLayout = new LinearLayout(getContext());
        settingsLayout.setOrientation(LinearLayout.VERTICAL);
        settingsLayout.setGravity(Gravity.CENTER);
        settingsLayout.setVisibility(View.INVISIBLE);
        panelLayout.addView(settingsLayout);

        final int buttonWidth = (int) (400 * ScreenInfo.scaleY);
        final int buttonHeight2 = (int) (110 * ScreenInfo.scaleY);
        settingsLayout.addView(new TextView(getContext()), buttonWidth, (int) (15 * ScreenInfo.scaleY));

        soundButton = new TextView(getContext());
        // The sound button's look follows GameInfo.autoSave when it is built. onClick flips the
        // same flag and background afterwards.
        if (GameInfo.autoSave) {
            soundButton.setBackgroundResource(R.drawable.game_button_selected_soundon);
            soundButton.setTextColor(0xFF02605D);
        } else {
            soundButton.setBackgroundResource(R.drawable.game_button_selected_soundoff);
            soundButton.setTextColor(0xFF9FE3FE);

        }
        soundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        soundButton.setTypeface(TimeView.font);
        soundButton.setGravity(Gravity.CENTER);
        settingsLayout.addView(soundButton, buttonWidth, buttonHeight2);
        settingsLayout.addView(new TextView(getContext()), buttonWidth, (int) (12 * ScreenInfo.scaleY));

        scoresButton = new TextView(getContext());
        scoresButton.setText(R.string.scores);
        scoresButton.setTextColor(0xFF9FE3FE);
        scoresButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        scoresButton.setTypeface(TimeView.font);
        scoresButton.setGravity(Gravity.CENTER);
        settingsLayout.addView(scoresButton, buttonWidth, buttonHeight2);
        // Wired to onClick but set to GONE, so it takes no space in the column.
        scoresButton.setVisibility(View.GONE);

        propertyButton = new TextView(getContext());
        propertyButton.setBackgroundResource(R.drawable.game_button_selected_proprety);
        propertyButton.setTextColor(0xFF9FE3FE);
        propertyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        propertyButton.setTypeface(TimeView.font);
        propertyButton.setGravity(Gravity.CENTER);
        settingsLayout.addView(propertyButton, buttonWidth, buttonHeight2);
        settingsLayout.addView(new TextView(getContext()), buttonWidth, (int) (12 * ScreenInfo.scaleY));

        exitButton = new TextView(getContext());
        exitButton.setTextColor(0xFF9FE3FE);
        exitButton.setBackgroundResource(R.drawable.game_button_selected_exit);
        exitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        exitButton.setTypeface(TimeView.font);
        exitButton.setGravity(Gravity.CENTER);
        settingsLayout.addView(exitButton, buttonWidth, buttonHeight2);

        soundButton.setOnClickListener(this);
        scoresButton.setOnClickListener(this);
        propertyButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void initPropertyPanel() {
        propertyLayout = new LinearLayout(getContext());
        propertyLayout.setOrientation(LinearLayout.VERTICAL);
        propertyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        propertyLayout.setVisibility(View.INVISIBLE);

        propertyFrame = new FrameLayout(getContext());
        propertyFrame.setBackgroundResource(R.drawable.game_property);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (380 * ScreenInfo.scaleY), (int) (300 * ScreenInfo.scaleY));
        propertyLayout.addView(propertyFrame, lp);
        // Making the card and its container clickable lets them consume taps there. onClick
        // returns early for both, so these taps play no sound.
        propertyFrame.setOnClickListener(this);
        propertyLayout.setOnClickListener(this);
        propertyDescText = new TextView(getContext());
        String baseDesc = getResources().getString(R.string.proprety_des);
        // The initial text appends GameInfo.bonusCount directly. onClick rebuilds it with a space
        // each time the panel opens, so the count shown is the value at that moment.
        propertyDescText.setText(baseDesc + GameInfo.bonusCount);
        propertyDescText.setTextColor(0xFF1C62E4);
        propertyDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34 * ScreenInfo.scaleX);
        propertyDescText.setTypeface(TimeView.font);
        propertyDescText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        propertyDescText.setPadding(0, 0, (int) (15 * ScreenInfo.scaleY), (int) (20 * ScreenInfo.scaleY));
        propertyFrame.addView(propertyDescText);

        final int buttonWidth2 = (int) (390 * ScreenInfo.scaleY);
        final int buttonHeight2 = (int) (110 * ScreenInfo.scaleY);
        propertyBackButton = new TextView(getContext());
        propertyBackButton.setBackgroundResource(R.drawable.game_button_selected_exit);
        propertyBackButton.setTextColor(0xFF9FE3FE);
        propertyBackButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32 * ScreenInfo.scaleX);
        propertyBackButton.setTypeface(TimeView.font);
        propertyBackButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(buttonWidth2, buttonHeight2);
        lp2.topMargin = (int) (8 * ScreenInfo.scaleY);
        propertyLayout.addView(propertyBackButton, lp2);
        propertyBackButton.setOnClickListener(this);

        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        panelLayout.addView(propertyLayout, lp1);
    }

    private void initGameOverView() {
        FrameLayout.LayoutParams lp;
        // Guarded so a repeated call keeps the existing game-over view instead of adding another.
        if (gameOverView == null) {
            gameOverView = new GameOverView(getContext());
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(gameOverView, lp);
            gameOverView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click, including taps on the property card that return early below.
        GameInfo.isTutorialShown = false;
        if (classicButton == v) {
            // All three mode branches follow the same sequence: store the mode, start or restart
            // the game, broadcast the start action, record the tap time and the enter flag, then
            // hide the banner.
            GameInfo.mode = GameInfo.GameMode.CLASSIC;
            startGame();
            getContext().sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.ACTION_RECT_GAME_START"));
            if (PlayMainActivity.freshLaunch) {
            }
            com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences.getInstance().setLong("tapGameTime", System.currentTimeMillis());
            UtilsPreferences.getInstance().setBoolean("enter", true);
            // bannerLayout is a static of PlayMainActivity and must already be set when a mode is
            // chosen.
            PlayMainActivity.bannerLayout.setVisibility(View.GONE);
        } else if (arcadeButton == v) {
            GameInfo.mode = GameInfo.GameMode.ARCADE;
            startGame();
            getContext().sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.ACTION_RECT_GAME_START"));
            if (PlayMainActivity.freshLaunch) {
            }
            com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences.getInstance().setLong("tapGameTime", System.currentTimeMillis());
            UtilsPreferences.getInstance().setBoolean("enter", true);
            PlayMainActivity.bannerLayout.setVisibility(View.GONE);
        } else if (zenButton == v) {
            GameInfo.mode = GameInfo.GameMode.ZEN;
            startGame();
            getContext().sendBroadcast(new Intent("com.sytadex.go.dynamicscreen.egg.ACTION_RECT_GAME_START"));
            if (PlayMainActivity.freshLaunch) {
            }
            com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences.getInstance().setLong("tapGameTime", System.currentTimeMillis());
            UtilsPreferences.getInstance().setBoolean("enter", true);
            PlayMainActivity.bannerLayout.setVisibility(View.GONE);
        }
        else if (settingsButton == v) {
            if (menuLayout != null && settingsLayout != null) {
                // Works as a toggle. If any settings or property overlay is showing, all three are
                // hidden. Otherwise the settings background and buttons are shown, never the
                // property card directly.
                if (settingsPanel.getVisibility() == View.VISIBLE
                        || settingsLayout.getVisibility() == View.VISIBLE
                        || propertyLayout.getVisibility() == View.VISIBLE) {
                    settingsPanel.setVisibility(View.INVISIBLE);
                    settingsLayout.setVisibility(View.INVISIBLE);
                    propertyLayout.setVisibility(View.INVISIBLE);
                } else {
                    settingsPanel.setVisibility(View.VISIBLE);
                    settingsLayout.setVisibility(View.VISIBLE);

                }
            }
        } else if (exitButton == v) {
            if (menuLayout != null && settingsLayout != null) {
                // Returns to the main menu by hiding both parts of the settings overlay.
                menuLayout.setVisibility(View.VISIBLE);
                settingsLayout.setVisibility(View.INVISIBLE);
                settingsPanel.setVisibility(View.INVISIBLE);
            }
        } else if (soundButton == v) {
            // Flips GameInfo.autoSave and persists the new state as "1" or "0" under status 34
            // through ProviderStatusAccess, keeping the button's look in step.
            if (GameInfo.autoSave == false) {
                soundButton.setBackgroundResource(R.drawable.game_button_selected_soundon);
                soundButton.setTextColor(0xFF02605D);
                GameInfo.autoSave = true;
                ProviderStatusAccess.writeStatus(getContext(), 34, "1");
            } else {
                soundButton.setBackgroundResource(R.drawable.game_button_selected_soundoff);
                soundButton.setTextColor(0xFF9FE3FE);
                GameInfo.autoSave = false;
                ProviderStatusAccess.writeStatus(getContext(), 34, "0");
            }
        } else if (scoresButton == v) {
            openGoogleGame(getContext());
        } else if (propertyButton == v) {
            if (settingsLayout != null && propertyLayout != null) {
                // Swaps the settings buttons for the property card. The background in
                // settingsPanel stays visible behind it.
                settingsLayout.setVisibility(View.INVISIBLE);
                propertyLayout.setVisibility(View.VISIBLE);
                String baseDesc = getResources().getString(R.string.proprety_des);
                propertyDescText.setText(baseDesc + " " + GameInfo.bonusCount);
            }
        } else if (propertyBackButton == v) {
            if (settingsLayout != null && propertyLayout != null) {
                settingsLayout.setVisibility(View.VISIBLE);
                propertyLayout.setVisibility(View.INVISIBLE);
            }
        } else if (propertyFrame == v || propertyLayout == v) {
            return;
        }
        // Any click that reaches here plays sound 110 when flag 8 is set. Only taps on the
        // property card and its container skip it, through the early return.
        if (StatusFlags.getInstance(GameHelper.getContext()).getFlag8()) {
            SoundPlayer.getInstance(GameHelper.getContext()).playSound(110, 0);
        }
    }

    /**
     * Only the drawing moves. TranslateAnimation shifts the view's pixels from the start offset to
     * the end offset over 200 ms with deceleration, while its real layout position stays fixed.
     */
    private void slideIn(final View view, final int xStart, final int xEnd, final int yStart, final int yEnd) {
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
        // Cast to this class's FrameLayout params, so the view must be a direct child of a
        // FrameLayout. Params of any other type would throw ClassCastException.
        final LayoutParams originalParams = (LayoutParams) view.getLayoutParams();
        final TranslateAnimation t = new TranslateAnimation(xStart, xEnd, yStart, yEnd);
        t.setDuration(200);
        t.setInterpolator(new DecelerateInterpolator());
        t.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation and reapplying the saved params removes the offset and
                // requests a fresh layout at the view's real position.
                view.clearAnimation();
                view.setLayoutParams(originalParams);
            }
        });
        view.startAnimation(t);
    }

    @Override
    public void onResume() {
        // Forwards only to direct children that implement GameLifecycle. Views nested inside
        // panelLayout are not visited.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof GameLifecycle) {
                ((GameLifecycle) v).onResume();
            }
        }
    }

    @Override
    public void saveState(Bundle savedState) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof GameLifecycle) {
                ((GameLifecycle) v).saveState(savedState);
            }
        }
    }

    @Override
    public void onPrepareResume() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof GameLifecycle) {
                ((GameLifecycle) v).onPrepareResume();
            }
        }
    }

    @Override
    public void onPause() {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof GameLifecycle) {
                ((GameLifecycle) v).onPause();
            }
        }
        // After forwarding, this stops any running animations. The references to
        // settingsBackground and panelLayout are dropped, but those views stay in the hierarchy.
        if (arcadeButton != null) {
            arcadeButton.clearAnimation();
        }
        if (settingsBackground != null) {
            settingsBackground.clearAnimation();
            settingsBackground = null;
        }
        if (panelLayout != null) {
            panelLayout.clearAnimation();
            panelLayout = null;
        }
        if (propertyFrame != null) {
            propertyFrame.clearAnimation();
        }

    }

    public static void openGoogleGame(Context context) {
        // Starts an activity by implicit action. FLAG_ACTIVITY_NEW_TASK allows starting from a
        // non-activity context, and startActivity throws ActivityNotFoundException when nothing
        // handles the action.
        Intent intent = new Intent("com.evrotia.goscreenlock.theme.footplate.googlegame");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns false when it had a settings or property overlay to hide. Returns true when nothing
     * was open or the menu and settings layouts were never built.
     */
    public boolean hideOpenPanels() {
        if (menuLayout == null || settingsLayout == null)
            return true;
        if (settingsPanel.getVisibility() == View.VISIBLE
                || settingsLayout.getVisibility() == View.VISIBLE
                || propertyLayout.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.INVISIBLE);
            settingsLayout.setVisibility(View.INVISIBLE);
            propertyLayout.setVisibility(View.INVISIBLE);
            return false;
        }
        return true;
    }



}
