/*
 * Robolectric tests for the shadowsocks (V2Ray) connection path of the free connect screen. setUp
 * starts a backend on port 8765 and gives VpnBuilderShadow a supplier that wraps a new temp file
 * in a Tunnel and records it in opened. tearDown stops the backend and destroys every service and
 * activity controller that the helpers recorded. The first test covers a shadowsocks-only device:
 * connecting, traffic counters, the splash shortcut when the tunnel is up, disconnecting, the
 * session length and a backend failure. The second saves a server that points at a local socket,
 * checks the stored and generated configs, and has the socket refuse the greeting so the service
 * stops itself.
 */
package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

import app.java.activity.DisconnectActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.SplashActivity;
import app.java.ang.api.repository.AppRepository;
import app.java.ang.service.V2RayServiceManager;
import app.java.ang.service.V2RayVpnService;
import app.java.ang.viewmodel.SplashViewModel;
import app.java.ang.viewmodel.ViewModelProviderFactory;
import app.java.launch.StartActivitiesShadow;
import app.java.launch.VpnBuilderShadow;
import app.java.vpn.R;
import app.stub.backend.BackendServer;

import com.tencent.mmkv.MMKV;

/**
 * The shadowsocks (V2Ray) path of the free connect screen for a device that init told
 * to use shadowsocks only, against the backend stand-in and its shadowsocks node.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartActivitiesShadow.class})
public class ShadowsocksTest {

    /** Records the close; closing the file itself would need java.io opened to Robolectric (--add-opens). */
    static class Tunnel extends ParcelFileDescriptor {
        /**
         * Set only by close(), so a test can tell whether the app closed the tunnel it was given.
         */
        boolean closed;

        Tunnel(ParcelFileDescriptor file) {
            // Wraps the descriptor opened in setUp; close() below does not call super, so the
            // underlying file stays open and only the flag changes.
            super(file);
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    // Tunnels in the order establish() asked for them; index 0 is the first connection's tunnel.
    private final List<Tunnel> opened = new ArrayList<>();
    // Every controller built by start() or by a test, so tearDown can pause, stop and destroy
    // them.
    private final List<ActivityController<?>> activities = new ArrayList<>();
    // Every service run by startService(), destroyed in tearDown.
    private final List<ServiceController<V2RayVpnService>> services = new ArrayList<>();
    // Set to null by a test that stops it early, so tearDown does not stop it a second time.
    private BackendServer server;

    @Before
    public void setUp() {
        Application.isOpenConnect = false;
        // Clears any prepare result left by an earlier test, so consent is asked for unless a test
        // sets it otherwise.
        ShadowVpnService.reset();
        // The system's side of VpnService.Builder.establish(): a tunnel descriptor (over a plain file here).
        VpnBuilderShadow.setTunnels(() -> {
            // Each establish() call gets its own temp file opened read-write.
            Tunnel tunnel = new Tunnel(ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE));
            opened.add(tunnel);
            return tunnel;
        });
        server = BackendServer.start(8765);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        // Services are destroyed before activities.
        for (ServiceController<V2RayVpnService> s : services) s.destroy();
        for (ActivityController<?> a : activities) {
            try {
                // An activity the app already finished can throw on these lifecycle steps, and
                // that is ignored here.
                a.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    @Test
    public void connectShowsTrafficSplashSkipsInitTapStopsCountsSessionAndNodeErrorReturnsToReady() throws Exception {
        // The ANDROID_ID for which the backend's init answers with shadowsocks only; waitFor below
        // polls until the preference reflects it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ss-only-demo-device");
        start(SplashActivity.class);
        waitFor(() -> Application.getInstance().defaults.isUseSsOnly());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // the splash moves on

        FreeConnectActivity screen = start(FreeConnectActivity.class);
        TextView status = screen.findViewById(R.id.textViewVPNStatus);
        TextView up = screen.findViewById(R.id.tv_up_vol), down = screen.findViewById(R.id.tv_down_vol);
        assertEquals("Ready", status.getText().toString());

        // Connect: getSSNode, then the system asks for VPN consent, which the user grants.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            // drop the screens the splash started
        }
        screen.findViewById(R.id.ImageViewConnect).performClick();
        assertEquals("Connecting", status.getText().toString());
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // RESULT_OK plays the user accepting the VPN consent request the screen started for a
        // result.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Starts the service the screen requested, since Robolectric does not run it on its own.
        V2RayVpnService service = startService();
        waitFor(() -> status.getText().toString().equals("Connected"));
        assertTrue(V2RayServiceManager.INSTANCE.isRunning());
        // Counters are the bytes sent to and echoed back by the backend's node, as "<up> - <down>".
        waitFor(() -> up.getText().toString().matches("[1-9][0-9.]* K?B") && down.getText().toString().matches("[1-9][0-9.]* K?B"));

        // The splash sees the tunnel up and goes straight to the connect screen, without init.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A second splash is started while the tunnel runs; the app's started list was cleared
        // first so nextStarted returns what this splash opened.
        start(SplashActivity.class);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(FreeConnectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Tap while connected: the tunnel stops, "Ready", and the disconnect screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.ImageViewConnect).performClick();
        assertEquals("Disconnecting", status.getText().toString());
        waitFor(() -> status.getText().toString().equals("Ready"));
        assertFalse(V2RayServiceManager.INSTANCE.isRunning());
        // The service stopped itself, and the first tunnel was closed through Tunnel.close.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(opened.get(0).closed);
        Intent disconnect = nextStarted();
        assertEquals(DisconnectActivity.class.getName(), disconnect.getComponent().getClassName());
        // The session is counted from this connection's start, in minutes and seconds.
        ActivityController<DisconnectActivity> shown = Robolectric.buildActivity(DisconnectActivity.class, disconnect).setup();
        // Recorded so tearDown destroys this screen too.
        activities.add(shown);
        String session = ((TextView) shown.get().findViewById(R.id.tv_duration)).getText().toString();
        // The pattern allows zero minutes and one or two digits of seconds, such as "0:7" or
        // "0:12"; on failure the session string is the assertion message.
        assertTrue(session, session.matches("0:[0-9]{1,2}"));

        // getSSNode fails (backend down): the error bar, and back to "Ready".
        server.stop();
        // Cleared so tearDown skips stopping it again.
        server = null;
        screen.findViewById(R.id.ImageViewConnect).performClick();
        // The snackbar's text view exists only once the error is shown, so its presence is what
        // the test waits for.
        waitFor(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("(SS BE) Server Error, Please Choose other server and try again!",
                ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("Ready", status.getText().toString());
    }

    @Test
    public void savedServerBecomesTheConfigTheCoreGreetsTheNodeWithAndARefusalStopsTheTunnel() throws Exception {
        // Holds the first line the node receives, written on the accept thread and read after the
        // service stops.
        AtomicReference<String> hello = new AtomicReference<>();
        ServerSocket node = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The accept call gives up after 10 s, so the thread ends even if nothing connects.
        node.setSoTimeout(10000);
        Thread accept = new Thread(() -> {
            try (Socket s = node.accept()) {
                hello.set(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
                // Replies "FAIL" to the greeting, which is the refusal that makes the tunnel stop.
                s.getOutputStream().write("FAIL\n".getBytes());
            } catch (IOException ignored) {
                // the test ends without a connection
            }
        });
        // A daemon thread does not hold the JVM open if the test ends while it is still blocked.
        accept.setDaemon(true);
        accept.start();
        try {
            FreeConnectActivity screen = start(FreeConnectActivity.class);

            // The splash's view model: false before any service answers; listening twice registers once.
            SplashViewModel splash = new ViewModelProviderFactory(RuntimeEnvironment.getApplication(), new AppRepository())
                    .create(SplashViewModel.class);
            List<Boolean> running = new ArrayList<>();
            // observeForever records every value posted, in order, without a lifecycle owner.
            splash.isRunning().observeForever(running::add);
            int receivers = stateReceivers();
            splash.startListenBroadcast();
            splash.startListenBroadcast();
            // The second startListenBroadcast adds no receiver: the count for ACTION_STATE grows
            // by exactly one.
            assertEquals(receivers + 1, stateReceivers());

            // The address is passed with surrounding spaces and the method in upper case; the
            // configs below show it trimmed and lowercased.
            assertTrue(screen.saveServer("shadow_socks", " 127.0.0.1 ", node.getLocalPort(), "secret", "CHACHA20-IETF-POLY1305"));
            // The selected server key in the MAIN MMKV store names the guid under which the config
            // is saved in SERVER_CONFIG.
            String guid = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE).decodeString("SELECTED_SERVER");
            assertEquals("SHADOWSOCKS", guid);
            JSONObject saved = new JSONObject(MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE).decodeString(guid));
            assertEquals("shadow_socks", saved.getString("remarks"));
            JSONObject stream = saved.getJSONObject("outboundBean").getJSONObject("streamSettings");
            // The saved stream is plain TCP with no header type and an empty security value, and
            // it has no TLS settings.
            assertEquals("tcp", stream.getString("network"));
            assertEquals("none", stream.getJSONObject("tcpSettings").getJSONObject("header").getString("type"));
            assertEquals("", stream.getString("security"));
            assertFalse(stream.has("tlsSettings"));

            // VPN access already granted: the service starts with a config whose proxy is that server.
            ShadowVpnService.setPrepareResult(null);
            screen.startV2RayVPN();
            // peek leaves the intent in the list, so startService below still receives it.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            JSONObject config = new JSONObject(started.getStringExtra("config"));
            JSONObject proxy = config.getJSONArray("outbounds").getJSONObject(0);
            assertEquals("shadowsocks", proxy.getString("protocol"));
            // The server entry is compared as exact JSON text, so the key order address, method,
            // password, port is part of the check.
            assertEquals("{\"address\":\"127.0.0.1\",\"method\":\"chacha20-ietf-poly1305\",\"password\":\"secret\",\"port\":"
                    + node.getLocalPort() + "}", proxy.getJSONObject("settings").getJSONArray("servers").get(0).toString());
            assertEquals("socks", config.getJSONArray("inbounds").getJSONObject(0).getString("protocol"));

            // The node refuses the greeting: the tunnel closes and the stop message reaches the view model.
            V2RayVpnService service = startService();
            waitFor(() -> shadowOf(service).isStoppedBySelf());
            assertTrue(opened.get(0).closed);
            // The node reads a greeting made of "SS", the lowercased method and the password,
            // separated by spaces.
            assertEquals("SS chacha20-ietf-poly1305 secret", hello.get());
            // Two false values: the view model's initial state, and the stop message after the
            // refusal.
            assertEquals(List.of(false, false), running);
            assertEquals("Ready", ((TextView) screen.findViewById(R.id.textViewVPNStatus)).getText().toString());
        } finally {
            node.close();
        }
    }

    private static int stateReceivers() {
        // Counts registered receivers whose filters match the state action, which lets the test
        // see whether a listener was added twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(V2RayServiceManager.ACTION_STATE)).size();
    }

    /** Plays the system's part: runs the service the app asked to start. */
    private V2RayVpnService startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        // create() and then startCommand with flags 0 and startId 1, which is what the system
        // would do for a started service.
        ServiceController<V2RayVpnService> controller = Robolectric.buildService(V2RayVpnService.class, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    private <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        activities.add(controller);
        // Idles the main looper so work the screen posts during setup has run before the test uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent nextStarted() {
        // Takes the intent off the list, so each call returns the next started activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Replies and the node come on other threads: runs the main looper (200 ms a turn) until it holds, at most 10 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 turns of a 20 ms real sleep and 200 ms of looper time: about 10 s of real
        // time and 100 s of looper time, so timed delays in the app also elapse.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Checked once more after the loop, so a condition that never holds fails with "timed
        // out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
