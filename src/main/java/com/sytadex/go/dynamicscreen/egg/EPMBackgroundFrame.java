/*
 * A non-interactive view that paints one of four background layers, chosen by a state code, and
 * then an overlay layer on top. It draws inside a coordinate system translated and scaled by
 * values from GameHelper. The layers are shared singleton renderers, and all of them get the same
 * Camera, Matrix and Paint. State changes and redraw requests arrive as broadcasts: the static
 * send methods broadcast them, and a receiver that exists only while the view is attached applies
 * them.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EPMBackgroundFrame extends View {

    private HomeBackgroundRenderer defaultLayer;
    private StatusBackground layerTwo;
    private ShopBackground layerThree;
    private EpmInfoView layerFour;
    private EggShell layerFive;
    /**
     * State codes 10001–10004 select the four base layers, and any other value draws the default
     * layer.
     */
    private int layerState = 10001;


    private Camera camera;
    private Matrix matrix;
    private Paint paint;

    private FrameReceiver frameReceiver;

    public EPMBackgroundFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFrame();
    }

    public EPMBackgroundFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFrame();
    }

    public EPMBackgroundFrame(Context context) {
        super(context);
        initFrame();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawLayers(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches pass through to the views beneath.
        return false;
    }

    private void initFrame() {
        camera = new Camera();
        matrix = new Matrix();
        // One Paint with antialiasing and bitmap filtering is reused by every layer.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        initLayers();
    }

    private void initLayers() {
        defaultLayer = HomeBackgroundRenderer.getInstance();
        layerTwo = StatusBackground.getInstance();
        layerThree = ShopBackground.getInstance();
        layerFour = EpmInfoView.getInstance();
        layerFive = EggShell.getInstance();
    }

    private void drawLayers(Canvas canvas) {

        int saveDepth = canvas.getSaveCount();
        if (saveDepth > 0) {
            canvas.restoreToCount(saveDepth);
        }
        int saveCount = canvas.save();


        // Draw in the scaled system:
        canvas.translate(0, -GameHelper.baseOffset);

        // The net vertical shift is horizontalOffset minus baseOffset. It is applied before
        // scaling, so the offsets are in screen pixels while the layers draw in unscaled design
        // coordinates.
        canvas.translate(0, GameHelper.horizontalOffset);

        // After scaling, the canvas is cleared to transparent with CLEAR mode, so the previous
        // frame does not show through the new one.
        canvas.scale(GameHelper.uniformScale, GameHelper.uniformScale);


        // Cleanup
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Draw
        switch (layerState) {
            case 10001:
                defaultLayer.draw(camera, matrix, canvas, paint);
                break;
            case 10002:
                layerTwo.draw(camera, matrix, canvas, paint);
                break;
            case 10003:
                layerThree.draw(camera, matrix, canvas, paint);
                break;
            case 10004:
                layerFour.draw(camera, matrix, canvas, paint);
                break;
            default:
                defaultLayer.draw(camera, matrix, canvas, paint);
                break;
        }

        // The overlay layer is drawn last in every state, above the chosen base layer;
        // restoreToCount then undoes the translation and scale.
        layerFive.draw(camera, matrix, canvas, paint);
        canvas.restoreToCount(saveCount);

    }

    /**
     * postInvalidate allows this to be called from any thread; here the broadcast receiver calls
     * it.
     */
    private void setLayerState(int state) {
        layerState = state;
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on attach and removed on detach, so a detached view does not
        // keep its context registered.
        registerFrameReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterFrameReceiver();
    }

    private void registerFrameReceiver() {
        if (frameReceiver == null) {
            frameReceiver = new FrameReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_INVALIDATE");
            filter.addAction("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_CHANGE_SCREEN_STATE");
            getContext().registerReceiver(frameReceiver, filter);
        }
    }

    private void unregisterFrameReceiver() {
        if (frameReceiver != null) {
            getContext().unregisterReceiver(frameReceiver);
            frameReceiver = null;
        }
    }

    private class FrameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_CHANGE_SCREEN_STATE".equals(intent.getAction())) {
                int state = intent.getIntExtra("extra_screen_state", 10001);
                setLayerState(state);
            } else if ("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_INVALIDATE".equals(intent.getAction())) {
                postInvalidate();
            }

        }
    }

    /**
     * Broadcasts a state code to every attached frame: sendScreenState(ctx, 10003) makes them draw
     * the third layer. A receiver that gets no extra uses 10001.
     */
    public static void sendScreenState(Context context, int state) {
        Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_CHANGE_SCREEN_STATE");
        intent.putExtra("extra_screen_state", state);
        context.sendBroadcast(intent);
    }

    /**
     * Asks attached frames to redraw without changing their state.
     */
    public static void sendInvalidate(Context context) {
        Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg.EPMBackgroundFrame.ACTION_INVALIDATE");
        context.sendBroadcast(intent);
    }

}
