package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content of the Facebook share entrance dialog (layout epm_customdialog_fb_share_entrance, whose
 * root this is). Child views are looked up in onFinishInflate: the share button
 * fb_share_entrance_share and the close icon close.
 */
public class EPMCustomDialogShareEntrance extends FrameLayout {

    private View shareButton;
    private View closeView;

    private CloseListener closeListener;

    public EPMCustomDialogShareEntrance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        shareButton = findViewById(R.id.fb_share_entrance_share);
        closeView = findViewById(R.id.close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    /**
     * Only valid after inflation, since the button is found in onFinishInflate.
     */
    public void setShareButtonOnClicklistener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setCallbackClose(CloseListener listener) {
        closeListener = listener;
    }

    public interface CloseListener {
        void onClose();
    }
}
