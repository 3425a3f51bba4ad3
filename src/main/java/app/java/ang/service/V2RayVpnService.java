package app.java.ang.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import app.java.Application;
import app.java.service.SplitTunnelRules;
import app.stub.v2ray.V2RayCore;

/**
 * Opens the VPN tunnel and runs the V2Ray core with the config V2RayServiceManager hands over.
 * The core connects on its own thread; the tunnel state and, when SETTING "pref_speed_enabled"
 * is on, the traffic every STATS_INTERVAL_MS go out as V2RayServiceManager state broadcasts. A
 * stop command, a revoked VPN or the core losing its node closes the tunnel and stops the service.
 */
public class V2RayVpnService extends VpnService {

    private static final String TAG = "V2RayVpnService";
    static final long STATS_INTERVAL_MS = 1000;

    /** Read by the view models (through V2RayServiceManager) before any message arrives. */
    static volatile boolean running;
    private static volatile long connectedSince;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private V2RayCore core;
    private ParcelFileDescriptor tunnel;

    private final BroadcastReceiver commands = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(V2RayServiceManager.EXTRA_COMMAND, 0)) {
                case V2RayServiceManager.CMD_QUERY:
                    // while the core is still connecting, the running or stopped message follows
                    if (core == null || running) sendState(running ? V2RayServiceManager.STATE_RUNNING : V2RayServiceManager.STATE_STOPPED, null);
                    break;
                case V2RayServiceManager.CMD_STOP:
                    stopV2Ray();
                    break;
            }
        }
    };

    private final Runnable statsTick = new Runnable() {
        @Override
        public void run() {
            if (core == null) return;
            sendState(V2RayServiceManager.STATE_STATS, formatBytes(core.getUplink()) + " - " + formatBytes(core.getDownlink()));
            handler.postDelayed(this, STATS_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, commands, new IntentFilter(V2RayServiceManager.ACTION_SERVICE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String config = intent == null ? null : intent.getStringExtra(V2RayServiceManager.EXTRA_CONFIG);
        if (core != null) {
            // already started: a running tunnel answers again, a connecting one answers soon
            if (running) sendState(V2RayServiceManager.STATE_RUNNING, null);
            return START_NOT_STICKY;
        }
        if (config == null) {
            stopV2Ray();
            return START_NOT_STICKY;
        }
        Builder builder = new Builder()
                .setSession(intent.getStringExtra(V2RayServiceManager.EXTRA_REMARKS))
                .setMtu(1500);
        try {
            // the tunnel's own address, and every IPv4 destination routed into it
            builder.addAddress(InetAddress.getByAddress(new byte[]{10, 10, 14, 1}), 30)
                    .addRoute(InetAddress.getByAddress(new byte[4]), 0);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e); // getByAddress refuses only arrays of a wrong length
        }
        SplitTunnelRules.applyTo(builder, Application.getInstance().defaults, getPackageName());
        // null when the user has not allowed this app to be a VPN, or has revoked it
        tunnel = builder.establish();
        if (tunnel == null) {
            stopV2Ray();
            return START_NOT_STICKY;
        }
        V2RayCore started = new V2RayCore(config, this::protect);
        core = started;
        new Thread(() -> runCore(started), "v2ray-core").start();
        return START_NOT_STICKY;
    }

    private void runCore(V2RayCore started) {
        try {
            started.connect();
        } catch (IOException e) {
            Log.w(TAG, "core could not connect", e);
            handler.post(() -> onCoreEnded(started));
            return;
        }
        handler.post(() -> {
            if (core != started) return;
            running = true;
            connectedSince = System.currentTimeMillis();
            sendState(V2RayServiceManager.STATE_RUNNING, null);
            if (MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE).decodeBool("pref_speed_enabled", false)) {
                handler.postDelayed(statsTick, STATS_INTERVAL_MS);
            }
        });
        started.run();
        handler.post(() -> onCoreEnded(started));
    }

    private void onCoreEnded(V2RayCore ended) {
        if (core == ended) stopV2Ray();
    }

    private void stopV2Ray() {
        handler.removeCallbacks(statsTick);
        if (core != null) core.stop();
        core = null;
        running = false;
        if (tunnel != null) {
            try {
                tunnel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tunnel = null;
        }
        sendState(V2RayServiceManager.STATE_STOPPED, null);
        stopSelf();
    }

    @Override
    public void onRevoke() {
        stopV2Ray();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commands);
        if (core != null || tunnel != null) stopV2Ray();
        super.onDestroy();
    }

    private void sendState(int state, String stats) {
        sendBroadcast(new Intent(V2RayServiceManager.ACTION_STATE).setPackage(getPackageName())
                .putExtra(V2RayServiceManager.EXTRA_STATE, state)
                .putExtra(V2RayServiceManager.EXTRA_SINCE, connectedSince)
                .putExtra(V2RayServiceManager.EXTRA_STATS, stats));
    }

    /** "512 B", "1.2 KB", "3.4 MB", ... in steps of 1024. */
    static String formatBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
