/* Stand-in for the Google Mobile Ads SDK (not the real SDK): a banner view with no content; the program only
 * places it in its banner layout. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
