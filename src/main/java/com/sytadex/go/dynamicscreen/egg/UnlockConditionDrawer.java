/*
 * Draws a modal unlock-condition panel on a caller-supplied canvas and turns taps on its buttons
 * into actions. Positions are computed once at construction as fractions of the design size, and
 * bitmaps come from RawBitmapCache; chooseUnlockCondition sets the texts that draw paints. Touch
 * handling keeps one pressed flag per button: ACTION_DOWN hit-tests, a drag past a small threshold
 * cancels, and ACTION_UP fires. Depending on pendingAction, performAction starts a mini-game
 * activity, posts a Handler message, starts a share or plays a video ad, and outcomes reach the
 * owner as empty Handler messages.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.facebook.FBShareConductor;
import com.sytadex.go.dynamicscreen.egg.facebook.GameSceneEntry;
import com.sytadex.go.dynamicscreen.egg.facebook.ShareFragment;
import com.sytadex.go.dynamicscreen.egg.game.HamsterGameActivity;
import com.sytadex.go.dynamicscreen.egg.game.PlayMainActivity;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.unity3d.ads.UnityAds;

import java.util.Random;

/***
 * @see 绘制解锁条件界面
 */
public class UnlockConditionDrawer {

	// 解锁条件提示文字
	private String conditionText;
	/**
	 * Label for the primary button; set on every call to chooseUnlockCondition.
	 */
	private String buttonText;
	/**
	 * Label for the secondary button; it is only assigned in the not-yet-shared branch, and draw
	 * skips the label while it is null.
	 */
	private String secondButtonText;

	/**
	 * Pressed flags are set on ACTION_DOWN by hit-testing and cleared by a drag past the
	 * threshold, by cancel or after firing; draw uses them to pick the pressed bitmap.
	 */
	private boolean primaryPressed;

	private boolean secondaryPressed;

	private boolean closePressed;
	/**
	 * Where the current gesture started; ACTION_MOVE measures drag distance from here.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Receives every outcome as an empty message: 400333 after a primary or close tap, 40034 or
	 * 40036 from the share and video callbacks, and 200122 to 200125 for four of the games.
	 */
	private Handler eventHandler;

	/**
	 * Index 0 is the normal image and index 1 the pressed image; index 0 also defines the hit area
	 * and the label offset.
	 */
	private Bitmap[] primaryButtons;
	private Bitmap[] secondaryButtons;

	private Bitmap background;
	private Bitmap[] closeButtons;
	/**
	 * Action code read by performAction: 0 and 2 to 6 start games, 1 shares, 7 plays a video.
	 */
	private int pendingAction;
	/**
	 * Action fired by the primary button: 1 (share) until the user has shared, afterwards the
	 * randomly chosen game code.
	 */
	private int primaryAction = 1;
	private Random random;
	// 以设计图为标准缩放后的关闭按钮位置
	private float[] closePosition;
	// 以设计图为标准缩放后的背景位置
	private float[] backgroundPosition;
	// 以设计图为标准缩放后的第一个按钮位置
	private float[] primaryPosition;
	// 以设计图为标准缩放后的第二个按钮位置
	private float[] secondaryPosition;

	private float[][] scaledGridPositions;

	// 关闭按钮点击图
	private static final String[] CLOSE_BUTTON_IMAGES = new String[] { "epm_dialog_button_close", "epm_dialog_button_close_press" }; // 关闭按钮背景图必须是2张图
	// 背景图位置比例值
	private static final float[] BG_POSITION = new float[] { 0.5F, 0.475F };
	// 第一个按钮位置比例值
	private static final float[] FIRST_BUTTON_POSITION = new float[] { 0.5f, 0.66f };
	// 第二个按钮位置比例值
	private static final float[] SECOND_BUTTON_POSITION = new float[] { 0.5f, 0.75f };
	// 按钮的切图
	private static final String[] BIG_BUTTON_IMAGES = new String[] { "shop_dialog_btn_big", "shop_dialog_btn_big_pressed" };
	private static final String[] GIVE_UP_BUTTON_IMAGES = new String[] { "gotcha_fail_to_give_up_btn", "gotcha_fail_to_give_up_btn_pressed" };
	private static final float[][] GRID_POSITIONS = new float[][] { { 0.2f, 0.342f }, { 0.2f, 0.468f }, { 0.2f, 0.498f }, { 0.2f, 0.56f } };

