/*
 * Turns R.layout.activity_account into a binding: inflate builds the view tree and hands its root
 * to bind, which looks up five children by ID and passes them with the root to the private
 * constructor. Either the full binding comes back or an exception naming the missing view is
 * thrown; no half-filled binding is ever returned.
 */
package app.java.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.java.vpn.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.activity_account that the account screen uses. The fields are non-
 * null once built, because bind throws before construction when a lookup fails.
 */
public final class ActivityAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBuyPremium;

  @NonNull
  public final LinearLayout llAccountType;

  @NonNull
  public final LinearLayout llExpiry;

  @NonNull
  public final TextView tvExpiry;

  @NonNull
  public final TextView tvType;

  /**
   * Private, so bind is the only way in; it calls this only after every lookup returned a view.
   */
  private ActivityAccountBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBuyPremium, @NonNull LinearLayout llAccountType,
      @NonNull LinearLayout llExpiry, @NonNull TextView tvExpiry, @NonNull TextView tvType) {
    this.rootView = rootView;
    this.btnBuyPremium = btnBuyPremium;
    this.llAccountType = llAccountType;
    this.llExpiry = llExpiry;
    this.tvExpiry = tvExpiry;
    this.tvType = tvType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, attachToParent is false, so the null parent is never touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for its layout parameters, but attaching is left to the next lines, so
    // bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in field order, and the first absent ID is reported by its resource name.
   */
  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The first failure wins: if ll_expiry and tv_type are both absent, id stays at
      // R.id.ll_expiry and only that name is reported.
      id = R.id.btn_buy_premium;
      MaterialButton btnBuyPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyPremium == null) {
        break missingId;
      }

      id = R.id.ll_account_type;
      LinearLayout llAccountType = ViewBindings.findChildViewById(rootView, id);
      if (llAccountType == null) {
        break missingId;
      }

      id = R.id.ll_expiry;
      LinearLayout llExpiry = ViewBindings.findChildViewById(rootView, id);
      if (llExpiry == null) {
        break missingId;
      }

      id = R.id.tv_expiry;
      TextView tvExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvExpiry == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new ActivityAccountBinding((LinearLayout) rootView, btnBuyPremium, llAccountType,
          llExpiry, tvExpiry, tvType);
    }
    // Reached only through a break, so id holds the ID whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
