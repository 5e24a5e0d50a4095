/* Stand-in for the Facebook SDK (not the real SDK): a plain ImageView that downloads nothing; it shows a flat colour
 * picked from the profile id as the picture. */
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {
    private String mProfileId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    /** Used when the view is inflated from a layout. */
    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
        float hue = profileId == null ? 0f : (profileId.hashCode() & 0x7fffffff) % 360;
        setImageDrawable(new ColorDrawable(Color.HSVToColor(new float[] {hue, 0.4f, 0.9f})));
    }

    public void setCropped(boolean cropped) {
        setScaleType(cropped ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }
}
