/*
 * Lists the stored servers in a RecyclerView and narrows the list as the user types in the search
 * field. Picking a server stores the choice in UserDefaults and opens the premium or free connect
 * screen, depending on the user's tier. A free user who picks a premium server gets a blocking
 * dialog instead. Both back paths go through goToMainPage.
 */
package app.java.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.java.adapter.LocationAdapter;
import app.java.model.Server;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityLocationBinding;
import app.utils.UserDefaults;

import java.util.ArrayList;

public class LocationActivity extends AppCompatActivity implements LocationAdapter.ItemClickListener{

    private ActivityLocationBinding binding;
    private View view;

    private LocationAdapter adapter;
    /**
     * Holds the list last loaded from UserDefaults. It is reloaded in onCreate and before each
     * non-empty filter, and onItemClick looks up positions in it, not in the filtered adapter
     * data.
     */
    private ArrayList<Server> serverList = new ArrayList<>();

    /**
     * A stored tier of 3 opens the premium connect screen; any other value opens the free one.
     * This activity is finished in both cases.
     */
    private void goToMainPage(){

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

    }

    /**
     * A non-empty filter keeps the servers whose lowercased display string contains the lowercased
     * filter. For example, "LON" matches "London". An empty filter hands the whole current
     * serverList back to the adapter.
     */
    private void updateList(String filterString){

        ArrayList<Server> serverArrayList = new ArrayList<>();
        filterString = filterString.toLowerCase();

        if(!filterString.isEmpty()) {

            // Refreshes serverList from storage before filtering, so the stored list is always the
            // starting point.
            serverList = new UserDefaults(getApplicationContext()).getServerList();

            for (int i = 0; i < serverList.size(); i++) {

                Server server = serverList.get(i);
                String displayString = server.getDisplayString().toLowerCase();

                if (displayString.contains(filterString)) {

                    serverArrayList.add(server);

                }

            }

            adapter.addData(serverArrayList);

        }else {

            adapter.addData(serverList);

        }


    }

    public void goBack(View view) {

        goToMainPage();

    }

    /**
     * goToMainPage starts the connect screen and finishes this activity before the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {

        goToMainPage();

        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityLocationBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);

        binding.rvLocation.setLayoutManager(new LinearLayoutManager(this));

        serverList = new UserDefaults(getApplicationContext()).getServerList();

        adapter = new LocationAdapter(this, serverList);
        adapter.setClickListener(this);

        binding.rvLocation.setAdapter(adapter);

        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Filters only when the hash code of the field's current text equals that of the
                // Editable passed to this callback.
                if(binding.etSearch.getText().hashCode() == editable.hashCode()){

                    updateList(binding.etSearch.getText().toString());

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int position, Server server) {

        try {

            UserDefaults defaults = new UserDefaults(getApplicationContext());
            Log.wtf("-Item", "163 Loc Act Item Click Listenner Clicked : " + defaults.getIsFreeOrTrialOrPremium());
            // Only the case of a free user (tier 1) and a premium server (tier 3) is blocked. Any
            // other pairing falls through to selection. The dialog cannot be cancelled or closed
            // by touching outside; only the OK button dismisses it.
            if(defaults.getIsFreeOrTrialOrPremium() == 1 && server.getIsFreeOrTrialOrPremium() == 3){

                Dialog dialog = new Dialog(LocationActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(R.layout.incomplete_dialog_layout);

                TextView message = dialog.findViewById(R.id.tv_message_dialog);


                message.setText("It is a premium server. please upgrade to premium...");


                AppCompatButton okButton = dialog.findViewById(R.id.ok_btn);
                okButton.setOnClickListener(view1 -> {

                    dialog.dismiss();

                });

                dialog.show();

            }else{

                // The stored position is this server's index in serverList as last loaded; indexOf
                // gives -1 when the server is absent.
                defaults.setSelectedServerPosition(serverList.indexOf(server));
                defaults.setServerListPosition(server.getListPlaceNumber());
                defaults.setRoutePrefix(server.getDisplayString());
                // Persists the three values just set, so the connect screen opened next can read
                // the new selection.
                defaults.save();

                if(defaults.getIsFreeOrTrialOrPremium() == 3) {
                    Intent intent = new Intent(LocationActivity.this, PremiumConnectActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(LocationActivity.this, FreeConnectActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

        }catch (Exception e){

            // Any failure in showing the dialog or saving the selection is printed, and the user
            // stays on this screen.
            e.printStackTrace();

        }

    }

}
