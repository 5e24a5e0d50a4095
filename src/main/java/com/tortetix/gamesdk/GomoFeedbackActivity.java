/*
 * Screen for submitting player feedback: the user picks a type from a popup list, enters details
 * and/or contact text, and submits through GameSdk.submitFeedback. The popup, a dimming overlay
 * and a rotating arrow move together, showing and hiding in step on open and on dismiss. Input is
 * checked for length before sending, and a loading dialog stays up until the callback, posted to
 * the main thread, closes the screen.
 */
package com.tortetix.gamesdk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetix.gamesdk.dialog.LoadingDialog;
import com.tortetix.gamesdk.resource.ResourceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GomoFeedbackActivity extends Activity {
    /**
     * Order matters: the selected index plus one is the type code sent to the server.
     */
    private static final String[] feedbackTypes = {
            "In-app Purchases Problem",
            "Game Progress Problem",
            "Bugs or Crashes",
            "Common feedback"
    };
    private EditText detailsInput;
    private EditText contactInput;
    private LinearLayout menuContainer;
    private View overlayView;
    private TextView typeText;
    private ImageView arrowImage;
    /**
     * Defaults to 4, the code of the last entry, "Common feedback".
     */
    private int feedbackType = 4;
    ListPopupWindow typePopup;
    ResourceHelper resources;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and no-title must be requested before setContentView.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        resources = ResourceHelper.getInstance(getApplication());
        // Layout and view IDs are looked up by name through ResourceHelper, not R constants.
        setContentView(resources.getLayoutId("activity_gogame_feedback"));
        bindViews();
        // Must precede setupListeners(), which attaches a listener to typePopup.
        setupTypePopup();
        setupListeners();
    }

    private void setupTypePopup() {
        List<String> typeList = Arrays.asList(feedbackTypes);
        typePopup = new ListPopupWindow(this);
        typePopup.setAdapter(new ArrayAdapter<>(GomoFeedbackActivity.this, android.R.layout.simple_list_item_1, typeList));
        typePopup.setAnchorView(menuContainer);
        // Any dismissal (item pick, overlay tap, back) hides the overlay and rotates the arrow
        // back.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlayView.setVisibility(View.GONE);
                ObjectAnimator.ofFloat(arrowImage, "rotationX", 180f, 0f).start();
            }
        });
        typePopup.setModal(true);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open type popup first, and only leaves the screen when it is closed.
        if (typePopup.isShowing()) {
            typePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    private void setupListeners() {
        menuContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the menu toggles the popup and, on open, shows the overlay and flips the
                // arrow.
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                } else {
                    typePopup.show();
                    overlayView.setVisibility(View.VISIBLE);
                    ObjectAnimator.ofFloat(arrowImage, "rotationX", 0f, 180f).start();
                }
            }
        });
        typePopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeText.setText(feedbackTypes[position]);
                // Example: picking "Bugs or Crashes" (index 2) sends type code 3.
                feedbackType = position + 1;
                if (typePopup != null) {
                    typePopup.dismiss();
                }
            }
        });
        // Tapping the overlay behind the popup closes it.
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typePopup != null) {
                    typePopup.dismiss();
                }
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        int etDetailId = resources.getId("container_setting_feedback");
        int etContactId = resources.getId("contact_setting_feedback");
        int typeLayoutId = resources.getId("setting_feedback_menu");
        int typeTextId =resources.getId("setting_feedback_menu_select");
        int arrowId = resources.getId("menu_imageview");
        int overlayId = resources.getId("feedback_menu_button");
        detailsInput = (EditText) findViewById(etDetailId);
        contactInput = (EditText) findViewById(etContactId);
        menuContainer = (LinearLayout) findViewById(typeLayoutId);
        typeText = (TextView) findViewById(typeTextId);
        arrowImage = (ImageView) findViewById(arrowId);
        overlayView = findViewById(overlayId);
    }

    public void onBack(View view) {
        finish();
    }

    /**
     * 提交反馈
     */
    public void onSubmit(View view) {
        List<String> typeList = new ArrayList<>();
        // The server receives a one-element list holding the type code as text.
        typeList.add(feedbackType+"");
        String details = detailsInput.getText().toString().trim();
        String contact = contactInput.getText().toString().trim();
        // At least one of details or contact must be non-empty after trimming.
        if (TextUtils.isEmpty(details) && TextUtils.isEmpty(contact)) {
            Toast.makeText(this, "Hi,say something?", Toast.LENGTH_SHORT).show();
            return;
        }
        // The 10-character minimum applies only when the other field is empty. Example: details
        // "too short" (9 chars) with no contact fails here; details "too short" with any contact
        // passes.
        if (TextUtils.isEmpty(contact) && details.length() < 10) {
            Toast.makeText(this, "Details 10-500", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(details) && contact.length() < 10) {
            Toast.makeText(this, "Contact 10-100", Toast.LENGTH_SHORT).show();
            return;
        }
        // Upper limits apply in every case: details 500 and contact 100 characters.
        if (details.length() > 500 || contact.length() > 100) {
            Toast.makeText(this, "Details 10-500", Toast.LENGTH_SHORT).show();
            return;
        }


        showLoading(this);
        // Callbacks may arrive off the main thread, so UI work is posted to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        GameSdk.submitFeedback(typeList, details, contact, new FeedbackCallback() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success and failure both dismiss the dialog and close the screen; only
                        // the toast differs.
                        loadingDialog.dismiss();
                        Toast.makeText(GomoFeedbackActivity.this, "Thanks for your feedback!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        Toast.makeText(GomoFeedbackActivity.this, "Please check your network connection.", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 显示加载Dialog
     */
    private void showLoading(Activity activity) {
        // A new dialog is made when none exists or its owner is gone or finishing, so it never
        // shows on a dead activity.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() == null || loadingDialog.getOwnerActivity().isFinishing()) {
            loadingDialog = new LoadingDialog(activity, resources.getStyleId("PayLoadingDialog"));
        }
        loadingDialog.show();
        loadingDialog.setMessageVisible(false);
        loadingDialog.clearBackground();
    }

}
