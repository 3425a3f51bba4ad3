package app.java.ang.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.java.ang.util.MmkvManager;

/**
 * Starts the V2Ray VPN service and carries the messages between it and the screens. Commands go
 * to the service as ACTION_SERVICE broadcasts (EXTRA_COMMAND); the service reports its state as
 * ACTION_STATE broadcasts (EXTRA_STATE, with EXTRA_SINCE, the connection start in ms, and for
 * STATE_STATS the traffic as "<up> - <down>" in EXTRA_STATS). Both stay inside the app.
 */
public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    public static final String ACTION_SERVICE = "app.java.vpn.action.V2RAY_SERVICE";
    public static final String ACTION_STATE = "app.java.vpn.action.V2RAY_STATE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_SINCE = "since";
    public static final String EXTRA_STATS = "stats";
    public static final int CMD_QUERY = 1, CMD_STOP = 2;
    public static final int STATE_RUNNING = 11, STATE_STOPPED = 12, STATE_STATS = 13;

    static final String EXTRA_CONFIG = "config";
    static final String EXTRA_REMARKS = "remarks";
    /** Local SOCKS port the config opens for the tunnel's traffic. */
    static final int SOCKS_PORT = 10808;

    private V2RayServiceManager() {
    }

    /**
     * Builds the V2Ray config from the selected server (MAIN "SELECTED_SERVER") and starts the
     * VPN service with it. Does nothing when no server is selected.
     */
    public void startV2Ray(Context context) {
        String guid = MmkvManager.INSTANCE.getSelectedServer();
        String server = guid == null ? null : MmkvManager.INSTANCE.decodeServerConfig(guid);
        if (server == null) return;
        try {
            Intent intent = new Intent(context, V2RayVpnService.class)
                    .putExtra(EXTRA_CONFIG, buildConfig(server))
                    .putExtra(EXTRA_REMARKS, new JSONObject(server).optString("remarks"));
            context.startService(intent);
        } catch (JSONException e) {
            Log.e("V2RayServiceManager", "bad server config " + guid, e);
        }
    }

    /** True while this process's service has its tunnel up. */
    public boolean isRunning() {
        return V2RayVpnService.running;
    }

    public void sendCommand(Context context, int command) {
        context.sendBroadcast(new Intent(ACTION_SERVICE).setPackage(context.getPackageName())
                .putExtra(EXTRA_COMMAND, command));
    }

    /**
     * A SOCKS inbound on this device for the tunnel's traffic, the server's outbound as "proxy"
     * and a direct outbound, with traffic counting on.
     */
    static String buildConfig(String serverConfigJson) throws JSONException {
        JSONObject proxy = new JSONObject(serverConfigJson).getJSONObject("outboundBean");
        JSONObject socks = new JSONObject().put("tag", "socks").put("listen", "127.0.0.1")
                .put("port", SOCKS_PORT).put("protocol", "socks")
                .put("settings", new JSONObject().put("auth", "noauth").put("udp", true));
        JSONObject direct = new JSONObject().put("tag", "direct").put("protocol", "freedom");
        return new JSONObject()
                .put("log", new JSONObject().put("loglevel", "warning"))
                .put("inbounds", new JSONArray().put(socks))
                .put("outbounds", new JSONArray().put(proxy).put(direct))
                .put("stats", new JSONObject())
                .put("policy", new JSONObject().put("system", new JSONObject()
                        .put("statsOutboundUplink", true).put("statsOutboundDownlink", true)))
                .toString();
    }
}
