/*
 * Shows installed apps with a checkbox each, so the user can pick which apps are selected, and
 * lets the shown rows be narrowed by a name search through getFilter. addData loads the data and
 * keeps a copied snapshot; each checkbox change flips the selected flag on the shared item and
 * tells the ChangeStateListener whether any selected flag now differs from that snapshot. Without
 * a listener the checkboxes are display only. The full list, with the user's edits, is read back
 * through getInstalledAppList.
 */
package app.java.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.java.Application;
import app.java.model.InstalledApp;
import app.java.vpn.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SplitTunnelingAdapter extends RecyclerView.Adapter<SplitTunnelingAdapter.ViewHolder> implements Filterable {
    /**
     * The full list; filteredApps points at this same list when no search text is active, and
     * otherwise at a narrower list holding the same item objects.
     */
    ArrayList<InstalledApp> installedApps;
    // Copy of the last loaded data, used to detect changes made by the user
    ArrayList<InstalledApp> snapshotList = new ArrayList<>();
    private ChangeStateListener changeStateListener = null;
    ArrayList<InstalledApp> filteredApps;

    public SplitTunnelingAdapter(ArrayList<InstalledApp> installedApps) {
        this.installedApps = installedApps;
        this.filteredApps = installedApps;
        Log.wtf("-rec", "False");
    }

    public SplitTunnelingAdapter(ArrayList<InstalledApp> installedApps, ChangeStateListener changeStateListener) {
        this.changeStateListener = changeStateListener;
        this.installedApps = installedApps;
        this.filteredApps = installedApps;
        Log.wtf("-rec", "True");
    }

    /**
     * Builds new InstalledApp objects rather than copying references, so later setSelected calls
     * on the shown items don't change the snapshot.
     */
    private ArrayList<InstalledApp> copyList(ArrayList<InstalledApp> list) {
        ArrayList<InstalledApp> copyList = new ArrayList<>();
        for (InstalledApp app : list) {
            copyList.add(new InstalledApp(app.getPackageName(), app.getAppName(), app.getSelected(), app.getAdminSelected(), app.getUserInteracted()));
        }
        return copyList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox = itemView.findViewById(R.id.checkBox);
        TextView appNameText = itemView.findViewById(R.id.tvInstalledAppName);
        ImageView appLogo = itemView.findViewById(R.id.ivInstalledAppLogo);

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns null when the package manager has no app with that package name.
     */
    private Drawable getInstalledAppIcon(Context context, String name) {
        try {
            return context.getPackageManager().getApplicationIcon(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public interface ChangeStateListener {
        void onChangeState(boolean isCheckBoxChanged);
    }

    /**
     * Compares selected flags index by index, so it relies on installedApps being at least as long
     * as the snapshot, which addData ensures by filling both from the same data. Example: one app
     * toggled from unchecked to checked returns true; toggling it back returns false.
     */
    private boolean isListsDifferent() {
        for (int i = 0; i < snapshotList.size(); i++) {
            if (Application.getInstance().defaults.getEnforceSplitTunnelPolicy()) {
                if (snapshotList.get(i).getSelected() != installedApps.get(i).getSelected()) return true;
            } else {
                if (snapshotList.get(i).getSelected() != installedApps.get(i).getSelected()) return true;
            }
        }
        return false;
    }

    /**
     * Takes a copy of the data as the new baseline for change detection, then refills
     * installedApps in place and points filteredApps back at it, which drops any search narrowing.
     */
    public void addData(ArrayList<InstalledApp> data) {
        snapshotList.clear();
        snapshotList = copyList(data);
        installedApps.clear();
        filteredApps.clear();
        installedApps.addAll(data);
        filteredApps = installedApps;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Empty text shows the full list; otherwise a case-insensitive substring match on
                // the app name. Runs off the main thread, so the shown list is swapped only in
                // publishResults.
                String text = constraint.toString();
                ArrayList<InstalledApp> filtered;
                if (text.isEmpty()) {
                    filtered = installedApps;
                } else {
                    ArrayList<InstalledApp> tempList = new ArrayList<>();
                    for (InstalledApp app : installedApps) {
                        if (app.getAppName().toLowerCase().contains(text.toLowerCase())) {
                            tempList.add(app);
                        }
                    }
                    filtered = tempList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Items in a filtered list are the same objects as in installedApps, so checkbox
                // edits made while searching still land in the full list.
                filteredApps = (ArrayList<InstalledApp>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public ArrayList<InstalledApp> getInstalledAppList() {
        return installedApps;
    }

    @Override
    public int getItemCount() {
        // Counts only the rows passing the current search.
        return filteredApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InstalledApp app = filteredApps.get(position);
        Drawable appIcon = getInstalledAppIcon(holder.itemView.getContext(), app.getPackageName());

        holder.appNameText.setText(app.getAppName());
        // When the split tunnel policy is enforced, a box is checked only if the app is both
        // selected and admin-selected; for example, selected but not admin-selected shows
        // unchecked. Otherwise the selected flag alone decides.
        if (Application.getInstance().defaults.getEnforceSplitTunnelPolicy()) {
            if (filteredApps.get(position).getSelected() && filteredApps.get(position).getAdminSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            if (filteredApps.get(position).getSelected()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        Glide.with(holder.itemView.getContext()).load(appIcon).into(holder.appLogo);

        if (changeStateListener != null) {
            // Position is captured at bind time, and the change is applied only while the row is
            // shown on screen. The listener is told whether the selections now differ from the
            // snapshot, and an item is marked as user-interacted the first time a change leaves
            // the lists different.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (holder.itemView.isShown()) {
                        Log.wtf("-Splitt", "Adapter 99 isChecked : " + isChecked);
                        Log.wtf("-Splitt", "Adapter 109 isChecked : " + filteredApps.get(position).getAppName());
                        filteredApps.get(position).setSelected(isChecked);
                        if (changeStateListener != null) {
                            changeStateListener.onChangeState(isListsDifferent());
                            if (isListsDifferent() && !filteredApps.get(position).getUserInteracted()) {
                                filteredApps.get(position).setUserInteracted(true);
                            }
                        }
                    }
                });
        } else {
            // With no listener the checkbox can't be clicked, so the list only shows the current
            // state.
            holder.checkBox.setClickable(false);
            holder.checkBox.setActivated(false);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_installed_app, parent, false);
        return new ViewHolder(view);
    }
}
