/*
 * Shows the privacy screen. A tap opens the privacy policy URL in an external viewer, and back
 * returns to the free or premium connect screen, depending on the stored tier.
 */
package app.java.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.java.vpn.R;
import app.java.vpn.databinding.ActivityPrivacyPolicyBinding;
import app.utils.UserDefaults;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private ActivityPrivacyPolicyBinding binding;
    private View view;

    UserDefaults defaults;

    private void init(){

        defaults = new UserDefaults(getApplicationContext());

    }

    /**
     * A stored tier of 3 opens the premium connect screen; any other value opens the free one.
     * This activity is finished either way.
     */
    private void goToMainPage(){

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if(userDefaults.getIsFreeOrTrialOrPremium() == 3){

            Intent intent = new Intent(this, PremiumConnectActivity.class);
            startActivity(intent);
            finish();

        }else {

            Intent intent = new Intent(this, FreeConnectActivity.class);
            startActivity(intent);
            finish();

        }

    }

    public void goBack(View view) {

        goToMainPage();

    }

    @Override
    public void onBackPressed() {

        // The connect screen is started and this activity finished before the default back
        // handling runs.
        goToMainPage();

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPrivacyPolicyBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);

        init();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void privacyPolicyClicked(View view) {

        // The URL comes from a string resource and opens as an ACTION_VIEW intent; this activity
        // stays open behind it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
        startActivity(intent);

    }

}
