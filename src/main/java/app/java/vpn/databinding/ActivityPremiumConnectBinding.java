/*
 * Gathers the views of the activity_premium_connect layout, whose root is a DrawerLayout, into one
 * object of final fields. inflate builds that layout without attaching it, optionally adds it to a
 * parent, then hands it to bind; bind can also be called directly on an inflated tree. bind looks
 * up sixteen child views by ID in a fixed order, throws on the first one not found, and calls the
 * private constructor only once all succeed. The drawerLayout field is the root itself, not a
 * looked-up child.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textview.MaterialTextView;

public final class ActivityPremiumConnectBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AdView adViewMiddle;

  @NonNull
  public final LottieAnimationView animationView;

  /**
   * Holds the same object as rootView, because bind casts the root to DrawerLayout and passes it
   * for both arguments.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout llLocation;

  @NonNull
  public final LinearLayout llTopView;

  /**
   * Typed ScrollView, unlike the LinearLayout fields beside it, so the view with ID ll_view_free
   * must be a ScrollView or a subclass.
   */
  @NonNull
  public final ScrollView llViewFree;

  @NonNull
  public final LinearLayout llViewPremium;

  @NonNull
  public final LinearLayout llVolume;

  @NonNull
  public final RelativeLayout rlTopViewBg;

  @NonNull
  public final RelativeLayout toolbarMain;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvAppName1;

  @NonNull
  public final MaterialTextView tvDownVol;

  @NonNull
  public final MaterialTextView tvUpVol;

  @NonNull
  public final TextView tvUserType;

  /**
   * Called only from bind once all lookups are complete; it performs no checks.
   */
  private ActivityPremiumConnectBinding(@NonNull DrawerLayout rootView,
      @NonNull AdView adViewMiddle, @NonNull LottieAnimationView animationView,
      @NonNull DrawerLayout drawerLayout, @NonNull ImageView ivLocation, @NonNull ImageView ivMenu,
      @NonNull LinearLayout llLocation, @NonNull LinearLayout llTopView,
      @NonNull ScrollView llViewFree, @NonNull LinearLayout llViewPremium,
      @NonNull LinearLayout llVolume, @NonNull RelativeLayout rlTopViewBg,
      @NonNull RelativeLayout toolbarMain, @NonNull TextView tvAppName,
      @NonNull TextView tvAppName1, @NonNull MaterialTextView tvDownVol,
      @NonNull MaterialTextView tvUpVol, @NonNull TextView tvUserType) {
    this.rootView = rootView;
    this.adViewMiddle = adViewMiddle;
    this.animationView = animationView;
    this.drawerLayout = drawerLayout;
    this.ivLocation = ivLocation;
    this.ivMenu = ivMenu;
    this.llLocation = llLocation;
    this.llTopView = llTopView;
    this.llViewFree = llViewFree;
    this.llViewPremium = llViewPremium;
    this.llVolume = llVolume;
    this.rlTopViewBg = rlTopViewBg;
    this.toolbarMain = toolbarMain;
    this.tvAppName = tvAppName;
    this.tvAppName1 = tvAppName1;
    this.tvDownVol = tvDownVol;
    this.tvUpVol = tvUpVol;
    this.tvUserType = tvUserType;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the DrawerLayout root, the same instance held in drawerLayout.
    return rootView;
  }

  @NonNull
  public static ActivityPremiumConnectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPremiumConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout parameters here; attaching happens below so that
    // the inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.activity_premium_connect, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView, and an
    // attached root stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPremiumConnectBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ad_view_middle;
      // The lookup checks only that a view with the ID exists. If that view has another type, the
      // failure is a ClassCastException at this assignment rather than the missing-view message.
      AdView adViewMiddle = ViewBindings.findChildViewById(rootView, id);
      if (adViewMiddle == null) {
        break missingId;
      }

      id = R.id.animationView;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      // The cast comes after the first two lookups, so a root that is not a DrawerLayout throws
      // ClassCastException only if ad_view_middle and animationView are both present; otherwise
      // the missing-view exception comes first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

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

      id = R.id.ll_location;
      LinearLayout llLocation = ViewBindings.findChildViewById(rootView, id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.ll_top_view;
      LinearLayout llTopView = ViewBindings.findChildViewById(rootView, id);
      if (llTopView == null) {
        break missingId;
      }

      id = R.id.ll_view_free;
      ScrollView llViewFree = ViewBindings.findChildViewById(rootView, id);
      if (llViewFree == null) {
        break missingId;
      }

      id = R.id.ll_view_premium;
      LinearLayout llViewPremium = ViewBindings.findChildViewById(rootView, id);
      if (llViewPremium == null) {
        break missingId;
      }

      id = R.id.ll_volume;
      LinearLayout llVolume = ViewBindings.findChildViewById(rootView, id);
      if (llVolume == null) {
        break missingId;
      }

      id = R.id.rl_top_view_bg;
      RelativeLayout rlTopViewBg = ViewBindings.findChildViewById(rootView, id);
      if (rlTopViewBg == null) {
        break missingId;
      }

      id = R.id.toolbar_main;
      RelativeLayout toolbarMain = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMain == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      // The ID here ends in an underscore while the local and field are named tvAppName1, so
      // tvAppName and tvAppName_ must both exist in the layout as separate views.
      id = R.id.tvAppName_;
      TextView tvAppName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName1 == null) {
        break missingId;
      }

      id = R.id.tv_down_vol;
      MaterialTextView tvDownVol = ViewBindings.findChildViewById(rootView, id);
      if (tvDownVol == null) {
        break missingId;
      }

      id = R.id.tv_up_vol;
      MaterialTextView tvUpVol = ViewBindings.findChildViewById(rootView, id);
      if (tvUpVol == null) {
        break missingId;
      }

      id = R.id.tv_user_type;
      TextView tvUserType = ViewBindings.findChildViewById(rootView, id);
      if (tvUserType == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed; the root is cast again and passed both as
      // rootView and, through drawerLayout, as a public field.
      return new ActivityPremiumConnectBinding((DrawerLayout) rootView, adViewMiddle, animationView,
          drawerLayout, ivLocation, ivMenu, llLocation, llTopView, llViewFree, llViewPremium,
          llVolume, rlTopViewBg, toolbarMain, tvAppName, tvAppName1, tvDownVol, tvUpVol, tvUserType);
    }
    // For example, if tv_up_vol is missing, id still holds R.id.tv_up_vol and the message ends
    // with id/tv_up_vol.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
