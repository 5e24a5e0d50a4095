/*
 * Non-cancellable progress dialog that inflates its layout through ResourceHelper name lookups
 * when it is created, then sizes its root view by screen orientation and lets the window wrap it.
 * The view fields are only filled in onCreate, so setMessageVisible, showMessage and
 * clearBackground need the dialog to have been shown first; before that the fields are null.
 */
package com.tortetix.gamesdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortetix.gamesdk.resource.ResourceHelper;

public class LoadingDialog extends ProgressDialog {

    private TextView messageView;
    private View rootView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

    private void initViews(Context context) {

        // Neither the back key nor a touch outside dismisses the dialog, so whoever shows it has
        // to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // The layout and view ids are looked up by resource name at run time rather than through
        // generated constants.
        ResourceHelper resourceHelper = ResourceHelper.getInstance(context);
        setContentView(resourceHelper.getLayoutId("gogame_pay_load_dialog"));
        messageView = (TextView) findViewById(resourceHelper.getId("tv_load_dialog"));
        rootView = findViewById(resourceHelper.getId("gogame_dialog_root_view"));


        // Landscape gets a 420 by 200 dp root and portrait a 320 by 190 dp root; any other
        // orientation value keeps the size from the layout file.
        if (context.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE ){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(420,context), dpToPx(200,context));
            rootView.setLayoutParams(params);
        }else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dpToPx(320,context), dpToPx(190,context));
            rootView.setLayoutParams(params);

        }

        // The window wraps its content, so the fixed-size root view set above decides how large
        // the dialog is.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

    }

    public void setMessageVisible(boolean show) {
        if (show) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    public void showMessage(String msgText) {
        messageView.setText(msgText);
    }

    public void clearBackground() {
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Converts dp to whole pixels with densityDpi / 160 and rounds half up: at 480 dpi, 420 dp
     * gives 420 * 3 = 1260.0, and adding 0.5 then truncating gives 1260.
     */
    private int dpToPx(float dp, Context context){
        float density = context.getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / 160);
        return (int) (px + 0.5f);
    }

}
