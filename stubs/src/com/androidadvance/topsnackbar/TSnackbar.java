// Stand-in for com.androidadvance.topsnackbar.TSnackbar (TopSnackbar library): a message bar shown at the top of the activity's content.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.java.vpn.R;

public class TSnackbar {

    private final FrameLayout parent;
    private final LinearLayout view;
    private final int duration;
    private int actionTextColor = Color.WHITE;

    private TSnackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        view.addView(textView);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * The bar goes into the activity's content frame found above the given view (or the
     * outermost frame there is). Duration: -2 stays, -1 short (1.5 s), other values long (2.75 s).
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        FrameLayout frame = view instanceof FrameLayout ? (FrameLayout) view : null;
        for (View v = view; v != null; ) {
            if (v instanceof FrameLayout) {
                frame = (FrameLayout) v;
                if (v.getId() == android.R.id.content) break;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        if (frame == null) throw new IllegalArgumentException("No FrameLayout above the given view");
        return new TSnackbar(frame, text, duration);
    }

    /** Kept for an action button; this bar has none, so only the colour is kept. */
    public TSnackbar setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (view.getParent() == null) parent.addView(view);
        view.bringToFront();
        if (duration != -2) view.postDelayed(this::dismiss, duration == -1 ? 1500 : 2750);
    }

    private void dismiss() {
        parent.removeView(view);
    }
}
