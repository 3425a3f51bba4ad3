/*
 * Binds R.layout.activity_disconnect to typed fields in one pass. Either inflate overload inflates
 * the layout unattached, optionally adds it to the given parent, and hands the root to bind. bind
 * looks up eleven child IDs in field order, then either builds the binding or throws naming the
 * first ID it could not find. The binding creates no views of its own; it only holds references
 * into the tree that getRoot returns.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.activity_disconnect that the post-disconnect screen uses. The fields
 * are non-null once built, because bind throws before construction when a lookup fails.
 */
public final class ActivityDisconnectBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns it already typed as
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnGoBack;

  @NonNull
  public final MaterialButton btnRateUs;

  @NonNull
  public final ConstraintLayout clRating;

  @NonNull
  public final FrameLayout flNativeAd;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivRatingBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final AppCompatRatingBar ratingBar;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check;
   * arguments are positional, so their order must match the field order.
   */
  private ActivityDisconnectBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnGoBack, @NonNull MaterialButton btnRateUs,
      @NonNull ConstraintLayout clRating, @NonNull FrameLayout flNativeAd,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivRatingBar, @NonNull RelativeLayout progressLayout,
      @NonNull AppCompatRatingBar ratingBar, @NonNull TextView tvDuration,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnGoBack = btnGoBack;
    this.btnRateUs = btnRateUs;
    this.clRating = clRating;
    this.flNativeAd = flNativeAd;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivRatingBar = ivRatingBar;
    this.progressLayout = progressLayout;
    this.ratingBar = ratingBar;
    this.tvDuration = tvDuration;
    this.tvStatus = tvStatus;
  }

  /**
   * The covariant RelativeLayout return lets callers use RelativeLayout methods without a cast
   * while still meeting ViewBinding's View-typed getRoot.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root's layout_ attributes have no container to be resolved against;
   * suited to an activity's setContentView.
   */
  @NonNull
  public static ActivityDisconnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDisconnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root, and the view is attached below if asked.
    View root = inflater.inflate(R.layout.activity_disconnect, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing ID throws with the root already attached
    // to parent.
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent ID is reported by its resource name.
   */
  @NonNull
  public static ActivityDisconnectBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Example: if tv_duration is absent, the nine lookups before it succeed, the tenth breaks out
    // with id equal to R.id.tv_duration, and that is the name reported below.
    missingId: {
      id = R.id.btn_go_back;
      // findChildViewById searches the root's descendants, so an ID placed on the root itself
      // would not be found here.
      MaterialButton btnGoBack = ViewBindings.findChildViewById(rootView, id);
      if (btnGoBack == null) {
        break missingId;
      }

      id = R.id.btn_rate_us;
      MaterialButton btnRateUs = ViewBindings.findChildViewById(rootView, id);
      if (btnRateUs == null) {
        break missingId;
      }

      id = R.id.cl_rating;
      ConstraintLayout clRating = ViewBindings.findChildViewById(rootView, id);
      if (clRating == null) {
        break missingId;
      }

      id = R.id.fl_native_ad;
      FrameLayout flNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (flNativeAd == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_close;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_rating_bar;
      AppCompatImageView ivRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.rating_bar;
      AppCompatRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all eleven lookups succeed, so a root of another
      // type fails here with ClassCastException instead of the missing-ID message.
      return new ActivityDisconnectBinding((RelativeLayout) rootView, btnGoBack, btnRateUs,
          clRating, flNativeAd, ivBack, ivClose, ivRatingBar, progressLayout, ratingBar, tvDuration,
          tvStatus);
    }
    // getResourceName yields the full package:type/entry form, for example ending in id/tv_status
    // when the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so neither bind nor inflate declares it and callers need no try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
