/* Stand-in for the Facebook Audience Network SDK (not the real SDK): an empty banner view that loads no ad; callers
 * only place it in their banner container. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }
}
