/*
 * Shows one species' details (padded id, ot, description, owned count and avatar) and offers apply
 * and gift actions. setmSpeciesDataBean feeds the data in and fills the views, so it must come
 * after inflation. Apply either opens the applying dialog straight away or, when the status says
 * source data is missing, starts a download, shows a loading dialog and waits for a success or
 * failure broadcast. That receiver is registered on inflation, and pause and resume remove and
 * re-add it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.GetDataManager;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftFriendListActivity;
import com.sytadex.go.dynamicscreen.egg.gift.Utility;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

public class EPMPululuFamilyDetails extends FrameLayout {

    private ImageView headView;
    private TextView idView;
    private TextView otView;

    private TextView descriptionView;

    private TextView ownView;

    private Button applyButton;

    private Button giftButton;

    /**
     * Derived from speciesData in setmSpeciesDataBean and read by the apply button to choose
     * between downloading and applying.
     */
    private EPMPululuFamilyMain.PululuStatus status;

    /**
     * Non-null only while registered; registerReceiver2 and unregisterReceiver2 check it to avoid
     * registering or unregistering twice.
     */
    private BroadcastReceiver receiver;

    private SpeciesData speciesData;

    /**
     * Loading dialog of the pending download; the receiver acts on a success only while this is
     * non-null, and only the cancel button clears it.
     */
    private EPMCustomDialog loadingDialog;

    private ImageView closeView;

    private CloseCallback closeCallback;

    public EPMPululuFamilyDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EPMPululuFamilyDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPMPululuFamilyDetails(Context context) {
        super(context);
    }

    public void setmSpeciesDataBean(SpeciesData speciesData) {
        if (speciesData == null) {
            throw new RuntimeException("SpeciesDataBean must not be null!");
        }
        this.speciesData = speciesData;
        this.status = EPMPululuFamilyMain.getCardStatus(this.speciesData);
        // Unsynthetized species cannot be shown here; the check throws before updateViews runs.
        if (status == EPMPululuFamilyMain.PululuStatus.STATUS_UNSYNTHETIZED) {
            throw new RuntimeException("pululu status must not be STATUS_UNSYNTHETIZED!");
        }
        updateViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        headView = (ImageView) findViewById(R.id.head);

        idView = (TextView) findViewById(R.id.idno_value);
        idView.setTypeface(GameHelper.comicFont);
        TextView key = (TextView) findViewById(R.id.idno_key);
        key.setTypeface(GameHelper.comicFont);

        otView = (TextView) findViewById(R.id.ot_value);
        otView.setTypeface(GameHelper.comicFont);
        key = (TextView) findViewById(R.id.ot_key);
        key.setTypeface(GameHelper.comicFont);

        descriptionView = (TextView) findViewById(R.id.description_value);
        descriptionView.setTypeface(GameHelper.comicFont);
        key = (TextView) findViewById(R.id.description_key);
        key.setTypeface(GameHelper.comicFont);

        ownView = (TextView) findViewById(R.id.own_value);
        ownView.setTypeface(GameHelper.comicFont);
        key = (TextView) findViewById(R.id.own_key);
        key.setTypeface(GameHelper.comicFont);

        applyButton = (Button) findViewById(R.id.apply);
        applyButton.setTypeface(GameHelper.comicFont);

        giftButton = (Button) findViewById(R.id.gift);
        giftButton.setTypeface(GameHelper.comicFont);

        closeView = (ImageView) findViewById(R.id.close);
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
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both missed statuses lead to a fetch of the source data first; the receiver
                // opens the applying dialog once the matching success broadcast arrives.
                if (status == EPMPululuFamilyMain.PululuStatus.STATUS_SYNTHETIZED_SOURCE_ANIM_MISSED
                        || status == EPMPululuFamilyMain.PululuStatus.STATUS_SYNTHETIZED_SOURCE_ALL_MISSED) {
                    requestSourceData();
                } else {
                    showApplyingDialog();
                }
            }
        });
        giftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the species id as the gift; updateViews leaves this button disabled unless
                // more than one copy is owned.
                FBGiftFriendListActivity.startActivity(getContext(), Utility.GiftType.TYPE_SPECIES, speciesData.id);
            }
        });
        // Registered once inflated so a download started from this panel can be heard.
        registerReceiver2();

    }

    private void updateViews() {
        if (speciesData != null) {
            idView.setText(padId(speciesData.id));
            otView.setText(textOrUnknown(speciesData.ot));
            descriptionView.setText(textOrUnknown(speciesData.description));

            SpeciesPreferences pref = new SpeciesPreferences(GameHelper.getContext());
            // The count is keyed by the id as text and falls back to 1 when nothing is stored, so
            // ownership reads x1 by default.
            int number = pref.getCount(String.valueOf(speciesData.id), 1);
            ownView.setText("x" + number);


            // Falls back to an error drawable when no avatar bitmap is available, so the slot
            // never keeps an older image.
            Bitmap pic = PetBitmapProvider.getInstance().getPetDexInfoAvatar(speciesData.id);
            if (pic != null) {
                headView.setImageBitmap(pic);
            } else {
                headView.setImageResource(R.drawable.epm_pululufamily_details_head_error);
            }

            // Low-status species cannot be gifted: the gift button is removed from layout with
            // GONE and apply takes the big background instead.
            if (PetStateStore.isLowStatus(speciesData)) {
                giftButton.setVisibility(GONE);
                applyButton.setBackgroundResource(R.drawable.dialog_btn_yellow_big);
            } else {
                giftButton.setVisibility(VISIBLE);
                applyButton.setBackgroundResource(R.drawable.dialog_btn_yellow);

                // Gifting needs a spare copy: with the default count of 1 the button stays
                // disabled, with 2 it is enabled.
                giftButton.setEnabled(number > 1);
            }
        }
    }

    private String textOrUnknown(String text) {
        return TextUtils.isEmpty(text) ? "unKnow" : text;
    }

    // Pads non-negative ids to at least three digits.
    private String padId(int id) {
        String strId = String.valueOf(id);
        if (id >= 0) {
            // Works on the digit count, e.g. 7 becomes "007", 42 becomes "042" and 123 stays
            // "123"; a negative such as -5 is returned unchanged.
            switch (strId.length()) {
            case 1:
                return "00" + strId;
            case 2:
                return "0" + strId;
            default:
                return strId;
            }
        } else {
            return strId;
        }
    }

    private void requestSourceData() {
        // The dialog is shown before the download starts, so even a quick broadcast finds
        // loadingDialog set.
        showLoadingDialog();
        GetDataManager.getInstance(getContext()).downloadSpeciesSource(speciesData.id);
    }

    private void showApplyingDialog() {
        final EPMPululuFamilyApplying view = (EPMPululuFamilyApplying) LayoutInflater.from(getContext()).inflate(R.layout.epm_pululufamily_dialog_applying, null);
        view.setmSpeciesDataBean(speciesData);
        final EPMCustomDialog dialog = new EPMCustomDialog.Builder(getContext())
                .setDismissOnTouchOutside(true)
                .setContentView(view)
                .build();
        view.setCallbackClose(new EPMPululuFamilyApplying.CloseCallback() {
            @Override
            public void onClose() {
                dialog.layoutChild();
            }
        });
        // This panel closes itself right after showing the dialog, so only the applying dialog
        // stays on screen.
        dialog.show();
        if (closeCallback != null) {
            closeCallback.onClose();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private void showLoadingDialog() {
        // An older loading dialog, if any, gets updateLayout before a new one replaces it in
        // loadingDialog.
        if (loadingDialog != null) {
            loadingDialog.updateLayout();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fb_logining, null);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setTypeface(GameHelper.comicFont);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTypeface(GameHelper.comicFont);
        title.setText(R.string.pululufamily_download_anim_resources);
        View close = view.findViewById(R.id.close);
        final EPMCustomDialog dialog = new EPMCustomDialog.Builder(getContext())
                .setDismissOnTouchOutside(true)
                .setContentView(view)
                .setOnCancelListener(new EPMCustomDialog.OnCancelListener() {
                    @Override
                    public void onCancel(EPMCustomDialog d) {
                    }
                })
                .build();
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.updateLayout();
                // Clears the field only if it still points at this dialog, so cancelling an older
                // dialog leaves a newer pending one in place; once cleared, a later success
                // broadcast no longer opens the applying dialog.
                if (loadingDialog == dialog) {
                    loadingDialog = null;
                }
            }
        });
        // Close calls updateLayout like cancel but leaves loadingDialog set, so a success
        // broadcast after closing still opens the applying dialog.
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.updateLayout();
            }
        });
        loadingDialog = dialog;
        loadingDialog.show();
    }


    private void registerReceiver2() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Integer.MIN_VALUE is the fallback when the extra is absent, so it matches
                    // neither the failure marker nor a species id that fits this check.
                    int species = intent.getIntExtra("extra_code", Integer.MIN_VALUE);
                    if (loadingDialog != null) {
                        loadingDialog.layoutChild();
                    }

                    // -1 marks a failed download
                    if (species == -1) {
                        Toast.makeText(getContext(), R.string.pululufamily_download_anim_resources_failed, Toast.LENGTH_SHORT).show();
                    } else {
                        // Proceeds only for the species on screen with a download still pending; a
                        // failed action carrying an id other than -1 falls through and does
                        // nothing.
                        if (speciesData.id == species && loadingDialog != null) {
                            if ("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS".equals(action)) {
                                showApplyingDialog();
                            }
                        }
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_SUCCESS");
            filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_SPECIES_SOURCE_DATA_FAILED");
            // Registered on the context from GameHelper rather than this view's own, and
            // unregisterReceiver2 removes it from that same context.
            GameHelper.getContext().registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            GameHelper.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void pause() {
        unregisterReceiver2();
    }

    public void resume() {
        registerReceiver2();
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
