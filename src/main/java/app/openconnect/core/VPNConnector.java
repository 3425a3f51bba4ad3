package app.openconnect.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.java.service.OpenVpnService;
import app.stub.openconnect.OpenConnectEngine.VPNStats;

/**
 * A screen's link to OpenVpnService. Once bound, onUpdate runs on the main thread with the current
 * state (6 when no connection runs), then again at each change of state or traffic. newStats holds
 * the connection's byte totals and deltaStats the change since the previous update.
 */
public abstract class VPNConnector {
    public OpenVpnService service;
    public VPNStats newStats = new VPNStats();
    public VPNStats deltaStats = new VPNStats();

    private final Context mContext;
    private boolean mBound;

    private final Runnable mListener = new Runnable() {
        @Override
        public void run() {
            if (service == null) return;
            // a screen that is leaving, or gone without unbinding, stops listening here
            if (mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed())) {
                unbind();
                return;
            }
            VPNStats stats = service.getStats();
            deltaStats = difference(stats, newStats);
            newStats = stats;
            onUpdate(service);
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (!(binder instanceof OpenVpnService.LocalBinder)) return;
            service = ((OpenVpnService.LocalBinder) binder).getService();
            newStats = service.getStats();
            deltaStats = new VPNStats();
            service.addListener(mListener);
            onUpdate(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Binds to OpenVpnService. With createService the service is created when it is not running,
     * so its state can be read (6 when no connection runs); without it, this only attaches to a
     * service that already runs.
     */
    public VPNConnector(Context context, boolean createService) {
        mContext = context;
        mBound = context.bindService(new Intent(context, OpenVpnService.class), mConnection,
                createService ? Context.BIND_AUTO_CREATE : 0);
    }

    public abstract void onUpdate(OpenVpnService service);

    /**
     * Closes the dialog this connector has open, if any. The service takes its credentials from
     * UserDefaults and asks the user nothing, so the connector never opens one.
     */
    public void stopActiveDialog() {
    }

    /** Stops the updates and releases the service. */
    public void unbind() {
        if (service != null) service.removeListener(mListener);
        service = null;
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    /** A new connection starts its totals from 0; the change is then the new total. */
    private static VPNStats difference(VPNStats now, VPNStats before) {
        VPNStats delta = new VPNStats();
        delta.txBytes = now.txBytes >= before.txBytes ? now.txBytes - before.txBytes : now.txBytes;
        delta.rxBytes = now.rxBytes >= before.rxBytes ? now.rxBytes - before.rxBytes : now.rxBytes;
        return delta;
    }
}
