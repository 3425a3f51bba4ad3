/*
 * Binds the four required views of the activity_privacy_policy layout to final fields on a
 * RelativeLayout root. inflate builds the layout unattached, adds it to the parent when asked, and
 * passes the root to bind. bind looks up imageViewLogo, iv_back, layoutMiddle and toolbar_main in
 * that order and throws, naming the first one absent.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

public final class ActivityPrivacyPolicyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed AppCompatImageView, so the view with ID imageViewLogo must be that class or a subclass
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final AppCompatImageView imageViewLogo;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout layoutMiddle;

  @NonNull
  public final RelativeLayout toolbarMain;

  private ActivityPrivacyPolicyBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView imageViewLogo, @NonNull ImageView ivBack,
      @NonNull RelativeLayout layoutMiddle, @NonNull RelativeLayout toolbarMain) {
    this.rootView = rootView;
    this.imageViewLogo = imageViewLogo;
    this.ivBack = ivBack;
    this.layoutMiddle = layoutMiddle;
    this.toolbarMain = toolbarMain;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_privacy_policy, parent, false);
    // As in the other inflate overloads, a true attachToParent needs a non-null parent, and the
    // root is added before bind runs, so it stays attached even if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.imageViewLogo;
      AppCompatImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layoutMiddle;
      RelativeLayout layoutMiddle = ViewBindings.findChildViewById(rootView, id);
      if (layoutMiddle == null) {
        break missingId;
      }

      id = R.id.toolbar_main;
      RelativeLayout toolbarMain = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMain == null) {
        break missingId;
      }

      // The root is cast only after all four views are found. For example, with toolbar_main
      // missing the block exits before the cast, and the message names id/toolbar_main instead.
      return new ActivityPrivacyPolicyBinding((RelativeLayout) rootView, imageViewLogo, ivBack,
          layoutMiddle, toolbarMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
