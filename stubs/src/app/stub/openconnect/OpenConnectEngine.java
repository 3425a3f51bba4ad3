// Stand-in for the OpenConnect protocol engine (libopenconnect and its Java binding), which cannot be had here.
package app.stub.openconnect;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * One connection to a node: a TCP connection, one line {@code AUTH <user> <password>} answered by
 * {@code OK} or {@code FAIL}, then a tunnel in which the node echoes every byte. The engine sends
 * what the tun device gives it (when there is one) and a keep-alive probe at the start of each
 * {@link #INTERVAL_MS} ms round, counts the bytes sent (tx) and received (rx), and reports the
 * counters once per round.
 */
public class OpenConnectEngine {

    /** Byte counters of one connection. */
    public static class VPNStats {
        public long txBytes;
        public long rxBytes;
    }

    static final int INTERVAL_MS = 500;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final byte[] PROBE = "KEEPALIVE\n".getBytes(StandardCharsets.US_ASCII);

    private final Object mLock = new Object();
    private volatile Socket mSocket;
    private InputStream mIn;
    private OutputStream mOut;
    private ParcelFileDescriptor mTun;
    private volatile boolean mCancelled;
    private long mTxBytes, mRxBytes;

    /** Opens the TCP connection to the node. */
    public void connect(String host, int port) throws IOException {
        mSocket = new Socket();
        if (mCancelled) throw new IOException("cancelled");
        mSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        mSocket.setSoTimeout(CONNECT_TIMEOUT_MS);
        mIn = mSocket.getInputStream();
        mOut = mSocket.getOutputStream();
    }

    /** The connection's socket (null before connect), e.g. to keep it out of the tunnel. */
    public Socket getSocket() {
        return mSocket;
    }

    /** Sends the credentials; true when the node answers OK. */
    public boolean authenticate(String user, String password) throws IOException {
        mOut.write(("AUTH " + user + " " + password + "\n").getBytes(StandardCharsets.UTF_8));
        mOut.flush();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = mIn.read()) != -1 && c != '\n') line.append((char) c);
        return "OK".equals(line.toString().trim());
    }

    /** The tun device whose packets go through the connection; null when there is none. */
    public void setupTunFD(ParcelFileDescriptor tun) {
        mTun = tun;
    }

    /**
     * Moves bytes until {@link #cancel()} or until the node closes the connection. onTraffic runs
     * on this thread at the end of each round.
     */
    public void mainloop(Runnable onTraffic) throws IOException {
        if (mTun != null) {
            Thread pump = new Thread(this::pumpTun, "OpenConnect tun");
            pump.setDaemon(true);
            pump.start();
        }
        byte[] buffer = new byte[4096];
        boolean open = true;
        try {
            while (open && !mCancelled) {
                send(PROBE, PROBE.length);
                long end = System.currentTimeMillis() + INTERVAL_MS;
                long left;
                while (open && !mCancelled && (left = end - System.currentTimeMillis()) > 0) {
                    mSocket.setSoTimeout((int) left);
                    try {
                        int n = mIn.read(buffer);
                        if (n < 0) open = false;
                        else synchronized (mLock) {
                            mRxBytes += n;
                        }
                    } catch (SocketTimeoutException e) {
                        // the round is over
                    }
                }
                onTraffic.run();
            }
        } catch (IOException e) {
            // cancel() closes the socket under a blocked read
            if (!mCancelled) throw e;
        } finally {
            cancel();
        }
    }

    private void pumpTun() {
        byte[] packet = new byte[32767];
        // the descriptor belongs to the service's ParcelFileDescriptor, which closes it
        FileInputStream in = new FileInputStream(mTun.getFileDescriptor());
        try {
            int n;
            while (!mCancelled && (n = in.read(packet)) > 0) send(packet, n);
        } catch (IOException e) {
            // the tun device or the connection was closed
        }
    }

    private void send(byte[] data, int length) throws IOException {
        synchronized (mLock) {
            mOut.write(data, 0, length);
            mOut.flush();
            mTxBytes += length;
        }
    }

    public VPNStats getStats() {
        VPNStats stats = new VPNStats();
        synchronized (mLock) {
            stats.txBytes = mTxBytes;
            stats.rxBytes = mRxBytes;
        }
        return stats;
    }

    /** Ends the connection; a blocked connect, authenticate or mainloop returns at once. */
    public void cancel() {
        mCancelled = true;
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
