/*
 * Asks the user to confirm switching to the species held in speciesData; on confirm it stores that
 * species, notifies the rest of the app and opens the applied panel in its own dialog. The host
 * must call setmSpeciesDataBean before confirm can be pressed, because the click handler reads
 * speciesData.id directly. Closing follows one rule throughout: closeCallback when set, otherwise
 * the view hides itself. Cancel and close stay hidden until a callback is supplied.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;

public class EPMPululuFamilyApplying extends FrameLayout {

    private TextView descriptionView;

    private Button confirmButton;
    private Button cancelButton;
    private ImageView closeView;

    private SpeciesData speciesData;

    private CloseCallback closeCallback;

    public EPMPululuFamilyApplying(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EPMPululuFamilyApplying(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPMPululuFamilyApplying(Context context) {
        super(context);
    }

    /**
     * Rejects null at once so a missing species fails here rather than later inside the confirm
     * click.
     */
    public void setmSpeciesDataBean(SpeciesData speciesData) {
        if (speciesData == null) {
            throw new RuntimeException("SpeciesDataBean must not be null!");
        }
        this.speciesData = speciesData;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        descriptionView = (TextView) findViewById(R.id.description);
        descriptionView.setTypeface(GameHelper.comicFont);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setTypeface(GameHelper.comicFont);

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setTypeface(GameHelper.comicFont);
        // Kept hidden along with the close icon until setCallbackClose supplies a callback, since
        // cancel does nothing but close.
        cancelButton.setVisibility(INVISIBLE);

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


        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                } else {
                    setVisibility(INVISIBLE);
                }
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pet type is stored before the refresh broadcast goes out, so anything
                // refreshing on that broadcast can read the new species.
                PetStateStore.getInstance(getContext()).setPetType(speciesData.id);
                EggScreenController.getInstance().postMessage(60001);

                EPMPululuFamilyMain.sendRefreshBroadcast(getContext());
                // The applied dialog is shown before this panel closes, so the result appears in
                // the same tap.
                showAppliedDialog();

                if (closeCallback != null) {
                    closeCallback.onClose();
                } else {
                    setVisibility(INVISIBLE);
                }
            }
        });
    }

    private void showAppliedDialog() {
        // Inflated with no parent; the layout root must be an EPMPululuFamilyApplied or this cast
        // fails.
        final EPMPululuFamilyApplied view = (EPMPululuFamilyApplied) LayoutInflater.from(getContext()).inflate(R.layout.epm_pululufamily_dialog_applied, null);
        final EPMCustomDialog dialog = new EPMCustomDialog.Builder(getContext())
                .setDismissOnTouchOutside(true)
                .setContentView(view)
                .build();

        // Giving a callback makes the applied panel show its close icon, and its close and go
        // actions call layoutChild on the dialog instead of just hiding the view.
        view.setCallbackClose(new EPMPululuFamilyApplied.CloseCallback() {
            @Override
            public void onClose() {
                dialog.layoutChild();
            }
        });
        dialog.show();
    }

    public void setCallbackClose(CloseCallback callback) {
        if (callback == null) {
            closeView.setVisibility(INVISIBLE);
            cancelButton.setVisibility(INVISIBLE);
        } else {
            closeView.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
        }
        this.closeCallback = callback;
    }

    public static interface CloseCallback {
        public void onClose();
    }


}
