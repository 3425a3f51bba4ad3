/*
 * Robolectric tests that drive the server list, the free connect screen, the splash screen and the
 * disconnect screen against AdStandIn, which records each ad unit requested and shown and fills
 * requests only after setFill(true). setUp gives every test the same stored state: a three-row
 * server list, a tier-1 device with the first row selected, and full-screen ads enabled for open,
 * connect and disconnect. The static ad managers and the isShowingAd flag are reset by reflection
 * before and after each test, so an ad cached by one test cannot change the next. Time moves only
 * through idle, which runs the main looper's scheduled work for a span of virtual time.
 */
package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.java.activity.ConnectedActivity;
import app.java.activity.DisconnectActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.LocationActivity;
import app.java.activity.PostSplashActivity;
import app.java.activity.SplashActivity;
import app.java.admob.AdsManager;
import app.java.admob.OpenAdManager;
import app.java.ang.service.V2RayServiceManager;
import app.java.vpn.R;
import app.stub.ads.AdStandIn;
import app.utils.UserDefaults;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The server picker, and the app-open, connect and disconnect ads. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndLocationTest {

    /**
     * Germany and France are tier 1 and United States is tier 3; each listPlaceNumber differs from
     * the row's index (France is index 1 but place 12), so the tests can tell which of the two
     * values was stored.
     */
    private static final String SERVERS = "[{\"intPkPoolID\":1,\"displayString\":\"Germany\",\"listPlaceNumber\":11,\"isFreeOrTrialOrPremium\":1},"
            + "{\"intPkPoolID\":2,\"displayString\":\"France\",\"listPlaceNumber\":12,\"isFreeOrTrialOrPremium\":1},"
            + "{\"intPkPoolID\":3,\"displayString\":\"United States\",\"listPlaceNumber\":13,\"isFreeOrTrialOrPremium\":3}]";

    /**
     * The application's own instance, so values set here are what the activities read; tests build
     * a fresh UserDefaults when they need to check what was saved.
     */
    private UserDefaults defaults;

    @Before
    public void setUp() throws Exception {
        // With fill off, no ad is available unless a test turns it on.
        AdStandIn.setFill(false);
        // Nulling the singletons makes each test build new managers with no loaded ad.
        setStatic(OpenAdManager.class, "manager", null);
        setStatic(AdsManager.class, "manager", null);
        OpenAdManager.isShowingAd = false;
        Application.isOpenConnect = false;
        defaults = Application.getInstance().defaults;
        defaults.setServerList(SERVERS);
        defaults.setIsFreeOrTrialOrPremium(1);
        defaults.setSelectedServerPosition(0);
        defaults.setRoutePrefix("Auto");
        defaults.setDisplayFullScreenAdd(true);
        defaults.setDisplayFullScreenAdOnConnect(true);
        defaults.setDisplayFullScreenAddOnDisconnect(true);
        // Saving first lets a new UserDefaults, and the screens built later, read these values
        // back.
        defaults.save();
    }

    @After
    public void tearDown() throws Exception {
        // The same resets run again so static ad state does not reach tests in other classes run
        // in the same process.
        AdStandIn.setFill(false);
        setStatic(OpenAdManager.class, "manager", null);
        setStatic(AdsManager.class, "manager", null);
        OpenAdManager.isShowingAd = false;
    }

    @Test
    public void filteredPickStoresFullListPosition() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("fra");
        clickRow(activity, 0);

        // A new instance reads from storage, so these asserts check what was saved rather than the
        // object in memory.
        UserDefaults stored = new UserDefaults(RuntimeEnvironment.getApplication());
        assertEquals(1, stored.getSelectedServerPosition());
        assertEquals("France", stored.getRoutePrefix());
        assertEquals(12, stored.getServerListPosition());
        assertEquals(FreeConnectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeUserPickingPremiumServerGetsDialogAndNothingIsStored() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Row 2 is United States, tier 3, while setUp made the device tier 1.
        clickRow(activity, 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message_dialog)).getText().toString().contains("premium server"));
        UserDefaults stored = new UserDefaults(RuntimeEnvironment.getApplication());
        // Position and prefix are still setUp's values, so the refused pick saved nothing.
        assertEquals(0, stored.getSelectedServerPosition());
        assertEquals("Auto", stored.getRoutePrefix());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void connectAdCadenceOverFiveTaps() {
        AdStandIn.setFill(true);
        FreeConnectActivity activity = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        // Counts below are of this unit only, so ads of other units cannot change the result.
        String unit = Application.getInstance().onConnectAndroidInterstitialAdID;
        int[] shownAfterTap = new int[5];
        int connectedScreens = 0;
        for (int tap = 0; tap < 5; tap++) {
            activity.showAdPopup(1);
            // 3.1 s of virtual time lets the delayed ad flow and the move to the next screen
            // finish before counting.
            idle(3100);
            // The count is cumulative, so each entry is the total shown up to that tap.
            shownAfterTap[tap] = Collections.frequency(AdStandIn.shown(), unit);
            // Drains every started intent, so starts from one tap are not counted again after the
            // next.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
                if (i.getComponent().getClassName().equals(ConnectedActivity.class.getName())) connectedScreens++;
        }
        // Tap 1 shows an ad, taps 2-4 skip it (tap 4 preloads one), tap 5 shows again.
        assertEquals("[1, 1, 1, 1, 2]", Arrays.toString(shownAfterTap));
        // Each tap reaches the connected screen, whether or not an ad was shown.
        assertEquals(5, connectedScreens);
    }

    @Test
    public void connectAdPreloadsOncePerTunnelStateHoweverOftenTheScreenResumes() {
        ActivityController<FreeConnectActivity> screen = Robolectric.buildActivity(FreeConnectActivity.class).setup();
        // Two pause/resume cycles; if each resume asked for an ad, the baseline below would hold
        // extra loads.
        screen.pause().resume().pause().resume();
        idle(0);
        String unit = Application.getInstance().onConnectAndroidInterstitialAdID;
        int loads = Collections.frequency(AdStandIn.requested(), unit);
        // A stopped-tunnel broadcast addressed to this package; exactly one new load must follow
        // it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(V2RayServiceManager.ACTION_STATE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(V2RayServiceManager.EXTRA_STATE, V2RayServiceManager.STATE_STOPPED));
        idle(0);
        assertEquals(loads + 1, Collections.frequency(AdStandIn.requested(), unit));
    }

    @Test
    public void appOpenFlowShowsAdThenReachesNextScreenWithFill() throws Exception {
        AdStandIn.setFill(true);
        SplashActivity splash = startAppOpenFlow();
        // Exactly one ad is shown in the whole flow, and it is the open unit named by the string
        // resource.
        assertEquals(Collections.singletonList(splash.getString(R.string.onOpenInterstitialAd)), AdStandIn.shown());
        assertEquals(PostSplashActivity.class.getName(), lastStarted());
    }

    @Test
    public void disconnectAfter150sShowsDisconnectAd() throws Exception {
        AdStandIn.setFill(true);
        // A known unit ID, so its requests and shows can be found in AdStandIn's lists.
        Application.getInstance().onDisconnectAndroidInterstitialAdID = "disconnect-unit";
        FreeConnectActivity activity = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        View connect = activity.findViewById(R.id.ImageViewConnect);

        // A 90 s session: no disconnect ad.
        connectedFor(activity, 90_000);
        // Tapping while marked connected takes the disconnect path; the 3 s idle lets its delayed
        // ad step run.
        activity.connectVPN(connect);
        idle(3000);
        assertFalse(AdStandIn.shown().contains("disconnect-unit"));

        // A 200 s session: the connected screen preloaded the ad, and the disconnect shows it.
        connectedFor(activity, 200_000);
        assertTrue(AdStandIn.requested().contains("disconnect-unit"));
        activity.connectVPN(connect);
        idle(3000);
        assertTrue(AdStandIn.shown().contains("disconnect-unit"));
    }

    @Test
    public void nativeAdFillsTheDisconnectScreenFrameOnlyWithFill() {
        // The first screen is built with fill off and must leave the frame empty; the second, with
        // fill on, gets one inflated native view.
        FrameLayout frame = Robolectric.buildActivity(DisconnectActivity.class).setup().get().findViewById(R.id.fl_native_ad);
        idle(100);
        assertEquals(0, frame.getChildCount());

        AdStandIn.setFill(true);
        frame = Robolectric.buildActivity(DisconnectActivity.class).setup().get().findViewById(R.id.fl_native_ad);
        idle(100);
        assertEquals(1, frame.getChildCount());
        assertEquals("Test ad", ((TextView) frame.findViewById(R.id.ad_headline)).getText().toString());
    }

    /**
     * Sets the session start to millis ago, forces the private isConnected flag, and reruns the
     * private setupView so the screen redraws as connected with that session length; renaming
     * either private member breaks this helper.
     */
    private void connectedFor(FreeConnectActivity activity, long millis) throws Exception {
        defaults.setInitConnectionInMillis(System.currentTimeMillis() - millis);
        defaults.save();
        Field connected = FreeConnectActivity.class.getDeclaredField("isConnected");
        connected.setAccessible(true);
        connected.set(activity, true);
        Method setupView = FreeConnectActivity.class.getDeclaredMethod("setupView");
        setupView.setAccessible(true);
        setupView.invoke(activity);
        idle(100);
    }

    /**
     * Builds the splash screen only to onCreate and calls the private loadOpenAppAd itself, then
     * advances 8.2 s of virtual time in two 4.1 s steps.
     */
    private SplashActivity startAppOpenFlow() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Method flow = SplashActivity.class.getDeclaredMethod("loadOpenAppAd");
        flow.setAccessible(true);
        flow.invoke(splash);
        idle(4100);
        idle(4100);
        return splash;
    }

    /**
     * Drains the application's queue of started activities and returns the last one's class name,
     * or null when nothing was started.
     */
    private static String lastStarted() {
        String last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            last = i.getComponent().getClassName();
        return last;
    }

    /**
     * A RecyclerView makes view holders only during layout, so it is measured and laid out by
     * hand; without that, findViewHolderForAdapterPosition returns null and the click throws.
     */
    private static void clickRow(LocationActivity activity, int position) {
        // Runs work already posted, such as an adapter update, before layout.
        idle(0);
        RecyclerView list = activity.findViewById(R.id.rvLocation);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
    }

    /**
     * idle(0) runs only tasks already due; a positive span also runs tasks scheduled within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A static field takes a null receiver; a renamed field throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
