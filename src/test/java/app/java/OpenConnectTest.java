/*
 * Robolectric tests of connect and disconnect over OpenConnect. The free screen asks a local
 * BackendServer for credentials and a node, the connected screen opens GrantPermissionsActivity,
 * and the test then calls onStartCommand on an OpenVpnService built by Robolectric, whose binder
 * setUp registers so that screens binding to it get this instance. Replies come on other threads,
 * so waitFor sleeps and moves the main looper's clock 100 ms per pass, and open drains started
 * intents until the wanted screen shows up, then builds it. Each test starts with a fresh backend,
 * a three-pool list with the first pool selected, and cleared connection flags; tearDown destroys
 * the service and stops the backend. Error messages, VPN consent, ConfirmDialog and the byte
 * formatters are covered too.
 */
package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.java.activity.ConfirmDialog;
import app.java.activity.ConnectedActivity;
import app.java.activity.DisconnectActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.GrantPermissionsActivity;
import app.java.service.OpenVpnService;
import app.java.vpn.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.stub.ads.AdStandIn;
import app.stub.backend.BackendServer;
import app.utils.UserDefaults;

/** Connect and disconnect through OpenConnect, its error paths, and ConfirmDialog. */
@RunWith(RobolectricTestRunner.class)
public class OpenConnectTest {

    // 101 is a free pool of the backend stand-in, 999 one it does not know, 201 a premium pool.
    private static final String SERVERS = "[{\"intPkPoolID\":101,\"displayString\":\"Frankfurt\",\"listPlaceNumber\":1,\"isFreeOrTrialOrPremium\":1},"
            + "{\"intPkPoolID\":999,\"displayString\":\"Closed\",\"listPlaceNumber\":7,\"isFreeOrTrialOrPremium\":1},"
            + "{\"intPkPoolID\":201,\"displayString\":\"Tokyo\",\"listPlaceNumber\":4,\"isFreeOrTrialOrPremium\":3}]";
    /**
     * Must match the port that setUp passes to BackendServer.start.
     */
    private static final String BASE_URL = "http://127.0.0.1:8765/";

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private UserDefaults defaults;
    private BackendServer backend;
    /**
     * One instance per test; screens reach it through the registered binder, and tests drive it
     * directly.
     */
    private OpenVpnService service;

    @Before
    public void setUp() {
        // Static and instance flags are cleared so a connection from an earlier test does not
        // carry over.
        Application.isOpenConnect = false;
        Application.getInstance().isConnecting = false;
        Application.getInstance().isConnected = false;
        AdStandIn.setFill(false);
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // consent screen is asked for.
        ShadowVpnService.setPrepareResult(null);
        backend = BackendServer.start(8765);
        defaults = Application.getInstance().defaults;
        defaults.setBase_url(BASE_URL);
        defaults.setServerList(SERVERS);
        select(0, "Frankfurt");
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(OpenVpnService.class);
        // Any bindService to the OpenVpnService component now gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // The service is destroyed before the backend stops.
        service.onDestroy();
        backend.stop();
        Application.isOpenConnect = false;
    }

    @Test
    public void connectFromFreeScreenShowsTrafficThenDisconnectAndRatings() throws Exception {
        // Lower bound for the connection time the app stores.
        long start = System.currentTimeMillis();
        ActivityController<FreeConnectActivity> freeScreen = Robolectric.buildActivity(FreeConnectActivity.class).setup();
        FreeConnectActivity free = freeScreen.get();
        free.findViewById(R.id.ImageViewConnect).performClick();
        assertEquals("Connecting", text(free, R.id.textViewVPNStatus));

        // getStandardUserpass, then the connect-ad flow opens the connected screen
        ConnectedActivity connected = open(ConnectedActivity.class);
        assertTrue(defaults.getUserName().startsWith("u"));
        // The AnyConnect server is built from the node port the backend returned.
        assertEquals("127.0.0.1:" + defaults.getNodePort(), defaults.getAnyConnectServer());
        // The connect creates exactly one profile.
        assertEquals(1, ProfileManager.getProfiles().size());
        // back on the free screen while the service connects
        freeScreen.pause().resume();
        startService();

        // The upload counter leaving "0 B" proves traffic stats reached the free screen, not only
        // the state.
        waitFor(() -> "Connected".equals(text(free, R.id.textViewVPNStatus)) && !"0 B".equals(text(free, R.id.tv_up_vol)));
        assertEquals("Connected", text(connected, R.id.tv_status));
        // The download counter must show a nonzero count in plain bytes.
        waitFor(() -> text(connected, R.id.tv_down_vol).matches("[1-9][0-9]* B"));
        assertTrue(service.getStats().txBytes > 0 && service.getStats().rxBytes > 0);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(Application.getInstance().isConnected);

        // a tap while connected stops the VPN and opens the disconnected screen
        free.findViewById(R.id.ImageViewConnect).performClick();
        assertEquals("Disconnecting", text(free, R.id.textViewVPNStatus));
        DisconnectActivity disconnected = open(DisconnectActivity.class);
        waitFor(() -> "Disconnected".equals(text(disconnected, R.id.tv_status)));
        assertEquals(6, service.getConnectionState());
        assertEquals("Ready", text(free, R.id.textViewVPNStatus));
        assertEquals("0 B", text(free, R.id.tv_up_vol));
        // The stored connection time falls within this test.
        assertTrue(defaults.getConnectionUnixTime() >= start);
        // A session under a minute shows as zero minutes and seconds.
        assertTrue(text(disconnected, R.id.tv_duration).matches("0:[0-9]{1,2}"));

        // Rating each screen must send a report ending in that screen's text.
        rate(connected, "Connected FeedBack4.0");
        rate(disconnected, "DisConnected FeedBack4.0");
    }

