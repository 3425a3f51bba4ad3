/*
 * Stand-in for the V2Ray core library (libv2ray with its tun2socks) that the V2Ray VPN service
 * runs. It reads the JSON config, connects by TCP to the shadowsocks server of the config's
 * shadowsocks outbound and greets it with one line "SS <method> <password>\n"; the node answers
 * "OK\n" or "FAIL\n". While running it sends a probe every PROBE_INTERVAL_MS that the node echoes,
 * and counts the bytes sent (uplink) and received (downlink). stop() ends it.
 */
package app.stub.v2ray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class V2RayCore {

    /** Lets the VPN service keep the core's own socket out of its tunnel. */
    public interface SocketProtector {
        boolean protect(Socket socket);
    }

    static final int PROBE_SIZE = 256;
    static final long PROBE_INTERVAL_MS = 200;
    static final int TIMEOUT_MS = 10000;

    private final String config;
    private final SocketProtector protector;
    private final AtomicLong uplink = new AtomicLong(), downlink = new AtomicLong();
    private volatile boolean stopped;
    private volatile Socket socket;

    public V2RayCore(String config, SocketProtector protector) {
        this.config = config;
        this.protector = protector;
    }

    /** Connects and greets the node. Throws when the config names no node or the node refuses. */
    public void connect() throws IOException {
        JSONObject server;
        try {
            server = shadowsocksServer(new JSONObject(config));
        } catch (JSONException e) {
            throw new IOException("config names no shadowsocks server", e);
        }
        Socket s = new Socket();
        socket = s;
        protector.protect(s);
        s.connect(new InetSocketAddress(server.optString("address"), server.optInt("port")), TIMEOUT_MS);
        s.setSoTimeout(TIMEOUT_MS);
        if (stopped) {
            close();
            throw new IOException("stopped");
        }
        String hello = "SS " + server.optString("method") + " " + server.optString("password") + "\n";
        s.getOutputStream().write(hello.getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
        String reply = readLine(s.getInputStream());
        if (!"OK".equals(reply)) {
            close();
            throw new IOException("node refused: " + reply);
        }
    }

    /** Runs until stop() or until the node closes or stops answering. */
    public void run() {
        byte[] probe = new byte[PROBE_SIZE], echo = new byte[PROBE_SIZE];
        try {
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            while (!stopped) {
                out.write(probe);
                out.flush();
                uplink.addAndGet(PROBE_SIZE);
                for (int got = 0; got < PROBE_SIZE; ) {
                    int n = in.read(echo, got, PROBE_SIZE - got);
                    if (n < 0) return;
                    got += n;
                    downlink.addAndGet(n);
                }
                Thread.sleep(PROBE_INTERVAL_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the node went away or stop() closed the socket
        } finally {
            close();
        }
    }

    public void stop() {
        stopped = true;
        close();
    }

    public long getUplink() {
        return uplink.get();
    }

    public long getDownlink() {
        return downlink.get();
    }

    private void close() {
        Socket s = socket;
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static JSONObject shadowsocksServer(JSONObject config) throws JSONException {
        JSONArray outbounds = config.getJSONArray("outbounds");
        for (int i = 0; i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            if ("shadowsocks".equals(outbound.optString("protocol"))) {
                return outbound.getJSONObject("settings").getJSONArray("servers").getJSONObject(0);
            }
        }
        throw new JSONException("no shadowsocks outbound");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0 || line.size() > 64) return null;
            line.write(b);
        }
        return line.toString("UTF-8");
    }
}
