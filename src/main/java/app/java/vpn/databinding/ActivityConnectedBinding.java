/*
 * Binds the activity_connected layout to typed view references so callers never look views up by
 * id themselves. Control runs from either inflate overload into bind, which looks up each required
 * child by its id in a fixed order and hands the results to the private constructor. If any lookup
 * finds nothing, bind throws a NullPointerException naming the id that failed, so a returned
 * binding never holds a missing view. After construction the references are final; the binding
 * does no further work beyond returning the root through getRoot.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the root ConstraintLayout plus one final reference per required child view; instances come
 * only from bind, directly or through inflate.
 */
public final class ActivityConnectedBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot so the ViewBinding contract decides how the root is
   * reached; bind casts the incoming view to ConstraintLayout before storing it here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public field below is non-null once an instance exists, because bind calls the
   * constructor only after each of its lookups has returned a view.
   */
  @NonNull
  public final MaterialButton btnRateUs;

  @NonNull
  public final ConstraintLayout clAdLayout;

  @NonNull
  public final ConstraintLayout clRating;

  @NonNull
  public final MaterialCardView cvDownload;

  @NonNull
  public final MaterialCardView cvInfo;

  @NonNull
  public final MaterialCardView cvUpload;

  @NonNull
  public final FrameLayout flNativeAd;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivDownload;

  @NonNull
  public final AppCompatImageView ivRatingBar;

  @NonNull
  public final AppCompatImageView ivUpload;

  @NonNull
  public final ImageView line1;

  @NonNull
  public final ImageView line2;

  @NonNull
  public final ImageView line3;

  @NonNull
  public final ImageView line4;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final AppCompatRatingBar ratingBar;

  @NonNull
  public final ShimmerFrameLayout shimmerFrameLayout;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final TextView tvConnectVia;

  @NonNull
  public final TextView tvConnectViaHeading;

  @NonNull
  public final TextView tvCurrentIp;

  @NonNull
  public final TextView tvCurrentIpHeading;

  @NonNull
  public final AppCompatTextView tvDownVol;

  @NonNull
  public final AppCompatTextView tvDownVolHeading;

  @NonNull
  public final TextView tvMaxSpeed;

  @NonNull
  public final TextView tvMaxSpeedHeading;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvMessageRateUs;

  @NonNull
  public final AppCompatTextView tvRatingStars;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStrength;

  @NonNull
  public final TextView tvStrengthHeading;

  @NonNull
  public final AppCompatTextView tvUpVol;

  @NonNull
  public final AppCompatTextView tvUpVolHeading;

  /**
   * Private so the only way to build a binding is through bind, which guarantees that every
   * argument was found under rootView and is non-null.
   */
  private ActivityConnectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnRateUs, @NonNull ConstraintLayout clAdLayout,
      @NonNull ConstraintLayout clRating, @NonNull MaterialCardView cvDownload,
      @NonNull MaterialCardView cvInfo, @NonNull MaterialCardView cvUpload,
      @NonNull FrameLayout flNativeAd, @NonNull Guideline guideline,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivClose,
      @NonNull AppCompatImageView ivDownload, @NonNull AppCompatImageView ivRatingBar,
      @NonNull AppCompatImageView ivUpload, @NonNull ImageView line1, @NonNull ImageView line2,
      @NonNull ImageView line3, @NonNull ImageView line4, @NonNull RelativeLayout progressLayout,
      @NonNull AppCompatRatingBar ratingBar, @NonNull ShimmerFrameLayout shimmerFrameLayout,
      @NonNull RelativeLayout toolbar, @NonNull TextView tvConnectVia,
      @NonNull TextView tvConnectViaHeading, @NonNull TextView tvCurrentIp,
      @NonNull TextView tvCurrentIpHeading, @NonNull AppCompatTextView tvDownVol,
      @NonNull AppCompatTextView tvDownVolHeading, @NonNull TextView tvMaxSpeed,
      @NonNull TextView tvMaxSpeedHeading, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvMessageRateUs, @NonNull AppCompatTextView tvRatingStars,
      @NonNull TextView tvStatus, @NonNull TextView tvStrength, @NonNull TextView tvStrengthHeading,
      @NonNull AppCompatTextView tvUpVol, @NonNull AppCompatTextView tvUpVolHeading) {
    // Plain stores with no checks; the constructor trusts bind to have rejected missing views
    // already.
    this.rootView = rootView;
    this.btnRateUs = btnRateUs;
    this.clAdLayout = clAdLayout;
    this.clRating = clRating;
    this.cvDownload = cvDownload;
    this.cvInfo = cvInfo;
    this.cvUpload = cvUpload;
    this.flNativeAd = flNativeAd;
    this.guideline = guideline;
    this.ivBack = ivBack;
    this.ivClose = ivClose;
    this.ivDownload = ivDownload;
    this.ivRatingBar = ivRatingBar;
    this.ivUpload = ivUpload;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.progressLayout = progressLayout;
    this.ratingBar = ratingBar;
    this.shimmerFrameLayout = shimmerFrameLayout;
    this.toolbar = toolbar;
    this.tvConnectVia = tvConnectVia;
    this.tvConnectViaHeading = tvConnectViaHeading;
    this.tvCurrentIp = tvCurrentIp;
    this.tvCurrentIpHeading = tvCurrentIpHeading;
    this.tvDownVol = tvDownVol;
    this.tvDownVolHeading = tvDownVolHeading;
    this.tvMaxSpeed = tvMaxSpeed;
    this.tvMaxSpeedHeading = tvMaxSpeedHeading;
    this.tvMessage = tvMessage;
    this.tvMessageRateUs = tvMessageRateUs;
    this.tvRatingStars = tvRatingStars;
    this.tvStatus = tvStatus;
    this.tvStrength = tvStrength;
    this.tvStrengthHeading = tvStrengthHeading;
    this.tvUpVol = tvUpVol;
    this.tvUpVolHeading = tvUpVolHeading;
  }

  /**
   * Returns the same view that bind received, typed as ConstraintLayout, which is the object to
   * add to a window or parent.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_* attributes that need a parent to resolve are
   * dropped and the view is not attached anywhere.
   */
  @NonNull
  public static ActivityConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, since it is dereferenced
   * directly to add the view.
   */
  @NonNull
  public static ActivityConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot and attaches by hand below; passing parent still lets
    // the inflater build LayoutParams suited to that parent, so the root keeps its XML sizing.
    View root = inflater.inflate(R.layout.activity_connected, parent, false);
    // Adds the root as the parent's last child; with a null parent and attachToParent true this
    // call fails with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups happen only after any attach, so a missing view throws from bind with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view already inflated from this layout; it does not inflate anything, so it also
   * works on a view created elsewhere, as long as every required id exists under it.
   */
  @NonNull
  public static ActivityConnectedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that was not found.
    int id;
    // The labeled block is an early-exit path: the success case returns from inside it, so the
    // code after the block runs only when some break fired. Example: if cv_info is absent, the
    // first five lookups pass, id becomes R.id.cv_info, the null check breaks out, and the
    // exception message names that id.
    missingId: {
      id = R.id.btn_rate_us;
      // findChildViewById searches rootView's descendants and its result is cast to the declared
      // type on assignment, so a view with this id but another class fails with
      // ClassCastException, not the missing-view error.
      MaterialButton btnRateUs = ViewBindings.findChildViewById(rootView, id);
      if (btnRateUs == null) {
        break missingId;
      }

      id = R.id.cl_ad_layout;
      ConstraintLayout clAdLayout = ViewBindings.findChildViewById(rootView, id);
      if (clAdLayout == null) {
        break missingId;
      }

      id = R.id.cl_rating;
      ConstraintLayout clRating = ViewBindings.findChildViewById(rootView, id);
      if (clRating == null) {
        break missingId;
      }

      id = R.id.cv_download;
      MaterialCardView cvDownload = ViewBindings.findChildViewById(rootView, id);
      if (cvDownload == null) {
        break missingId;
      }

      id = R.id.cv_info;
      MaterialCardView cvInfo = ViewBindings.findChildViewById(rootView, id);
      if (cvInfo == null) {
        break missingId;
      }

      id = R.id.cv_upload;
      MaterialCardView cvUpload = ViewBindings.findChildViewById(rootView, id);
      if (cvUpload == null) {
        break missingId;
      }

      id = R.id.fl_native_ad;
      FrameLayout flNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (flNativeAd == null) {
        break missingId;
      }

      // A Guideline is also a View, so it is found and checked the same way even though it draws
      // nothing.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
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

      id = R.id.iv_download;
      AppCompatImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_rating_bar;
      AppCompatImageView ivRatingBar = ViewBindings.findChildViewById(rootView, id);
      if (ivRatingBar == null) {
        break missingId;
      }

      id = R.id.iv_upload;
      AppCompatImageView ivUpload = ViewBindings.findChildViewById(rootView, id);
      if (ivUpload == null) {
        break missingId;
      }

      id = R.id.line_1;
      ImageView line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line_2;
      ImageView line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line_3;
      ImageView line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line_4;
      ImageView line4 = ViewBindings.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      // The id names here must match the layout file exactly, including the camelCase forms of
      // progressLayout and shimmerFrameLayout; renaming an id in the XML means renaming it here.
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

      // ShimmerFrameLayout comes from the Facebook Shimmer library, so the layout must declare
      // that exact class under this id for the cast to hold.
      id = R.id.shimmerFrameLayout;
      ShimmerFrameLayout shimmerFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerFrameLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_connect_via;
      TextView tvConnectVia = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectVia == null) {
        break missingId;
      }

      id = R.id.tv_connect_via_heading;
      TextView tvConnectViaHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectViaHeading == null) {
        break missingId;
      }

      id = R.id.tv_current_ip;
      TextView tvCurrentIp = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentIp == null) {
        break missingId;
      }

      id = R.id.tv_current_ip_heading;
      TextView tvCurrentIpHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentIpHeading == null) {
        break missingId;
      }

      id = R.id.tv_down_vol;
      AppCompatTextView tvDownVol = ViewBindings.findChildViewById(rootView, id);
      if (tvDownVol == null) {
        break missingId;
      }

      id = R.id.tv_down_vol_heading;
      AppCompatTextView tvDownVolHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvDownVolHeading == null) {
        break missingId;
      }

      id = R.id.tv_max_speed;
      TextView tvMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxSpeed == null) {
        break missingId;
      }

      id = R.id.tv_max_speed_heading;
      TextView tvMaxSpeedHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxSpeedHeading == null) {
        break missingId;
      }

      id = R.id.tv_message;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_message_rate_us;
      AppCompatTextView tvMessageRateUs = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageRateUs == null) {
        break missingId;
      }

      id = R.id.tv_rating_stars;
      AppCompatTextView tvRatingStars = ViewBindings.findChildViewById(rootView, id);
      if (tvRatingStars == null) {
        break missingId;
      }

      // Lookup order only decides which id is reported when several are missing; the first failure
      // in this sequence wins and later ids are never checked.
      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_strength;
      TextView tvStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvStrength == null) {
        break missingId;
      }

      id = R.id.tv_strength_heading;
      TextView tvStrengthHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvStrengthHeading == null) {
        break missingId;
      }

      id = R.id.tv_up_vol;
      AppCompatTextView tvUpVol = ViewBindings.findChildViewById(rootView, id);
      if (tvUpVol == null) {
        break missingId;
      }

      // This is the last check; passing it means every required view was found.
      id = R.id.tv_up_vol_heading;
      AppCompatTextView tvUpVolHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvUpVolHeading == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all lookups succeed, so a root of another
      // class throws ClassCastException even though every child was present.
      return new ActivityConnectedBinding((ConstraintLayout) rootView, btnRateUs, clAdLayout,
          clRating, cvDownload, cvInfo, cvUpload, flNativeAd, guideline, ivBack, ivClose, ivDownload,
          ivRatingBar, ivUpload, line1, line2, line3, line4, progressLayout, ratingBar,
          shimmerFrameLayout, toolbar, tvConnectVia, tvConnectViaHeading, tvCurrentIp,
          tvCurrentIpHeading, tvDownVol, tvDownVolHeading, tvMaxSpeed, tvMaxSpeedHeading, tvMessage,
          tvMessageRateUs, tvRatingStars, tvStatus, tvStrength, tvStrengthHeading, tvUpVol,
          tvUpVolHeading);
    }
    // Converts the numeric id into its package:id/name form, for example ending in id/cv_info, so
    // the error points at a readable layout id instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException matches the @NonNull promise on every field: it is the failure a
    // caller would otherwise hit later when using an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
