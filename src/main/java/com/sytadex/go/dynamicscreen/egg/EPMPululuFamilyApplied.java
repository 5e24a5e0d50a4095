/*
 * Shows a confirmation panel with a description, a go button and a close icon, and keeps an image
 * pulsing and turning once inflation finishes. Each way out goes through closeCallback when one is
 * set, so the host decides how the panel goes away; without one the panel just makes itself
 * invisible. setCallbackClose touches closeView, which onFinishInflate looks up, so it must run
 * after inflation.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class EPMPululuFamilyApplied extends FrameLayout {

    private TextView descriptionView;

    private Button goButton;
    private ImageView closeView;

    private ImageView mediaView;

    /**
     * Null until setCallbackClose is given one; the click handlers read it on every click, so it
     * may be swapped at any time.
     */
    private CloseCallback closeCallback;

    public EPMPululuFamilyApplied(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EPMPululuFamilyApplied(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EPMPululuFamilyApplied(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descriptionView = (TextView) findViewById(R.id.description);
        descriptionView.setTypeface(GameHelper.comicFont);


        goButton = (Button) findViewById(R.id.go);
        goButton.setTypeface(GameHelper.comicFont);

        closeView = (ImageView) findViewById(R.id.close);
        // Hidden by default; setCallbackClose shows it only once a callback exists.
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                } else {
                    setVisibility(INVISIBLE);
                }
            }
        });

        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message goes out before the panel closes, so it is sent whether or not a
                // callback is set.
                EggScreenController.getInstance().postMessage(10001);

                if (closeCallback != null) {
                    closeCallback.onClose();
                } else {
                    setVisibility(INVISIBLE);
                }
            }
        });

        mediaView = (ImageView) findViewById(R.id.medial);

        // Fades between 20% and full opacity; REVERSE with INFINITE repeats makes one
        // dim-bright-dim cycle take 4 seconds.
        AlphaAnimation alphaAnimationA = new AlphaAnimation(0.2f, 1f);
        alphaAnimationA.setDuration(2000);
        alphaAnimationA.setRepeatMode(AlphaAnimation.REVERSE);
        alphaAnimationA.setRepeatCount(AlphaAnimation.INFINITE);
        alphaAnimationA.setInterpolator(new AccelerateDecelerateInterpolator());

        // Pivots at half the view's own width and height, so the image spins about its centre, one
        // full turn every 40 seconds at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(40000);
        rotateAnimation.setRepeatMode(AlphaAnimation.RESTART);
        rotateAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // false keeps each child's own interpolator instead of sharing one, so the fade eases
        // while the spin stays linear.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(alphaAnimationA);
        mediaView.startAnimation(animationSet);
    }

    public void setCallbackClose(CloseCallback callback) {
        if (callback == null) {
            closeView.setVisibility(INVISIBLE);
        } else {
            closeView.setVisibility(VISIBLE);
        }
        this.closeCallback = callback;
    }

    public static interface CloseCallback {
        public void onClose();
    }
}
