/*
 * Binds R.layout.activity_free_connect, a drawer-rooted layout, to typed fields. inflate inflates
 * the layout unattached, optionally adds it to the parent, and passes the root to bind. bind walks
 * twelve child lookups in field order and casts the root once to DrawerLayout partway through. Any
 * missing child stops the walk and throws with that ID's resource name; otherwise every field is
 * filled, and drawerLayout and getRoot expose the same object.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.activity_free_connect, whose root must be a DrawerLayout. The fields
 * are non-null once built, because bind throws before construction when a lookup fails.
 */
public final class ActivityFreeConnectBinding implements ViewBinding {
  /**
   * Same reference as drawerLayout; kept private so the ViewBinding contract is met through
   * getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageView ImageViewConnect;

  /**
   * This and animationViewWait are distinct Lottie views with separate IDs, so each can be shown
   * or animated on its own.
   */
  @NonNull
  public final LottieAnimationView animationViewConnect;

  @NonNull
  public final LottieAnimationView animationViewWait;

  @NonNull
  public final MaterialButton buttonNoThanks;

  /**
   * The same object as rootView: the cast root, not a looked-up child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flNativeAd;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final RelativeLayout layoutUpdate;

  @NonNull
  public final LinearLayout llLocation;

  @NonNull
  public final TextView textViewVPNStatus;

  @NonNull
  public final TextView tvDownVol;

  @NonNull
  public final TextView tvUpVol;

  /**
   * Private and reached only from bind; rootView and drawerLayout receive the same cast root, so
   * the two fields always hold the same object.
   */
  private ActivityFreeConnectBinding(@NonNull DrawerLayout rootView,
      @NonNull ImageView ImageViewConnect, @NonNull LottieAnimationView animationViewConnect,
      @NonNull LottieAnimationView animationViewWait, @NonNull MaterialButton buttonNoThanks,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout flNativeAd,
      @NonNull ImageView ivLocation, @NonNull ImageView ivMenu,
      @NonNull RelativeLayout layoutUpdate, @NonNull LinearLayout llLocation,
      @NonNull TextView textViewVPNStatus, @NonNull TextView tvDownVol, @NonNull TextView tvUpVol) {
    this.rootView = rootView;
    this.ImageViewConnect = ImageViewConnect;
    this.animationViewConnect = animationViewConnect;
    this.animationViewWait = animationViewWait;
    this.buttonNoThanks = buttonNoThanks;
    this.drawerLayout = drawerLayout;
    this.flNativeAd = flNativeAd;
    this.ivLocation = ivLocation;
    this.ivMenu = ivMenu;
    this.layoutUpdate = layoutUpdate;
    this.llLocation = llLocation;
    this.textViewVPNStatus = textViewVPNStatus;
    this.tvDownVol = tvDownVol;
    this.tvUpVol = tvUpVol;
  }

  /**
   * Returns DrawerLayout rather than View, so callers can open or close the drawer from getRoot
   * without a cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFreeConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attach: the usual form for setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFreeConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root, and the view is attached below if asked.
    View root = inflater.inflate(R.layout.activity_free_connect, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    // Called after any addView, so a missing child throws with the root already inside parent.
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent ID is reported by its resource name.
   */
  @NonNull
  public static ActivityFreeConnectBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Example: if iv_menu is missing, the six lookups before it pass, the drawer cast succeeds,
    // and the seventh lookup breaks out with id set to R.id.iv_menu.
    missingId: {
      id = R.id.ImageViewConnect;
      ImageView ImageViewConnect = ViewBindings.findChildViewById(rootView, id);
      if (ImageViewConnect == null) {
        break missingId;
      }

      id = R.id.animationViewConnect;
      LottieAnimationView animationViewConnect = ViewBindings.findChildViewById(rootView, id);
      if (animationViewConnect == null) {
        break missingId;
      }

      id = R.id.animationViewWait;
      LottieAnimationView animationViewWait = ViewBindings.findChildViewById(rootView, id);
      if (animationViewWait == null) {
        break missingId;
      }

      id = R.id.buttonNoThanks;
      MaterialButton buttonNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (buttonNoThanks == null) {
        break missingId;
      }

      // The root itself is the drawer, so it needs no lookup or missing-ID check.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The DrawerLayout cast has already run by this point, so a root of another type throws
      // ClassCastException before fl_native_ad and the later IDs are checked.
      id = R.id.fl_native_ad;
      FrameLayout flNativeAd = ViewBindings.findChildViewById(rootView, id);
      if (flNativeAd == null) {
        break missingId;
      }

      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.layoutUpdate;
      RelativeLayout layoutUpdate = ViewBindings.findChildViewById(rootView, id);
      if (layoutUpdate == null) {
        break missingId;
      }

      id = R.id.ll_location;
      LinearLayout llLocation = ViewBindings.findChildViewById(rootView, id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.textViewVPNStatus;
      TextView textViewVPNStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewVPNStatus == null) {
        break missingId;
      }

      id = R.id.tv_down_vol;
      TextView tvDownVol = ViewBindings.findChildViewById(rootView, id);
      if (tvDownVol == null) {
        break missingId;
      }

      id = R.id.tv_up_vol;
      TextView tvUpVol = ViewBindings.findChildViewById(rootView, id);
      if (tvUpVol == null) {
        break missingId;
      }

      // This second cast repeats the one made for drawerLayout, so it cannot fail once execution
      // reaches here.
      return new ActivityFreeConnectBinding((DrawerLayout) rootView, ImageViewConnect,
          animationViewConnect, animationViewWait, buttonNoThanks, drawerLayout, flNativeAd,
          ivLocation, ivMenu, layoutUpdate, llLocation, textViewVPNStatus, tvDownVol, tvUpVol);
    }
    // id still holds the ID of the lookup that broke out; the drawer cast never changes it.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so bind and inflate declare nothing and the failure surfaces at the caller's
    // inflate or bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
