package app.java.ang.util;

import android.content.Context;

import app.java.ang.service.V2RayServiceManager;

public final class Utils {

    public static final Utils INSTANCE = new Utils();

    private Utils() {
    }

    /**
     * Asks the running V2Ray service to stop its tunnel. It answers with a stopped message, which
     * the view models pass on. Does nothing when no service runs.
     */
    public void stopVService(Context context) {
        V2RayServiceManager.INSTANCE.sendCommand(context, V2RayServiceManager.CMD_STOP);
    }
}
