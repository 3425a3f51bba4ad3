/*
 * Shows an about screen with a fixed version label and sends every way out of it back to the
 * connect screen that matches the stored account tier. onCreate inflates the view binding and then
 * calls init, which needs the binding already set; goBack and onBackPressed both go through
 * goToMainPage.
 */
package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.java.vpn.databinding.ActivityAboutBinding;
import app.utils.UserDefaults;

public class AboutActivity extends AppCompatActivity {

    private View view;
    private ActivityAboutBinding binding;

    UserDefaults defaults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityAboutBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);
        init();
    }


    /**
     * Tier 3 opens the premium connect screen, and any other value, such as 1 or 2, opens the free
     * one; this activity then finishes so it is not kept behind the new screen.
     */
    private void goToMainPage() {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        Intent intent;
        if (defaults.getIsFreeOrTrialOrPremium() == 3) {
            intent = new Intent(this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    private void init() {
        defaults = new UserDefaults(getApplicationContext());
        binding.textViewVersion.setText("Version: 2.0.29");
    }

    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        goToMainPage();
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
