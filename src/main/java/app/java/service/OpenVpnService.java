package app.java.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;

import java.util.Locale;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import app.java.vpn.R;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.stub.openconnect.OpenConnectEngine;
import app.stub.openconnect.OpenConnectEngine.VPNStats;
import app.utils.UserDefaults;

/**
 * The OpenConnect VPN service. GrantPermissionsActivity starts it with a profile UUID; it then
 * connects on its own thread to the server stored by setAnyConnectServer ("ip:port") with the
 * stored user name and password, and builds the tunnel. Screens bind to it (VPNConnector) to read
 * the state and the traffic counters.
 *
 * States: 1 authenticating, 2 authentication failed, 3 authenticated, 4 connecting, 5 connected,
 * 6 disconnected. A connection runs 4 (opening the connection), 1, then 2 and 6, or 3, 4 (building
 * the tunnel) and 5, and ends in 6. States and counters change on the main thread, and listeners
 * are told there at each change, so each of them sees every state in turn.
 */
public class OpenVpnService extends VpnService {
    private static final String TAG = "OpenVpnService";

    public static final int STATE_AUTHENTICATING = 1;
    public static final int STATE_AUTHENTICATION_FAILED = 2;
    public static final int STATE_AUTHENTICATED = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_DISCONNECTED = 6;

    private static final String CHANNEL_ID = "vpn_status";
    private static final int NOTIFICATION_ID = 1;
    /** The node assigns no address, so the tunnel uses this private one (10.8.0.2). */
    private static final byte[] TUNNEL_ADDRESS = {10, 8, 0, 2};

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mListeners = new ArrayList<>();
    private int mConnectionState = STATE_DISCONNECTED;
    private VPNStats mStats = new VPNStats();
    private OpenConnectEngine mEngine;

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the VpnService action; the screens bind for this service.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        return mBinder;
    }

    /**
     * Connects with the profile named by the "<package>.UUID" extra. A start while a connection
     * runs leaves that connection as it is.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile != null && mEngine == null) startConnection(profile);
        return START_NOT_STICKY;
    }

    /** The user turned the VPN off in the system settings. */
    @Override
    public void onRevoke() {
        stopVPN();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        stopVPN();
        super.onDestroy();
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /** The bytes sent (tx) and received (rx) by the current or last connection. */
    public VPNStats getStats() {
        VPNStats copy = new VPNStats();
        copy.txBytes = mStats.txBytes;
        copy.rxBytes = mStats.rxBytes;
        return copy;
    }

    /** Main thread only; the listener runs there after each change of state or counters. */
    public void addListener(Runnable listener) {
        mListeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        mListeners.remove(listener);
    }

    /** Ends the connection; state 6 follows once its thread has closed it. */
    public void stopVPN() {
        if (mEngine != null) mEngine.cancel();
    }

    public void displayForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.vpn_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_connected)
                .setContentTitle(getString(R.string.app))
                .setContentText(getString(R.string.vpn_notification_connected))
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    public static String humanReadableByteCountSI(long bytes) {
        return humanReadableByteCount(bytes, true);
    }

    /**
     * One decimal and a unit prefix: SI steps of 1000 (1500 gives "1.5 kB"), otherwise binary
     * steps of 1024 (1536 gives "1.5 KiB"). Below one step the count is shown as is, e.g. "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        double value = bytes;
        int exp = 0;
        while (value >= unit && exp < 6) {
            value /= unit;
            exp++;
        }
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", value, prefix);
    }

    private void startConnection(VpnProfile profile) {
        UserDefaults defaults = new UserDefaults(this);
        String server = defaults.getAnyConnectServer();
        String userName = defaults.getUserName();
        String password = defaults.getPassword();
        OpenConnectEngine engine = new OpenConnectEngine();
        mEngine = engine;
        mStats = new VPNStats();
        mConnectionState = STATE_CONNECTING;
        notifyListeners();
        Thread thread = new Thread(() -> runConnection(engine, profile, defaults, server, userName, password), "OpenConnect");
        thread.setDaemon(true);
        thread.start();
    }

    /** Runs on the connection's own thread until the connection ends. */
    private void runConnection(OpenConnectEngine engine, VpnProfile profile, UserDefaults defaults,
                               String server, String userName, String password) {
        ParcelFileDescriptor tun = null;
        try {
            int colon = server.lastIndexOf(':');
            engine.connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
            protect(engine.getSocket());

            postState(engine, STATE_AUTHENTICATING);
            if (!engine.authenticate(userName, password)) {
                postState(engine, STATE_AUTHENTICATION_FAILED);
                return;
            }
            postState(engine, STATE_AUTHENTICATED);

            postState(engine, STATE_CONNECTING);
            tun = establishTunnel(profile, defaults);
            engine.setupTunFD(tun);
            postState(engine, STATE_CONNECTED);

            engine.mainloop(() -> {
                VPNStats stats = engine.getStats();
                mMainHandler.post(() -> {
                    if (mEngine != engine) return;
                    mStats = stats;
                    notifyListeners();
                });
            });
        } catch (Exception e) {
            Log.w(TAG, "connection to " + server + " ended: " + e);
        } finally {
            engine.cancel();
            if (tun != null) {
                try {
                    tun.close();
                } catch (IOException e) {
                    Log.w(TAG, "closing the tunnel: " + e);
                }
            }
            mMainHandler.post(() -> {
                if (mEngine != engine) return;
                mEngine = null;
                mConnectionState = STATE_DISCONNECTED;
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
                stopSelf();
                notifyListeners();
            });
        }
    }

    /**
     * All IPv4 traffic of the apps the split tunnelling rules let in. Null when the system gives
     * no tun device (as on a JVM host); the connection then runs without one.
     */
    private ParcelFileDescriptor establishTunnel(VpnProfile profile, UserDefaults defaults) throws UnknownHostException {
        Builder builder = new Builder();
        builder.setSession(profile.mName);
        builder.addAddress(InetAddress.getByAddress(TUNNEL_ADDRESS), 32);
        builder.addRoute(InetAddress.getByAddress(new byte[4]), 0);
        SplitTunnelRules.applyTo(builder, defaults, getPackageName());
        try {
            return builder.establish();
        } catch (RuntimeException e) {
            Log.w(TAG, "no tun device: " + e);
            return null;
        }
    }

    private void postState(OpenConnectEngine engine, int state) {
        mMainHandler.post(() -> {
            if (mEngine != engine) return;
            mConnectionState = state;
            notifyListeners();
        });
    }

    private void notifyListeners() {
        for (Runnable listener : new ArrayList<>(mListeners)) listener.run();
    }
}