    @Test
    public void refusedCredentialsGoThroughAuthFailedToDisconnectedWithSnackbar() throws Exception {
        // The started service gets this profile's UUID and the profile count stays 1, so an
        // existing profile is reused rather than a second one made.
        VpnProfile kept = ProfileManager.create("1.1.1.1");
        // as after an earlier OpenConnect session: the free screen binds when it opens
        Application.isOpenConnect = true;
        // The flag is set before the screen is built because the screen reads it when it opens.
        FreeConnectActivity free = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        List<Integer> states = new ArrayList<>();
        // Records each connection state the service reports through onUpdate; it is unbound at the
        // end.
        VPNConnector probe = new VPNConnector(app, true) {
            @Override
            public void onUpdate(OpenVpnService s) {
                states.add(s.getConnectionState());
            }
        };
        free.findViewById(R.id.ImageViewConnect).performClick();
        ConnectedActivity connected = open(ConnectedActivity.class);

        // Set after the connected screen opens but before the service starts, so only the
        // service's login uses the refused password.
        defaults.setPassword("not-issued-by-the-backend");
        Intent started = startService();
        assertEquals(kept.getUUID().toString(), started.getStringExtra(app.getPackageName() + ".UUID"));
        assertEquals(1, ProfileManager.getProfiles().size());

        waitFor(() -> snackbar(free).startsWith("(VPN Server Auth) VPN Server Connection Failed"));
        // The exact sequence of states the probe saw, from the start to the failed login.
        assertEquals("[6, 4, 1, 2, 6]", states.toString());
        assertEquals("Ready", text(free, R.id.textViewVPNStatus));
        assertEquals("Disconnected", text(connected, R.id.tv_status));
        // isConnecting is cleared after the failure.
        assertFalse(Application.getInstance().isConnecting);
        probe.unbind();
    }

    @Test
    public void standardButtonOpensTheConnectedScreenOnceAndScreensReleaseTheServiceWhenPaused() throws Exception {
        Robolectric.buildActivity(FreeConnectActivity.class).setup().get().findViewById(R.id.button_connect).performClick();
        List<String> started = new ArrayList<>();
        // Drains started intents into one list, so starts seen across several calls are kept.
        Runnable collect = () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        };
        waitFor(() -> {
            collect.run();
            return started.contains(ConnectedActivity.class.getName());
        });
        assertTrue(defaults.getUserName().startsWith("u"));
        // Four more virtual seconds, then another drain: the connected screen must still have been
        // started only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        collect.run();
        assertEquals(1, Collections.frequency(started, ConnectedActivity.class.getName()));

