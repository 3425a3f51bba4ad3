/*
 * Shows the choice screen that follows the splash: continue to the free connect screen, open the
 * store page to rate the app, or open the premium plans. The continue and premium buttons log the
 * same analytics event, told apart by the button_clicked value. Back goes to the free or premium
 * connect screen, depending on the stored tier.
 */
package app.java.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.java.vpn.R;
import app.java.vpn.databinding.ActivityPostSplashBinding;
import app.utils.UserDefaults;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PostSplashActivity extends BaseActivity {

    private ActivityPostSplashBinding binding;
    private View view;

    private FirebaseAnalytics mFirebaseAnalytics;

    private void init(){



    }

    private void waitForAnotherLoader(){



    }

    /**
     * A stored tier of 3 opens the premium connect screen; any other value opens the free one.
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

        goToMainPage();

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPostSplashBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);

        // The analytics instance must be set here, because both logging click handlers use it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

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

    public void ContinueWithAdsClicked(View view) {

        Bundle logBundle = new Bundle();
        logBundle.putString("screen_name", "AfterSplashActivity");
        logBundle.putString("button_clicked", "Continue");
        mFirebaseAnalytics.logEvent("after_splash_button_clicked", logBundle);

        // The button is disabled before navigating, so a second tap cannot log another event or
        // start a second screen before finish takes effect.
        binding.buttonContinue.setEnabled(false);
        binding.buttonContinue.setClickable(false);

        Intent i = new Intent(PostSplashActivity.this, FreeConnectActivity.class);
        startActivity(i);
        finish();

    }

    public void ratingRateClicked(View view) {

        // The store URL comes from a string resource. This activity stays open behind the viewer.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_url)));
        startActivity(intent);

    }

    public void BuyPremiumClicked(View view) {

        Bundle logBundle = new Bundle();
        logBundle.putString("screen_name", "AfterSplashActivity");
        logBundle.putString("button_clicked", "Premium");
        mFirebaseAnalytics.logEvent("after_splash_button_clicked", logBundle);

        Intent intent = new Intent(this, PremiumActivity.class);
        // "PostSplashActivity" matches neither name that PremiumActivity.goToRootPage checks, so
        // back from that screen leads to SplashActivity.
        intent.putExtra("RootPage", "PostSplashActivity");
        startActivity(intent);
        finish();

    }

}
