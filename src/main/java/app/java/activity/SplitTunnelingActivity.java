package app.java.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.java.adapter.SplitTunnelingAdapter;
import app.java.model.InstalledApp;
import app.java.service.SplitTunnelRules;
import app.java.vpn.R;
import app.utils.UserDefaults;

/**
 * Lets the user choose which launchable apps use the VPN, within the policy the backend sent at
 * init. The choice is saved as JSON array text of package names; what the screen shows and the
 * VPN services apply both come from SplitTunnelRules.
 */
public class SplitTunnelingActivity extends AppCompatActivity implements SplitTunnelingAdapter.ChangeStateListener {

    private UserDefaults defaults;
    private SplitTunnelingAdapter adapter;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_tunneling);
        defaults = new UserDefaults(getApplicationContext());
        saveButton = findViewById(R.id.btnSaveSplitTunneling);

        // Without the listener the adapter shows the list read-only.
        if (defaults.getAllowToChangeSplitTunnelSettings()) {
            adapter = new SplitTunnelingAdapter(new ArrayList<>(), this);
        } else {
            adapter = new SplitTunnelingAdapter(new ArrayList<>());
        }
        RecyclerView recyclerView = findViewById(R.id.rvInstalledApps);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.addData(loadInstalledApps());

        EditText search = findViewById(R.id.etSearchApps);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s.toString());
            }
        });
    }

    /**
     * One row per package with a launcher activity, this app left out, sorted by name.
     * adminSelected is the policy's default and selected what the VPN services apply, both from
     * SplitTunnelRules.
     */
    private ArrayList<InstalledApp> loadInstalledApps() {
        SplitTunnelRules rules = new SplitTunnelRules(defaults);

        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<InstalledApp> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(getPackageName()) || !seen.add(packageName)) continue;
            apps.add(new InstalledApp(packageName, info.loadLabel(packageManager).toString(),
                    rules.selected(packageName), rules.adminSelected(packageName), false));
        }
        Collections.sort(apps, (a, b) -> a.getAppName().compareToIgnoreCase(b.getAppName()));
        return apps;
    }

    @Override
    public void onChangeState(boolean isCheckBoxChanged) {
        saveButton.setEnabled(isCheckBoxChanged);
    }

    /**
     * Saves the checked apps. With the policy enforced a row shows checked only while the policy
     * allows the app, so only such apps are saved.
     */
    public void saveClicked(View view) {
        boolean enforce = defaults.getEnforceSplitTunnelPolicy();
        JSONArray chosen = new JSONArray();
        for (InstalledApp app : adapter.getInstalledAppList()) {
            if (app.getSelected() && (!enforce || app.getAdminSelected())) {
                chosen.put(app.getPackageName());
            }
        }
        defaults.setSplitTunnelSelectedApps(chosen.toString());
        defaults.save();
        Toast.makeText(this, R.string.msg_split_tunneling_saved, Toast.LENGTH_SHORT).show();
        goToMainPage();
    }

    /**
     * Returns to the connect screen for the account tier: value 3 opens the premium screen, any
     * other value the free one. This screen finishes, so it is not left on the back stack.
     */
    private void goToMainPage() {
        Intent intent;
        if (defaults.getIsFreeOrTrialOrPremium() == 3) {
            intent = new Intent(this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        // Starts the tier's connect screen and finishes before the default back handling runs.
        goToMainPage();
        super.onBackPressed();
    }
}