	// 关闭按钮位置比例值
	private static final float[] CLOSE_POSITION = new float[] { 0.813f, 0.335f };

	/**
	 * The position arrays must exist before initialize(), because scalePositions writes into them.
	 */
	public UnlockConditionDrawer(Handler eventHandler) {
		closePosition = new float[2];
		backgroundPosition = new float[2];
		primaryPosition = new float[2];
		secondaryPosition = new float[2];
		scaledGridPositions = new float[4][2];

		random = new Random();

		this.eventHandler = eventHandler;
		initialize();
	}

	/**
	 * Converts the fractional constants into design-space coordinates: with a design width of 720,
	 * FIRST_BUTTON_POSITION x 0.5 gives 360. The results stay in design units, and isHit applies
	 * uniformScale when comparing them with touches.
	 */
	private void scalePositions() {
		backgroundPosition[0] = GameHelper.designWidth * BG_POSITION[0];
		backgroundPosition[1] = GameHelper.designHeight * BG_POSITION[1];

		primaryPosition[0] = GameHelper.designWidth * FIRST_BUTTON_POSITION[0];
		primaryPosition[1] = GameHelper.designHeight * FIRST_BUTTON_POSITION[1];

		secondaryPosition[0] = GameHelper.designWidth * SECOND_BUTTON_POSITION[0];
		secondaryPosition[1] = GameHelper.designHeight * SECOND_BUTTON_POSITION[1];

		scaledGridPositions[0][0] = GameHelper.designWidth * GRID_POSITIONS[0][0];
		scaledGridPositions[1][0] = GameHelper.designWidth * GRID_POSITIONS[1][0];
		scaledGridPositions[2][0] = GameHelper.designWidth * GRID_POSITIONS[2][0];
		scaledGridPositions[3][0] = GameHelper.designWidth * GRID_POSITIONS[3][0];

		scaledGridPositions[0][1] = GameHelper.designHeight * GRID_POSITIONS[0][1];
		scaledGridPositions[1][1] = GameHelper.designHeight * GRID_POSITIONS[1][1];
		scaledGridPositions[2][1] = GameHelper.designHeight * GRID_POSITIONS[2][1];
		scaledGridPositions[3][1] = GameHelper.designHeight * GRID_POSITIONS[3][1];

		closePosition[0] = GameHelper.designWidth * CLOSE_POSITION[0];
		closePosition[1] = GameHelper.designHeight * CLOSE_POSITION[1];

	}

	private void initialize() {
		scalePositions();
		loadBitmaps();
	}

