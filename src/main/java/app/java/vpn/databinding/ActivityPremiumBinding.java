/*
 * Holds direct references to the views of the activity_premium layout so callers can use them
 * without repeated lookups. A binding is made either by inflate, which builds the layout and hands
 * the new root to bind, or by calling bind on a tree that is already inflated. bind looks up each
 * required child by ID in a fixed order and throws at the first one it cannot find. Only when all
 * twenty-two are found does it pass them, with the root, to the private constructor. The fields
 * are final and set once, so a new view tree needs a new binding.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.google.android.material.textview.MaterialTextView;

/**
 * Instances come only through bind, because the constructor is private, so any binding that exists
 * has every field non-null.
 */
public final class ActivityPremiumBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type is narrowed to RelativeLayout, so
   * bind requires the root view to be a RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The public view fields form four parallel sets named One, Six, Three and Twelve. Each set has
   * an item layout, a package image, an arrow image, a title and a price text, and the back button
   * and toolbar sit alongside them.
   */
  @NonNull
  public final ImageView imageViewOneArrow;

  @NonNull
  public final ImageView imageViewPackageOne;

  @NonNull
  public final ImageView imageViewPackageSix;

  @NonNull
  public final ImageView imageViewPackageThree;

  @NonNull
  public final ImageView imageViewPackageTwelve;

  @NonNull
  public final ImageView imageViewSixArrow;

  @NonNull
  public final ImageView imageViewThreeArrow;

  @NonNull
  public final ImageView imageViewTwelveArrow;

  @NonNull
  public final LinearLayout itemOneMonth;

  @NonNull
  public final LinearLayout itemSixMonth;

  @NonNull
  public final LinearLayout itemThreeMonth;

  @NonNull
  public final LinearLayout itemTwelveMonth;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout toolbarPremium;

  @NonNull
  public final TextView tvOnePrice;

  /**
   * Title fields are typed MaterialTextView while price fields are plain TextView, so each title
   * view in the layout must be a MaterialTextView or a subclass for its assignment in bind to
   * succeed.
   */
  @NonNull
  public final MaterialTextView tvOneTitle;

  @NonNull
  public final TextView tvSixPrice;

  @NonNull
  public final MaterialTextView tvSixTitle;

  @NonNull
  public final TextView tvThreePrice;

  @NonNull
  public final MaterialTextView tvThreeTitle;

  @NonNull
  public final TextView tvTwelvePrice;

  @NonNull
  public final MaterialTextView tvTwelveTitle;

  /**
   * Called only from bind after every lookup has succeeded; it stores the arguments unchanged and
   * does no checks of its own.
   */
  private ActivityPremiumBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageViewOneArrow, @NonNull ImageView imageViewPackageOne,
      @NonNull ImageView imageViewPackageSix, @NonNull ImageView imageViewPackageThree,
      @NonNull ImageView imageViewPackageTwelve, @NonNull ImageView imageViewSixArrow,
      @NonNull ImageView imageViewThreeArrow, @NonNull ImageView imageViewTwelveArrow,
      @NonNull LinearLayout itemOneMonth, @NonNull LinearLayout itemSixMonth,
      @NonNull LinearLayout itemThreeMonth, @NonNull LinearLayout itemTwelveMonth,
      @NonNull ImageView ivBack, @NonNull RelativeLayout toolbarPremium,
      @NonNull TextView tvOnePrice, @NonNull MaterialTextView tvOneTitle,
      @NonNull TextView tvSixPrice, @NonNull MaterialTextView tvSixTitle,
      @NonNull TextView tvThreePrice, @NonNull MaterialTextView tvThreeTitle,
      @NonNull TextView tvTwelvePrice, @NonNull MaterialTextView tvTwelveTitle) {
    this.rootView = rootView;
    this.imageViewOneArrow = imageViewOneArrow;
    this.imageViewPackageOne = imageViewPackageOne;
    this.imageViewPackageSix = imageViewPackageSix;
    this.imageViewPackageThree = imageViewPackageThree;
    this.imageViewPackageTwelve = imageViewPackageTwelve;
    this.imageViewSixArrow = imageViewSixArrow;
    this.imageViewThreeArrow = imageViewThreeArrow;
    this.imageViewTwelveArrow = imageViewTwelveArrow;
    this.itemOneMonth = itemOneMonth;
    this.itemSixMonth = itemSixMonth;
    this.itemThreeMonth = itemThreeMonth;
    this.itemTwelveMonth = itemTwelveMonth;
    this.ivBack = ivBack;
    this.toolbarPremium = toolbarPremium;
    this.tvOnePrice = tvOnePrice;
    this.tvOneTitle = tvOneTitle;
    this.tvSixPrice = tvSixPrice;
    this.tvSixTitle = tvSixTitle;
    this.tvThreePrice = tvThreePrice;
    this.tvThreeTitle = tvThreeTitle;
    this.tvTwelvePrice = tvTwelvePrice;
    this.tvTwelveTitle = tvTwelveTitle;
  }

  /**
   * Returns the root that bind received, so the caller and the binding share one view tree.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout parameters from a container and is attached
    // nowhere, so the caller must place it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent only supplies layout parameters during
    // inflation, and attaching is done separately below so that the value returned is the inflated
    // layout rather than the parent.
    View root = inflater.inflate(R.layout.activity_premium, parent, false);
    // When attachToParent is true the parent must be non-null, otherwise addView is called on null
    // and throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a required view is missing, the root has already been added
    // to the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so after a break id still names the view that failed.
    // For example, if imageViewPackageSix is missing, id holds R.id.imageViewPackageSix and the
    // two views found before it are discarded.
    missingId: {
      id = R.id.imageViewOneArrow;
      // findChildViewById searches the root's descendants for the ID, so a view may sit at any
      // depth under the root, not only as a direct child.
      ImageView imageViewOneArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewOneArrow == null) {
        break missingId;
      }

      id = R.id.imageViewPackageOne;
      ImageView imageViewPackageOne = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPackageOne == null) {
        break missingId;
      }

      id = R.id.imageViewPackageSix;
      ImageView imageViewPackageSix = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPackageSix == null) {
        break missingId;
      }

      id = R.id.imageViewPackageThree;
      ImageView imageViewPackageThree = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPackageThree == null) {
        break missingId;
      }

      id = R.id.imageViewPackageTwelve;
      ImageView imageViewPackageTwelve = ViewBindings.findChildViewById(rootView, id);
      if (imageViewPackageTwelve == null) {
        break missingId;
      }

      id = R.id.imageViewSixArrow;
      ImageView imageViewSixArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSixArrow == null) {
        break missingId;
      }

      id = R.id.imageViewThreeArrow;
      ImageView imageViewThreeArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewThreeArrow == null) {
        break missingId;
      }

      id = R.id.imageViewTwelveArrow;
      ImageView imageViewTwelveArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewTwelveArrow == null) {
        break missingId;
      }

      // From here the layout IDs use underscore names such as item_one_month while the fields keep
      // camel-case names such as itemOneMonth; renaming an ID in the layout means changing it here
      // as well.
      id = R.id.item_one_month;
      LinearLayout itemOneMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemOneMonth == null) {
        break missingId;
      }

      id = R.id.item_six_month;
      LinearLayout itemSixMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemSixMonth == null) {
        break missingId;
      }

      id = R.id.item_three_month;
      LinearLayout itemThreeMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemThreeMonth == null) {
        break missingId;
      }

      id = R.id.item_twelve_month;
      LinearLayout itemTwelveMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemTwelveMonth == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.toolbar_premium;
      RelativeLayout toolbarPremium = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPremium == null) {
        break missingId;
      }

      id = R.id.tv_one_price;
      TextView tvOnePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOnePrice == null) {
        break missingId;
      }

      id = R.id.tv_one_title;
      MaterialTextView tvOneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOneTitle == null) {
        break missingId;
      }

      id = R.id.tv_six_price;
      TextView tvSixPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSixPrice == null) {
        break missingId;
      }

      id = R.id.tv_six_title;
      MaterialTextView tvSixTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSixTitle == null) {
        break missingId;
      }

      id = R.id.tv_three_price;
      TextView tvThreePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvThreePrice == null) {
        break missingId;
      }

      id = R.id.tv_three_title;
      MaterialTextView tvThreeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvThreeTitle == null) {
        break missingId;
      }

      id = R.id.tv_twelve_price;
      TextView tvTwelvePrice = ViewBindings.findChildViewById(rootView, id);
      if (tvTwelvePrice == null) {
        break missingId;
      }

      id = R.id.tv_twelve_title;
      MaterialTextView tvTwelveTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTwelveTitle == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups returned non-null. The root is cast here, so a
      // layout whose top-level view is another type throws ClassCastException even after every
      // lookup has passed.
      return new ActivityPremiumBinding((RelativeLayout) rootView, imageViewOneArrow,
          imageViewPackageOne, imageViewPackageSix, imageViewPackageThree, imageViewPackageTwelve,
          imageViewSixArrow, imageViewThreeArrow, imageViewTwelveArrow, itemOneMonth, itemSixMonth,
          itemThreeMonth, itemTwelveMonth, ivBack, toolbarPremium, tvOnePrice, tvOneTitle,
          tvSixPrice, tvSixTitle, tvThreePrice, tvThreeTitle, tvTwelvePrice, tvTwelveTitle);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, so the message
    // names the missing view, for example ending in id/tv_six_title.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException, which reaches the caller of bind or
    // inflate because nothing here catches it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
