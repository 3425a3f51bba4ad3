package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.java.vpn.R;
import app.stub.billing.BillingStore;
import app.utils.UserDefaults;

/**
 * Buys the "sku" extra through the store's billing, tells the user the outcome and returns to the
 * "RootPage" screen the way PremiumActivity does. The tier is not changed here: it comes from the
 * backend's init.
 */
public class SubscribeActivity extends AppCompatActivity {

    private String rootPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        rootPage = getIntent().getStringExtra("RootPage");
        String sku = getIntent().getStringExtra("sku");

        BillingStore.purchase(sku, (purchasedSku, paid) -> {
            Toast.makeText(this, paid ? R.string.subscribe_paid : R.string.subscribe_unpaid,
                    Toast.LENGTH_LONG).show();
            goToRootPage();
        });
    }

    /**
     * Same routing as PremiumActivity: both connect-screen names go to the tier's connect screen,
     * any other name to SplashActivity.
     */
    private void goToRootPage() {
        Intent intent;
        if ("FreeConnectActivity".equalsIgnoreCase(rootPage)
                || "PremiumConnectActivity".equalsIgnoreCase(rootPage)) {
            UserDefaults defaults = new UserDefaults(getApplicationContext());
            if (defaults.getIsFreeOrTrialOrPremium() == 3) {
                intent = new Intent(this, PremiumConnectActivity.class);
            } else {
                intent = new Intent(this, FreeConnectActivity.class);
            }
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