        // paused, the connected and disconnected screens hold no binding to the service
        for (Class<? extends Activity> type : List.of(ConnectedActivity.class, DisconnectActivity.class)) {
            // The binding count before and after a pause/resume/pause cycle must match, so each
            // screen releases its binding when paused.
            int bound = shadowOf(app).getBoundServiceConnections().size();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            screen.pause().resume().pause();
            assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
        }
    }

    @Test
    public void connectErrorsShowAsWritten() throws Exception {
        defaults.setBase_url("");
        // An empty base URL fails before any request, so the idle inside tapConnect is enough.
        assertEquals("(Proxy URL is empty) Internet Issue Restart App or contact support.", snackbar(tapConnect()));

        int closedPort;
        // Binding a free port and closing the socket leaves a port with nothing listening, so the
        // request fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        defaults.setBase_url("http://127.0.0.1:" + closedPort + "/");
        FreeConnectActivity free = tapConnect();
        waitFor(() -> !snackbar(free).isEmpty());
        assertEquals("(BE)Server Error, Please Choose other server and try again!", snackbar(free));
        assertEquals("Ready", text(free, R.id.textViewVPNStatus));

        // a pool the backend does not know: forceSelectFirstRoute, the first server after OK
        defaults.setBase_url(BASE_URL);
        select(1, "Closed");
        tapConnect();
        Dialog maintenance = waitForDialog("Your selected server is under maintenance");
        maintenance.findViewById(R.id.ok_btn).performClick();
        assertFalse(maintenance.isShowing());
        assertEquals(0, defaults.getSelectedServerPosition());
        assertEquals("Frankfurt", defaults.getRoutePrefix());
        // The removal list holds the Closed row's listPlaceNumber, 7, not its index 1.
        assertEquals("[7]", String.valueOf(defaults.getSelectedServerPositionForRemove()));

        // a premium pool for a free device: resetSessionAndStartOver with its message
        select(2, "Tokyo");
        tapConnect();
        waitForDialog("It is a premium server");
    }

    @Test
    public void byteCountFormatters() {
        // SI divides by 1000 (1500 gives 1.5 kB); with false the step is 1024 (1536 gives 1.5
        // KiB).
        assertEquals("1.5 kB", OpenVpnService.humanReadableByteCountSI(1500));
        assertEquals("1.5 KiB", OpenVpnService.humanReadableByteCount(1536, false));
    }

    @Test
    public void vpnConsentAndConfirmDialog() {
        // refused consent starts nothing; given consent starts the service for the profile
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.SETUP"));
        Intent ask = new Intent(app, GrantPermissionsActivity.class).putExtra(app.getPackageName() + ".UUID", "profile-uuid");
        // The refused run and then the granted run; both screens finish either way.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            GrantPermissionsActivity grant = Robolectric.buildActivity(GrantPermissionsActivity.class, ask).setup().get();
            ShadowActivity.IntentForResult consent = shadowOf(grant).getNextStartedActivityForResult();
            shadowOf(grant).receiveResult(consent.intent, result, null);
            assertTrue(grant.isFinishing());
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("profile-uuid", started.getStringExtra(app.getPackageName() + ".UUID"));
        // Only one service start in all, so the refused run started nothing.
        assertNull(shadowOf(app).getNextStartedService());

        // ConfirmDialog: OK only once ticked, stores the caller; Cancel and Back store nothing
        ConfirmDialog ok = confirm("com.example.allowed");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled until the box is ticked.
        assertFalse(okButton.isEnabled());
        ((CompoundButton) alert.findViewById(R.id.check)).setChecked(true);
        assertTrue(okButton.isEnabled());
        okButton.performClick();
        // Runs the work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(ok.isFinishing());

        ConfirmDialog cancel = confirm("com.example.refused");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        ConfirmDialog back = confirm("com.example.refused");
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());

        // Only the caller that pressed OK is in the saved set; Cancel and Back added nothing.
        assertEquals("[com.example.allowed]", String.valueOf(app.getSharedPreferences("external_apps", Context.MODE_PRIVATE)
                .getStringSet("allowed_apps", null)));
    }

    private void select(int position, String routePrefix) {
        defaults.setSelectedServerPosition(position);
        defaults.setRoutePrefix(routePrefix);
        defaults.save();
    }

    /**
     * A fresh screen each time, so one attempt's snackbar or state cannot leak into the next.
     */
    private FreeConnectActivity tapConnect() {
        FreeConnectActivity free = Robolectric.buildActivity(FreeConnectActivity.class).setup().get();
        free.findViewById(R.id.ImageViewConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return free;
    }

    /** Builds the next started activity of this type, once the app has started it. */
    private <T extends Activity> T open(Class<T> type) throws Exception {
        // A one-slot array holds the match because the lambda can only capture effectively final
        // locals; intents before the match are dropped, and the matched one is used to build the
        // screen so its extras arrive.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** The permission screen the connected screen opened starts the service (consent is given). */
    private Intent startService() throws Exception {
        shadowOf(app).clearStartedServices(); // the screens' bindings are listed there too
        open(GrantPermissionsActivity.class);
        // Robolectric only records started services, so the test runs onStartCommand itself with
        // the recorded intent.
        Intent intent = shadowOf(app).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        return intent;
    }

    /**
     * Opens the rating panel, gives four stars and sends; the progress layout shows until the
     * reply, and both panels must then hide, with the backend's latest report ending in the
     * expected text.
     */
    private void rate(Activity screen, String report) throws Exception {
        screen.findViewById(R.id.iv_rating_bar).performClick();
        ((RatingBar) screen.findViewById(R.id.rating_bar)).setRating(4f);
        screen.findViewById(R.id.btn_rate_us).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLayout).getVisibility());
        waitFor(() -> screen.findViewById(R.id.cl_rating).getVisibility() == View.GONE
                && screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        List<String> reports = backend.reports();
        assertTrue(reports.get(reports.size() - 1).endsWith(": " + report));
    }

    /**
     * Installing the package lets the dialog look up the caller, and the calling package is set
     * before setup so onCreate sees it.
     */
    private ConfirmDialog confirm(String caller) {
        PackageInfo info = new PackageInfo();
        info.packageName = caller;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = caller;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityController<ConfirmDialog> controller = Robolectric.buildActivity(ConfirmDialog.class);
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.setup().get();
    }

    private Dialog waitForDialog(String message) throws Exception {
        waitFor(() -> {
            // The latest dialog may be null or may lack the message view, so both are checked
            // before the text.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.tv_message_dialog);
            return t != null && d.isShowing() && t.getText().toString().startsWith(message);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity screen) {
        TextView bar = screen.findViewById(R.id.snackbar_text);
        // An empty string when no snackbar is shown.
        return bar == null ? "" : bar.getText().toString();
    }

    /** Lets replies arrive on their threads while the app's clock runs on (its delays are 1-3 s). */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 400 passes of 20 ms real time and 100 ms virtual time each, about 8 s real and 40
        // s on the app's clock.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