	/*
	 * 未分享过时，显示分享解锁和观看视频两个条件
	 * 分享过时，按以下概率随机选择一个小游戏解锁条件：
	 * hamster（10%），taptap（15%），gaga（15%），pululuflip（20%），loops（20%），clash（20%）
	 */
	public void chooseUnlockCondition() {
		// Reads whether the user has already shared; a missing key counts as not shared and shows
		// the share/video offer.
		SharedPreferences prefernce = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name",
				Context.MODE_PRIVATE);
		boolean hasShared = prefernce.getBoolean("key_has_shared_to_facebooktounlock", false);
		if (hasShared) {
			// nextInt(1000) yields 0 to 999, so each branch's width out of 1000 is its chance:
			// 0–99 hamster, 100–249 taptap, 250–399 gaga, 400–599 pululuflip, 600–799 loops,
			// 800–999 clash. For example, p = 317 sets pendingAction to 3.
			int p = random.nextInt(1000);
			if (p < 100) {
				pendingAction = 0;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_hamster);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_hamster_btn);
			} else if (p < 250) {
				pendingAction = 2;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_taptap);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_taptap_btn);
			} else if (p < 400) {
				pendingAction = 3;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_gaga);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_gaga_btn);
			} else if (p < 600) {
				pendingAction = 4;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_pululuflip);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_pululuflip_btn);
			} else if (p < 800) {
				pendingAction = 5;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_loops);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_loops_btn);
			} else if (p <= 1000) {
				pendingAction = 6;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_clash);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_clash_btn);
			} else {
				pendingAction = 0;
				conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_hamster);
				buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_hamster_btn);
			}
		} else {
			// 分享解锁
			conditionText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_share) + "\n"
					+ GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_watch_video);
			buttonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_share_btn);
			secondButtonText = GameHelper.getContext().getResources().getString(R.string.unlock_text_condition_watch_video_btn);
		}
		// Before any share the primary button always shares (action 1); after sharing it launches
		// the game chosen above.
		primaryAction = hasShared ? pendingAction : 1;
	}

	public void draw(Camera camera, Matrix addMatrix, Canvas canvas, Paint paint) {
		// Dims everything underneath with a translucent black wash before the panel is drawn.
		canvas.drawColor(0x77000000);

		drawBitmap(canvas, paint, background, 1F, 1F, 255, backgroundPosition[0], backgroundPosition[1], 0, 0, false, 0);
		// 关闭按钮
		int index = closePressed ? 1 : 0;
		drawBitmap(canvas, paint, closeButtons[index], 1F, 1F, 255, closePosition[0], closePosition[1], 0, 0, false, 0);
		// 提示文字
		drawStaticText(canvas, paint, conditionText, 1F, 255, scaledGridPositions[0][0], scaledGridPositions[0][1], 0, 0, 0xFF723B0B, 32,
				425, Layout.Alignment.ALIGN_CENTER);

		index = primaryPressed ? 1 : 0;
		// 第一个按钮
		drawBitmap(canvas, paint, primaryButtons[index], 1F, 1F, 255, primaryPosition[0], primaryPosition[1], 0, 0, false, 0);
		// The label centre is placed a quarter of the button height below the button centre, and
		// drawTextCentered then raises the baseline by half the text height: for a 120-high button
		// and 38-high text, the baseline lands 30 − 19 = 11 units below the centre.
		drawTextCentered(canvas, paint, buttonText, 1F, 255, primaryPosition[0], primaryPosition[1] + primaryButtons[0].getHeight() / 4, 0, 0,
				Color.WHITE, 32, false);

		index = secondaryPressed ? 1 : 0;
		// 第二个按钮
		drawBitmap(canvas, paint, secondaryButtons[index], 1F, 1F, 255, secondaryPosition[0], secondaryPosition[1], 0, 0, false, 0);
		// The secondary button image is drawn in every case; only its label depends on the text
		// being set.
		if (secondButtonText != null) {
			drawTextCentered(canvas, paint, secondButtonText, 1F, 255, secondaryPosition[0], secondaryPosition[1] + secondaryButtons[0].getHeight() / 4,
					0, 0, Color.WHITE, 32, false);
		}

	}

	/**
	 * 在指定宽度内绘制多行文字
	 */
	private void drawStaticText(Canvas canvas, Paint paint, String content, float scale, int alpha, float dx, float dy, float textDx, float textDy,
			int color, float fontSize, int boxWidth, Layout.Alignment alignment) {
		// Saves the canvas so the translate and scale apply only to this block of text.
		int count = canvas.save();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(fontSize);
		textPaint.setTypeface(paint.getTypeface());
		canvas.translate(dx + textDx, dy + textDy);
		canvas.scale(scale, scale);
		if (alpha < 0) {
			textPaint.setAlpha(0);
		} else if (alpha > 255) {
			textPaint.setAlpha(255);
		} else {
			textPaint.setAlpha(alpha);
		}
		textPaint.setColor(color);
		// StaticLayout wraps the text into lines no wider than boxWidth (425 for the condition
		// text) and breaks at the "\n" that joins the share and video sentences.
		StaticLayout layout = new StaticLayout(content, textPaint, boxWidth, alignment, 1F, 0F, false);
		layout.draw(canvas);
		textPaint.setAlpha(255);
		canvas.restoreToCount(count);
	}

	/************************************* 加载资源文件 ***********************************************************************/

	/**
	 * 加载图片
	 */
	private void loadBitmaps() {
		// Each array holds the normal image at 0 and the pressed image at 1, in the same order as
		// the name constants.
		RawBitmapCache loader = RawBitmapCache.getInstance(GameHelper.getContext());
		if (loader != null) {
			background = loader.getBitmap("unlockcondition_bg");
			primaryButtons = new Bitmap[2];
			for (int index = 0; index < 2; index++) {
				primaryButtons[index] = loader.getBitmap(BIG_BUTTON_IMAGES[index]);
			}
			secondaryButtons = new Bitmap[2];
			for (int index = 0; index < 2; index++) {
				secondaryButtons[index] = loader.getBitmap(GIVE_UP_BUTTON_IMAGES[index]);
			}
			closeButtons = new Bitmap[2];
			for (int i = 0; i < closeButtons.length; i++) {
				closeButtons[i] = loader.getBitmap(CLOSE_BUTTON_IMAGES[i]);
			}
		}
	}

	/********************************* 处理与用户交互 ****************************************************************************/

	/**
	 * @see 处理用户触摸
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// getAction() is compared without masking, so events that carry a pointer index in the
		// upper bits match no case and return false.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		boolean handled = false;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			// Each button is hit-tested against its normal image; a down on none of them leaves
			// all flags false and returns false.
			primaryPressed = isHit(primaryButtons[0], primaryPosition[0], primaryPosition[1], x, y);
			secondaryPressed = isHit(secondaryButtons[0], secondaryPosition[0], secondaryPosition[1], x, y);
			closePressed = isHit(closeButtons[0], closePosition[0], closePosition[1], x, y);
			handled = primaryPressed || closePressed || secondaryPressed;

			break;
		case MotionEvent.ACTION_MOVE:
			// Only gestures that started on a button are tracked. The 15-unit slop scales like the
			// hit areas, so with uniformScale 2 a drift of more than 30 px on either axis clears
			// every flag, and the following ACTION_UP fires nothing.
			if (primaryPressed || closePressed || secondaryPressed) {
				// 移动超出范围时取消按下状态
				if (Math.abs(x - touchDownX) > 15 * GameHelper.uniformScale || Math.abs(y - touchDownY) > 15 * GameHelper.uniformScale) {
					primaryPressed = false;
					closePressed = false;
					secondaryPressed = false;
				}
				// The gesture stays handled even after its press is cancelled.
				handled = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture clears the pressed state without firing any button.
			primaryPressed = false;
			closePressed = false;
			secondaryPressed = false;
			break;
		case MotionEvent.ACTION_UP:
			// 第一个按钮，分享
			if (primaryPressed) {
				// Copies the primary action into pendingAction before performAction reads it:
				// before sharing this is 1, afterwards it is the random game code again.
				pendingAction = primaryAction;
				primaryPressed = false;// 防止出现两次选择
				performAction();
				// Posted right after the action starts; it is the same code that the close button
				// sends.
				eventHandler.sendEmptyMessage(400333);
				handled = true;
			}
			// close
			if (closePressed) {
				// Close clears the scene-ready flag and sends the same 400333 message as the
				// primary button, but starts no action.
				SceneUtils.isSceneReady = false;
				eventHandler.sendEmptyMessage(400333);
				handled = true;
			}
			// 第二个按钮，观看视频
			if (secondaryPressed) {
				// The secondary button always means watching a video, whatever condition was
				// chosen.
				pendingAction = 7;
				secondaryPressed = false;// 防止出现两次选择
				performAction();
				// Unlike the other two buttons it posts no 400333 here; the video case in
				// performAction posts it only when an ad is ready.
				SceneUtils.isSceneReady = false;
				handled = true;
			}
			break;
		}
		return handled;
	}

	/*********************** 工具方法 *************************************************************/

	/**
	 * @see 绘制图片
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bmp, float scaleW, float scaleH, int alpha, float x, float y, float offsetx,
			float offsety, boolean rotate, int degree) {
		if (bmp != null && !bmp.isRecycled()) {
			int count = canvas.save();
			// x and y are the bitmap centre, and subtracting half the size moves the origin to the
			// top-left: a 200×80 image centred at (360, 475) is drawn from (260, 435).
			x = x - bmp.getWidth() / 2;
			y = y - bmp.getHeight() / 2;
			canvas.translate(x + offsetx, y + offsety);
			canvas.scale(scaleW, scaleH);
			if (rotate) {
				// Rotation pivots on the bitmap centre in the already translated and scaled space.
				canvas.rotate(degree, 0.5F * bmp.getWidth(), 0.5F * bmp.getHeight());
			}
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}

			canvas.drawBitmap(bmp, 0, 0, paint);
			// Resets the shared paint to opaque so that later draws with the same Paint are not
			// faded.
			paint.setAlpha(0xFF);
			canvas.restoreToCount(count);
		}
	}

	/**
	 * @see 居中绘制文字
	 */
	private void drawTextCentered(Canvas canvas, Paint paint, String text, float scale, int alpha, float centerx, float centery, float offsetx,
			float offsety, int color, float textSize, boolean adjustTextByCenter) {
		int count = canvas.save();
		// Text size is set on the caller's shared paint and left there after return; only alpha is
		// put back.
		paint.setTextSize(textSize);

		if (adjustTextByCenter) {
			canvas.translate(centerx + offsetx, centery + offsety);
		} else {
			// Centres horizontally by measured width, so text 150 wide at centerx 360 starts at
			// 285; vertically the baseline is placed half the font height above centery.
			float x = centerx - paint.measureText(text) / 2F;
			float y = centery - measureTextHeight(textSize) / 2F;
			canvas.translate(x + offsetx, y + offsety);
		}

		canvas.scale(scale, scale);
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		paint.setColor(color);
		canvas.drawText(text, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(count);
	}

	/**
	 * 计算指定字号的文字高度
	 */
	public float measureTextHeight(float textSize) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		// Measured on a fresh Paint, so the height (descent minus ascent, rounded up) uses the
		// default typeface rather than the one on the drawing paint.
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Positions are in design units while touch coordinates are screen pixels, so both the centre
	 * and the half-size are multiplied by uniformScale: centre x 360, width 200 and scale 1.5 give
	 * a hit when |540 − x| ≤ 150. A null bitmap never hits.
	 */
	public boolean isHit(Bitmap bitmap, float centerX, float centerY, float x, float y) {
		if (bitmap == null) {
			return false;
		}
		return Math.abs(centerX * GameHelper.uniformScale - x) <= 0.5F * bitmap.getWidth() * GameHelper.uniformScale
				&& Math.abs(centerY * GameHelper.uniformScale - y) <= 0.5F * bitmap.getHeight() * GameHelper.uniformScale;
	}

	// 点击执行的动作
	public void performAction() {
		// Each case either starts an activity directly or posts a message for the owner to handle;
		// codes outside 0 to 7 do nothing.
		switch (pendingAction) {
		case 0:// hamster
			HamsterGameActivity.start(GameHelper.getContext());
			break;
		case 1: // 分享
			// 点击分享按钮 同时 监听回调
			GameSceneEntry entry = new GameSceneEntry();
			entry.setName(GameHelper.getContext().getString(R.string.theme_title));
			entry.setDescription(GameHelper.getContext().getString(R.string.gotcha_share_content));
			entry.setmLink(GameHelper.getContext().getString(R.string.gotcha_success_share_url));
			entry.setmPictureUrl(GameHelper.getContext().getString(R.string.gotcha_share_url));
			// All three outcomes clear SceneUtils.isSceneReady; success posts 40034, while failure
			// and cancel both post 40036.
			FBShareConductor.shareImmediately(new ShareFragment.ICallback() {

				@Override
				public void onSuccess(GameSceneEntry entry) {
					SceneUtils.isSceneReady = false;
					eventHandler.sendEmptyMessage(40034);
					Log.d("Pululu", "道具分享成功");
				}

				@Override
				public void onFailed(String error) {
					SceneUtils.isSceneReady = false;
					eventHandler.sendEmptyMessage(40036);
					Log.d("Pululu", "道具分享失败");
				}

				@Override
				public void onCanceled() {
					SceneUtils.isSceneReady = false;
					eventHandler.sendEmptyMessage(40036);
					Log.d("Pululu", "道具分享取消");
				}
			}, entry);
			break;
		case 2:// taptap
			PlayMainActivity.launch(GameHelper.getContext());
			break;
		case 3:// gaga
			eventHandler.sendEmptyMessage(200122);
			break;
		case 4:// pululuflip
			eventHandler.sendEmptyMessage(200123);
			break;
		case 5:// loops
			eventHandler.sendEmptyMessage(200124);
			break;
		case 6:// clash
			eventHandler.sendEmptyMessage(200125);
			break;
		case 7:// 观看视频
			// When no ad is ready a toast is shown and nothing is posted, so the Handler receives
			// no message for this tap.
			if (UnityAds.isReady()) {
				// 记录点击播放视频，标签为watchVideo
				UtilsPreferences.getInstance().setBoolean("watchVideo", true);
				UnityAdsActivity.launch(GameHelper.getContext(), AdLoader.readyVideoZone);
				eventHandler.sendEmptyMessage(400333);
				// The registered callback posts 40034, the same code as a successful share, so the
				// Handler sees a watched video and a share as the same message.
				ElectronicPetMachineActivity.setShareCallback(new ElectronicPetMachineActivity.ShareCallback() {
					@Override
					public void onShareSuccess() {
						SceneUtils.isSceneReady = false;
						eventHandler.sendEmptyMessage(40034);
					}
				});
			} else {
				Toast.makeText(GameHelper.getContext(),
						GameHelper.getContext().getResources().getString(R.string.connect_netword_failed), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

}
