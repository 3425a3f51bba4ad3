/*
 * Robolectric tests for the drawer of the free connect screen and the screens it opens: about,
 * privacy policy, FAQ, report issue, tic-tac-toe and account, plus the update overlay. Most checks
 * tap a view, then read either the next started intent from the shadow or the text of a TextView
 * through the text helpers. Preferences are written through their own UserDefaults and saved
 * before the screen that reads them is built or asked to refresh. The report test talks to a local
 * BackendServer, whose replies come on other threads, so it polls with waitFor.
 */
package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.java.activity.AboutActivity;
import app.java.activity.AccountActivity;
import app.java.activity.FAQActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.PremiumConnectActivity;
import app.java.activity.PrivacyPolicyActivity;
import app.java.activity.ReportIssueActivity;
import app.java.activity.SplitTunnelingActivity;
import app.java.activity.TicTacToeActivity;
import app.java.requestHandler.ApiUtils;
import app.java.viewModels.ReportIssueViewModel;
import app.java.vpn.R;
import app.stub.backend.BackendServer;
import app.utils.UserDefaults;

/** The drawer of the connect screens and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Its own instance over the app's storage; every set here needs save before a screen reads it.
     */
    private final UserDefaults defaults = new UserDefaults(RuntimeEnvironment.getApplication());

    @Test
    public void eachDrawerRowOpensItsScreen() {
        FreeConnectActivity host = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        // Each pair is a drawer row ID and the activity its tap must start; Object[][] forces the
        // casts in the loop.
        Object[][] rows = {
                {R.id.rl_my_account, AccountActivity.class}, {R.id.rl_tic_tac_toe, TicTacToeActivity.class},
                {R.id.rl_faq, FAQActivity.class}, {R.id.rl_privacy_policy, PrivacyPolicyActivity.class},
                {R.id.rl_about, AboutActivity.class}, {R.id.rl_report, ReportIssueActivity.class},
                {R.id.rl_split_tunneling, SplitTunnelingActivity.class}};
        for (Object[] row : rows) {
            // tap returns null when a row starts nothing, and getComponent then throws.
            assertEquals(((Class<?>) row[1]).getName(), tap(host, (int) row[0]).getComponent().getClassName());
        }
        Intent like = tap(host, R.id.rl_like_us);
        // Like-us opens the store URL as intent data.
        assertEquals(Uri.parse(host.getString(R.string.playstore_url)), like.getData());
        Intent share = tap(host, R.id.rl_share);
        // Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the simple screens do their job
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version: 2.0.29", text(about, R.id.textViewVersion));
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The click handler is called directly rather than through a view.
        privacy.privacyPolicyClicked(null);
        assertEquals(Uri.parse(privacy.getString(R.string.privacy_policy_url)), shadowOf(privacy).getNextStartedActivity().getData());
    }

    @Test
    public void faqQuestionOpensAndClosesItsAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.rvFaq);
        // Laid out by hand at 720×1280 so the RecyclerView binds its first rows; getChildAt(1) is
        // position 1 only because the list is unscrolled.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        String[] questions = faq.getResources().getStringArray(R.array.faq_questions);
        assertEquals(questions.length, list.getAdapter().getItemCount());

        View row = list.getChildAt(1);
        assertEquals(questions[1], text(row, R.id.tvQuestion));
        assertEquals(faq.getResources().getStringArray(R.array.faq_answers)[1], text(row, R.id.tvAns));
        View answer = row.findViewById(R.id.llAnsView);
        // The answer starts collapsed, and each click on the question row toggles it.
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.rlQuestion).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        row.findViewById(R.id.rlQuestion).performClick();
        assertEquals(View.GONE, answer.getVisibility());

        // An open row recycled for another question shows that one closed.
        row.findViewById(R.id.rlQuestion).performClick();
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 2);
        assertEquals(questions[2], text(row, R.id.tvQuestion));
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void reportSendsTheTypedTextAndRefusesAnEmptyField() throws Exception {
        // Port 0 picks a free port, read back through port().
        BackendServer backend = BackendServer.start(0);
        try {
            ReportIssueActivity report = Robolectric.buildActivity(ReportIssueActivity.class).setup().get();
            ReportIssueViewModel viewModel = new ViewModelProvider(report).get(ReportIssueViewModel.class);
            // No base URL yet: a request sent now would fail at once with an error reply.
            report.findViewById(R.id.btnSendIssue).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // An empty field gives the report_empty toast and leaves the response null, so nothing
            // was sent.
            assertEquals(report.getString(R.string.report_empty), ShadowToast.getTextOfLatestToast());
            assertNull(viewModel.getResponse().getValue());

            defaults.setBase_url("http://127.0.0.1:" + backend.port() + "/");
            defaults.save();
            EditText field = report.findViewById(R.id.etIssue);
            // The padded text must reach the backend trimmed, prefixed by the device ID and ": ".
            field.setText("  Video calls drop  ");
            Button send = report.findViewById(R.id.btnSendIssue);
            send.performClick();
            // The button stays disabled while the request is outstanding.
            assertTrue(!send.isEnabled());
            waitFor(() -> viewModel.getResponse().getValue() != null);
            String device = new ApiUtils().getDeviceID(report);
            assertEquals(Collections.singletonList(device + ": Video calls drop"), backend.reports());
            assertEquals(report.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
            // Success clears the field.
            assertEquals("", field.getText().toString());

            // no backend answers: the failure is shown and the text kept for another try
            defaults.setBase_url("http://127.0.0.1:1/");
            field.setText("Still dropping");
            send.performClick();
            // The button is enabled again once the failure is handled, which ends the wait.
            waitFor(send::isEnabled);
            assertEquals(report.getString(R.string.report_failed), ShadowToast.getTextOfLatestToast());
            assertEquals("Still dropping", field.getText().toString());
        } finally {
            // The server is stopped even when an assert fails.
            backend.stop();
        }
    }

    @Test
    public void ticTacToeWinDrawAndRestart() {
        TicTacToeActivity game = Robolectric.buildActivity(TicTacToeActivity.class).setup().get();
        // X takes the top row; the tap on the taken cell 0 is ignored, as are taps after the win.
        play(game, 0, 0, 3, 1, 4, 2, 5);
        assertEquals("X wins!", text(game, R.id.tvTurn));
        assertEquals("O", text(game, R.id.cell3));
        assertEquals("", text(game, R.id.cell5));

        game.findViewById(R.id.btnRestart).performClick();
        assertEquals("X's turn", text(game, R.id.tvTurn));
        assertEquals("", text(game, R.id.cell0));
        // X takes 0, 2, 3, 7 and O takes 1, 4, 5, 6 with no line made, so X moves next; X on 8
        // fills the board with no line, a draw.
        play(game, 0, 1, 2, 4, 3, 5, 7, 6);
        assertEquals("X's turn", text(game, R.id.tvTurn));
        play(game, 8);
        assertEquals("Draw!", text(game, R.id.tvTurn));

        // back goes to the tier's connect screen
        defaults.setIsFreeOrTrialOrPremium(3);
        defaults.save();
        game.goBack(null);
        assertEquals(PremiumConnectActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountShowsTheTierAndSixTapsOpenTheDialogs() {
        defaults.setIsFreeOrTrialOrPremium(3);
        defaults.setExpiryDate("2099-12-31");
        defaults.setIntPkDeviceID("4242");
        defaults.setBase_url("http://127.0.0.1:8765/");
        defaults.save();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Tier 3 shows the premium label, and the buy button reads upgrade_premium.
        assertEquals(account.getString(R.string.premium_user), text(account, R.id.tv_type));
        assertEquals(account.getString(R.string.upgrade_premium), text(account, R.id.btn_buy_premium));
        assertEquals("2099-12-31", text(account, R.id.tv_expiry));

        // both rows count together; the sixth tap opens the device-ID dialog
        for (int i = 0; i < 5; i++) account.findViewById(i % 2 == 0 ? R.id.ll_account_type : R.id.ll_expiry).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        account.findViewById(R.id.ll_expiry).performClick();
        Dialog deviceDialog = ShadowDialog.getLatestDialog();
        assertEquals("4242", text(deviceDialog.findViewById(R.id.tvDeviceID)));

        // six taps on its background swap it for the data dialog
        for (int i = 0; i < 6; i++) deviceDialog.findViewById(R.id.mainLayout).performClick();
        assertTrue(!deviceDialog.isShowing());
        Dialog dataDialog = ShadowDialog.getLatestDialog();
        assertEquals("4242", text(dataDialog.findViewById(R.id.tvDeviceID)));
        assertEquals("http://127.0.0.1:8765/", text(dataDialog.findViewById(R.id.tvURL)));
        dataDialog.findViewById(R.id.yes_btn).performClick();
        assertTrue(!dataDialog.isShowing());
    }

    @Test
    public void updateOverlayFollowsTheStoredFlags() {
        FreeConnectActivity screen = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        View overlay = screen.findViewById(R.id.layoutUpdate);
        View noThanks = screen.findViewById(R.id.buttonNoThanks);
        // With both flags off the overlay stays hidden.
        setUpdateFlags(false, false);
        screen.showUpdatePopup();
        assertEquals(View.GONE, overlay.getVisibility());

        // Show without enforce gives the overlay with No Thanks, which hides it.
        setUpdateFlags(true, false);
        screen.showUpdatePopup();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, noThanks.getVisibility());
        noThanks.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // With enforce on, No Thanks is hidden, and Update opens the store URL.
        setUpdateFlags(true, true);
        screen.showUpdatePopup();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.GONE, noThanks.getVisibility());
        screen.findViewById(R.id.buttonUpdate).performClick();
        assertEquals(Uri.parse(screen.getString(R.string.playstore_url)), shadowOf(screen).getNextStartedActivity().getData());
    }

    /**
     * Both flags are saved so the next showUpdatePopup reads them.
     */
    private void setUpdateFlags(boolean show, boolean enforce) {
        defaults.setShowUpdatePopupIfNewBuildAvailableAtPlayStore(show);
        defaults.setEnforceUserToUpdateLatestBuild(enforce);
        defaults.save();
    }

    /**
     * Returns null when the tap started nothing.
     */
    private static Intent tap(Activity host, int id) {
        host.findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    private static void play(Activity game, int... cells) {
        // Indices 0-8 map to the cells row by row, so 0-1-2 is the top row.
        int[] ids = {R.id.cell0, R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5, R.id.cell6, R.id.cell7, R.id.cell8};
        for (int cell : cells) game.findViewById(ids[cell]).performClick();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds; replies come on OkHttp's threads (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 20 ms so network threads can post their replies, then runs what is due
        // without moving the virtual clock; the last check gives a "timed out" failure if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
