// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): the banner's view, inflatable from a layout; no code here loads a banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
