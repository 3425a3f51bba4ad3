/*
 * Builds the FAQ screen. On create it reads two string-array resources, pairs them index by index
 * into FaqsModel rows, and hands the list to a RecyclerView adapter. Back navigation, from the
 * button or the system back key, starts the connect screen for the user's tier and closes this
 * one.
 */
package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.java.adapter.FaqAdapter;
import app.java.model.FaqsModel;
import app.java.vpn.R;
import app.utils.UserDefaults;

import java.util.ArrayList;

/**
 * Lists the questions and answers of R.array.faq_questions and R.array.faq_answers, paired by
 * index. Tapping a question opens or closes its answer (FaqAdapter).
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        String[] questions = getResources().getStringArray(R.array.faq_questions);
        String[] answers = getResources().getStringArray(R.array.faq_answers);
        ArrayList<FaqsModel> faqs = new ArrayList<>();
        // The loop runs over the questions, so the answers array must hold at least as many
        // entries as the questions array; any extra answers are ignored.
        for (int i = 0; i < questions.length; i++) {
            faqs.add(new FaqsModel(questions[i], answers[i]));
        }

        RecyclerView recyclerView = findViewById(R.id.rvFaq);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new FaqAdapter(this, faqs));
    }

    /**
     * Tier value 3 opens the premium connect screen, otherwise the free one. This screen is then
     * finished.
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

    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        // The tier's connect screen is started first, and then the default back handling closes
        // this one.
        goToMainPage();
        super.onBackPressed();
    }
}
