/*
 * Lists the subscription plans and hands the chosen SKU to SubscribeActivity. For a premium user,
 * the row of the plan they own is highlighted. The RootPage extra read in onCreate decides where
 * back leads, and it is forwarded with every purchase.
 */
package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.java.vpn.R;
import app.java.vpn.databinding.ActivityPremiumBinding;
import app.utils.UserDefaults;

public class PremiumActivity extends AppCompatActivity {

    private ActivityPremiumBinding binding;
    private View view;

    /**
     * Overwritten in onCreate with the RootPage extra; each buy method passes it on unchanged.
     */
    private String rootPage = "PremiumConnectActivity";

    /**
     * "FreeConnectActivity" and "PremiumConnectActivity" (matched ignoring case) both route by
     * tier: 3 opens the premium connect screen, and anything else opens the free one. Any other
     * value, such as "PostSplashActivity", opens SplashActivity.
     */
    private void goToRootPage(){

        if(rootPage.equalsIgnoreCase("FreeConnectActivity")){

            UserDefaults defaults = new UserDefaults(getApplicationContext());

            if(defaults.getIsFreeOrTrialOrPremium() == 3){

                Intent intent = new Intent(this, PremiumConnectActivity.class);
                startActivity(intent);
                finish();

            }else {

                Intent intent = new Intent(this, FreeConnectActivity.class);
                startActivity(intent);
                finish();

            }

        } else if(rootPage.equalsIgnoreCase("PremiumConnectActivity")){

            UserDefaults defaults = new UserDefaults(getApplicationContext());

            if(defaults.getIsFreeOrTrialOrPremium() == 3){

                Intent intent = new Intent(this, PremiumConnectActivity.class);
                startActivity(intent);
                finish();

            }else {

                Intent intent = new Intent(this, FreeConnectActivity.class);
                startActivity(intent);
                finish();

            }

        } else{

            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();

        }

    }

    /**
     * Acts only for tier 3. The stored SKU is compared, ignoring case, with the four plan
     * resources in order, and the first matching row gets the purchased background. An unmatched
     * SKU leaves every row unchanged.
     */
    private void setupIAPView(){

        Log.wtf("-this", "199 SetupView");

        UserDefaults defaults = new UserDefaults(getApplicationContext());

        // The SKU is used only when the tier is 3, and it must then be non-null for the
        // comparisons below.
        String sku = defaults.getSku();

        if(defaults.getIsFreeOrTrialOrPremium() == 3) {

            Log.wtf("-this", "203 SetupView IF ");

            LinearLayout ll;

            if(sku.equalsIgnoreCase(getString(R.string.item_one))) {

                Log.wtf("-this", "205 SetupView 1 month");
                ll = binding.itemOneMonth;

            } else if(sku.equalsIgnoreCase(getString(R.string.item_two))) {

                Log.wtf("-this", "208 SetupView 3 month");
                ll = binding.itemThreeMonth;

            } else if(sku.equalsIgnoreCase(getString(R.string.item_three))) {

                Log.wtf("-this", "211 SetupView 6 month");
                ll = binding.itemSixMonth;

            } else if(sku.equalsIgnoreCase(getString(R.string.item_four))) {

                Log.wtf("-this", "222 SetupView 12 month");
                ll = binding.itemTwelveMonth;

            } else {

                return;

            }

            ll.setBackground(getResources().getDrawable(R.drawable.purchased_background));

        }

    }

    public void goBack(View view) {

        goToRootPage();

    }

    /**
     * The four buy methods differ only in the SKU resource. Each finishes this screen, so
     * SubscribeActivity takes its place.
     */
    public void buyOneMonth(View view){

        Log.wtf("-this", "Premium SKU Sent : " + getString(R.string.item_one));

        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("sku", getString(R.string.item_one));
        intent.putExtra("RootPage", rootPage);

        startActivity(intent);
        finish();

    }

    public void buyThreeMonth(View view){

        Log.wtf("-this", "Premium SKU Sent : " + getString(R.string.item_two));

        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("sku", getString(R.string.item_two));
        intent.putExtra("RootPage", rootPage);

        startActivity(intent);
        finish();

    }

    public void buySixMonths(View view){

        Log.wtf("-this", "Premium SKU Sent : " + getString(R.string.item_three));

        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("sku", getString(R.string.item_three));
        intent.putExtra("RootPage", rootPage);

        startActivity(intent);
        finish();

    }

    public void buyTwelveMonths(View view){

        Log.wtf("-this", "Premium SKU Sent : " + getString(R.string.item_four));

        Intent intent = new Intent(this, SubscribeActivity.class);
        intent.putExtra("sku", getString(R.string.item_four));
        intent.putExtra("RootPage", rootPage);

        startActivity(intent);
        finish();

    }

    @Override
    public void onBackPressed() {

        goToRootPage();

        // goToRootPage has already started the next screen and finished this one before the
        // default back handling runs.
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPremiumBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);

        try{

            rootPage = getIntent().getStringExtra("RootPage");

        }catch (Exception e){

            e.printStackTrace();

        }

        // Runs after the binding exists, because it changes the plan rows' backgrounds.
        setupIAPView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
