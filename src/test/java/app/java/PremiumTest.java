/*
 * Robolectric tests for the premium path. A tier-three device started at the splash lands on the
 * premium connect screen, then connects and disconnects through an OpenVpnService it is bound to.
 * The plans screen highlights the stored plan, and back from the plans screen goes to a page that
 * depends on the RootPage extra and the current tier. Subscribing never changes the tier. The
 * tests share preferences through the defaults field, and setTier saves the tier and SKU before a
 * screen is opened. Each step is built from the intent the previous screen started, which is taken
 * from the shadow application or activity.
 */
package app.java;

import static app.java.DrawerScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import app.java.activity.AccountActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.GrantPermissionsActivity;
import app.java.activity.PremiumActivity;
import app.java.activity.PremiumConnectActivity;
import app.java.activity.SplashActivity;
import app.java.activity.SubscribeActivity;
import app.java.service.OpenVpnService;
import app.java.vpn.R;
import app.stub.backend.BackendServer;
import app.stub.billing.BillingStore;
import app.utils.UserDefaults;

/** The premium connect screen, the owned plan's highlight and subscribing. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The Robolectric application, which backs the preferences instance below and receives the
     * activities and services the screens start.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final UserDefaults defaults = new UserDefaults(app);

    @Test
    public void tierThreeStartLandsOnPremiumConnectAndConnects() throws Exception {
        // A static flag that outlives the test, so it is forced false before the run and again in
        // finally; this stops a value left by another test in the same JVM from leaking in or out.
        Application.isOpenConnect = false;
        // The backend listens on port 8765 and is stopped in finally even when an assertion fails,
        // so the next test can bind the port again.
        BackendServer backend = BackendServer.start(8765);
        OpenVpnService service = null;
        try {
            // A fixed ANDROID_ID that the splash reports. The backend's answer for this id gives
            // tier three and the vpn_1_month SKU, as the next asserts show.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "premium-demo-device");
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The backend reply arrives on another thread, so this polls until the splash has
            // started its next screen rather than checking once.
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(PremiumConnectActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("vpn_1_month", defaults.getSku());
            // The service is created here and registered as the bind target for its component, so
            // the screen's bindService reaches this same instance and the test can drive it.
            service = Robolectric.setupService(OpenVpnService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));

            // Tokyo is a premium-only pool: the backend gives its credentials to tier 3 only.
            defaults.setSelectedServerPosition(3);
            defaults.setRoutePrefix("Tokyo");
            defaults.save();
            // Built from the splash's intent so the screen receives the same extras it would in
            // the app.
            PremiumConnectActivity screen = Robolectric.buildActivity(PremiumConnectActivity.class, next).setup().get();
            // Runs posted main-thread work so the user type and status labels are filled in before
            // they are read.
            shadowOf(Looper.getMainLooper()).idle();
            TextView status = screen.findViewById(R.id.tvAppName_);
            assertEquals("Premium User", text(screen, R.id.tv_user_type));
            assertEquals("Ready", status.getText().toString());

            screen.findViewById(R.id.animationView).performClick();
            assertEquals("Connecting", status.getText().toString());
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent grant = shadowOf(screen).getNextStartedActivity();
            assertEquals(GrantPermissionsActivity.class.getName(), grant.getComponent().getClassName());
            // By the time the permission screen is requested, the selected position 3 is stored as
            // server list position 4.
            assertEquals(4, defaults.getServerListPosition());
            // A null prepare result means VpnService.prepare returns no consent intent, so the
            // permission screen can go on without asking the user.
            ShadowVpnService.setPrepareResult(null); // VPN access granted earlier
            // Clearing here leaves only the VPN start request for getNextStartedService below.
            shadowOf(app).clearStartedServices(); // the screens' bindings are listed there too
            Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup();
            // Robolectric does not run started services itself, so the captured start intent is
            // handed to the bound service with flags 0 and startId 1.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
            waitFor(() -> status.getText().toString().equals("Connected"));
            assertTrue(Application.getInstance().isConnected);
            // An upload counter that has left "0 B" shows traffic updates reach the screen while
            // connected.
            waitFor(() -> !text(screen, R.id.tv_up_vol).equals("0 B"));

            // connected: split tunnelling asks to disconnect first
            screen.findViewById(R.id.rl_split_tunneling).performClick();
            assertEquals("Please disconnect the VPN to change the setting.",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMain)).getText().toString());

            // A second tap on the same view disconnects; the status returns to "Ready" and the
            // counter resets to "0 B".
            screen.findViewById(R.id.animationView).performClick();
            waitFor(() -> status.getText().toString().equals("Ready"));
            assertEquals("0 B", text(screen, R.id.tv_up_vol));
        } finally {
            Application.isOpenConnect = false;
            if (service != null) service.onDestroy();
            backend.stop();
        }
    }

    @Test
    public void storedSkuIsHighlightedForTierThreeOnly() {
        // The stored SKU is the item_two string, and the three-month item is expected to carry the
        // purchased background.
        setTier(3, app.getString(R.string.item_two));
        PremiumActivity plans = openPlans("PremiumConnectActivity");
        assertEquals(R.drawable.purchased_background, backgroundOf(plans, R.id.item_three_month));
        assertNotEquals(R.drawable.purchased_background, backgroundOf(plans, R.id.item_one_month));

        // The same SKU at tier one gets no highlight, so the highlight depends on the tier as well
        // as the SKU.
        setTier(1, app.getString(R.string.item_two));
        assertNotEquals(R.drawable.purchased_background, backgroundOf(openPlans("PremiumConnectActivity"), R.id.item_three_month));
    }

    @Test
    public void buyPremiumButtonsOpenPlansAndBackFollowsRootPage() {
        setTier(1, "");
        FreeConnectActivity free = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        // The handler is called with a null view; its intent is kept and replayed twice below
        // under different tiers.
        free.goToPremiumPage(null);
        Intent fromFree = shadowOf(free).getNextStartedActivity();
        // Back from plans opened with RootPage "FreeConnectActivity" returns to the free screen at
        // tier 1.
        assertEquals(FreeConnectActivity.class, backFrom(fromFree, "FreeConnectActivity"));
        setTier(3, "");
        // The same intent at tier 3 returns to the premium connect screen, so the back target is
        // chosen from the tier when back is pressed.
        assertEquals(PremiumConnectActivity.class, backFrom(fromFree, "FreeConnectActivity"));

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.btn_buy_premium).performClick();
        // The account screen's button opens the plans with RootPage "AccountActivity", and back
        // from there goes to the splash.
        assertEquals(SplashActivity.class, backFrom(shadowOf(account).getNextStartedActivity(), "AccountActivity"));
    }

    @Test
    public void subscribingAnswersUnpaidAndLeavesTheTier() {
        setTier(1, "");
        PremiumActivity plans = openPlans("FreeConnectActivity");
        // The one-month item passes the item_one string as the "sku" extra to the subscribe
        // screen.
        plans.findViewById(R.id.item_one_month).performClick();
        Intent buy = shadowOf(plans).getNextStartedActivity();
        assertEquals(app.getString(R.string.item_one), buy.getStringExtra("sku"));

        // With an unpaid store the subscribe screen finishes, shows the unpaid toast and returns
        // to the free screen, leaving the tier at 1.
        assertEquals(FreeConnectActivity.class.getName(), subscribe(buy));
        assertEquals(app.getString(R.string.subscribe_unpaid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, defaults.getIsFreeOrTrialOrPremium());

        // even a store that answers paid grants nothing: the tier comes from the backend's init
        BillingStore.setPaid(app.getString(R.string.item_one), true);
        try {
            // With RootPage "PostSplashActivity" a paid answer sends the user to the splash, yet
            // the tier and SKU stay as they were.
            assertEquals(SplashActivity.class.getName(), subscribe(buy.putExtra("RootPage", "PostSplashActivity")));
            assertEquals(app.getString(R.string.subscribe_paid), ShadowToast.getTextOfLatestToast());
            assertEquals(1, defaults.getIsFreeOrTrialOrPremium());
            assertEquals("", defaults.getSku());
        } finally {
            // setPaid is static, so the paid flag is reset in finally to keep later tests seeing
            // an unpaid store.
            BillingStore.setPaid(app.getString(R.string.item_one), false);
        }
    }

    private String subscribe(Intent buy) {
        // The main looper is idled so the store's answer is handled before the test checks that
        // the screen is finishing and reads the screen it started.
        SubscribeActivity subscribe = Robolectric.buildActivity(SubscribeActivity.class, buy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(subscribe.isFinishing());
        return shadowOf(subscribe).getNextStartedActivity().getComponent().getClassName();
    }

    private void setTier(int tier, String sku) {
        // Saved at once so the next screen built reads this tier and SKU.
        defaults.setIsFreeOrTrialOrPremium(tier);
        defaults.setSku(sku);
        defaults.save();
    }

    private PremiumActivity openPlans(String rootPage) {
        Intent intent = new Intent(app, PremiumActivity.class).putExtra("RootPage", rootPage);
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    /** Checks the plans screen was asked for with rootPage, then presses back there. */
    private Class<?> backFrom(Intent toPlans, String rootPage) {
        assertEquals(PremiumActivity.class.getName(), toPlans.getComponent().getClassName());
        assertEquals(rootPage, toPlans.getStringExtra("RootPage"));
        PremiumActivity plans = Robolectric.buildActivity(PremiumActivity.class, toPlans).setup().get();
        plans.onBackPressed();
        try {
            // Converting the started class name to a Class lets callers compare against class
            // literals; a name that does not load fails the test as an AssertionError.
            return Class.forName(shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static int backgroundOf(Activity activity, int id) {
        // The shadow drawable records the resource id it was created from, so the background can
        // be compared with R.drawable ids.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
