// Stand-in for the app's backend API (init, getStandardUserpass, getPremiumUserpass, getSSNode, reportissue) and its VPN nodes, all on 127.0.0.1.
package app.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

/**
 * A small HTTP server that answers the app's POSTed CommonRequestModel by its action, from the
 * request and the pool data in /backend/pools.json (stubs/resources). It also runs the two VPN
 * nodes its replies point at: the OpenConnect node takes "AUTH user pass" with credentials issued
 * by getStandardUserpass/getPremiumUserpass, the Shadowsocks node "SS method password" with a key
 * issued by getSSNode; each answers OK or FAIL and then echoes what it gets.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    private static final String LOCALHOST = "127.0.0.1";
    private static final String PREMIUM_ONLY = "It is a premium server. please upgrade to premium...";

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService httpThreads = Executors.newCachedThreadPool(r -> daemon("backend-http", r));
    private final Map<String, Integer> deviceIds = new HashMap<>();
    private final Map<String, String> openConnectLogins = new ConcurrentHashMap<>();
    private final Map<String, String> shadowsocksKeys = new ConcurrentHashMap<>();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger lastSessionID = new AtomicInteger(1000);
    private final SecureRandom random = new SecureRandom();
    private final Node openConnectNode;
    private final Node shadowsocksNode;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/pools.json")) {
            if (in == null) throw new IOException("backend/pools.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        openConnectNode = new Node("AUTH", (user, pass) -> pass.equals(openConnectLogins.get(user)));
        shadowsocksNode = new Node("SS", (method, pass) -> method.equals(shadowsocksKeys.get(pass)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOCALHOST), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(httpThreads);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with its two nodes. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Reports received so far, each as "deviceID: reportIssueString". */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        http.stop(0);
        httpThreads.shutdownNow();
        openConnectNode.close();
        shadowsocksNode.close();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Backend stand-in on http://" + LOCALHOST + ":" + server.port() + "/ (OpenConnect node "
                + server.openConnectNode.port() + ", Shadowsocks node " + server.shadowsocksNode.port() + "); stop with Ctrl-C");
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JsonObject reply;
        String action = "";
        try {
            JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!body.isJsonObject()) throw new Refusal(400, "the body is not a JSON object");
            JsonObject request = body.getAsJsonObject();
            action = text(request, "action");
            reply = answer(action, request, exchange.getRemoteAddress().getAddress().getHostAddress());
        } catch (Refusal r) {
            code = r.code;
            reply = new JsonObject();
            reply.addProperty("error", r.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = new JsonObject();
            reply.addProperty("error", "bad request: " + e.getMessage());
        }
        String text = reply.toString();
        System.out.println("[backend] " + action + " -> " + code + " " + (text.length() > 240 ? text.substring(0, 240) + "..." : text));
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(String action, JsonObject request, String remoteAddress) {
        switch (action) {
            case "init":
                return init(request, remoteAddress);
            case "getStandardUserpass":
                return userpass(request, false);
            case "getPremiumUserpass":
                return userpass(request, true);
            case "getSSNode":
                return ssNode(request);
            case "reportissue":
                String report = text(request, "reportIssueString");
                if (report.isEmpty()) throw new Refusal(400, "reportIssueString missing");
                reports.add(text(request, "deviceID") + ": " + report);
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                return reply;
            default:
                throw new Refusal(400, "unknown action: " + action);
        }
    }

    /** Registers the device and sends the pools, the device's tier and the app settings. */
    private JsonObject init(JsonObject request, String remoteAddress) {
        String deviceID = deviceID(request);
        JsonObject device = device(deviceID);
        int tier = tier(deviceID);
        JsonObject reply = new JsonObject();
        synchronized (deviceIds) {
            Integer id = deviceIds.get(deviceID);
            if (id == null) {
                id = deviceIds.size() + 1;
                deviceIds.put(deviceID, id);
            }
            reply.addProperty("intPkDeviceID", id);
        }
        reply.addProperty("isFreeOrTrialOrPremium", tier);
        reply.addProperty("expiryDate", device.has("expiryDate") ? device.get("expiryDate").getAsString() : "");
        if (tier == 3) {
            JsonObject purchase = new JsonObject();
            purchase.add("productID", device.get("productID"));
            reply.add("purchaseObj", purchase);
        }
        reply.addProperty("useSsOnly", device.has("useSsOnly") && device.get("useSsOnly").getAsBoolean());
        reply.addProperty("userRequestSourceIPv4", remoteAddress);
        reply.add("initPoolsArray", data.getAsJsonArray("pools").deepCopy());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("settings").entrySet()) {
            reply.add(e.getKey(), e.getValue().deepCopy());
        }
        // Premium devices see no ads: every ad switch is off for them.
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("adSettings").entrySet()) {
            boolean isSwitch = e.getValue().getAsJsonPrimitive().isBoolean();
            reply.add(e.getKey(), tier == 3 && isSwitch ? new JsonPrimitive(false) : e.getValue().deepCopy());
        }
        reply.add("splitTunnelPolicy", data.get("splitTunnelPolicy").deepCopy());
        reply.add("keepAliveApiCallDelayMS", data.get("keepAliveApiCallDelayMS"));
        if (data.has("proxyArray")) reply.add("proxyArray", data.get("proxyArray").deepCopy());
        return reply;
    }

    /** Fresh OpenConnect credentials for the selected pool. */
    private JsonObject userpass(JsonObject request, boolean rewarded) {
        String deviceID = deviceID(request);
        JsonObject pool = pool(request);
        JsonObject reply = new JsonObject();
        if (pool == null) {
            // The app reads forceSelectFirstRoute only beside username and password; none are issued.
            reply.addProperty("username", "");
            reply.addProperty("password", "");
            reply.addProperty("maxSessionTimeMilliSeconds", 0);
            reply.addProperty("nodeIP", "");
            reply.addProperty("nodePort", 0);
            reply.addProperty("intPkAppLegSessionID", 0);
            reply.addProperty("forceSelectFirstRoute", true);
            return reply;
        }
        int tier = tier(deviceID);
        if (pool.get("isFreeOrTrialOrPremium").getAsInt() == 3 && tier != 3) {
            reply.addProperty("resetSessionAndStartOver", false);
            reply.addProperty("resetSessionMessage", PREMIUM_ONLY);
            return reply;
        }
        String username = "u" + token(8);
        String password = token(16);
        openConnectLogins.put(username, password);
        reply.addProperty("username", username);
        reply.addProperty("password", password);
        reply.addProperty("maxSessionTimeMilliSeconds", sessionLimit(tier == 3 ? "premium" : rewarded ? "rewarded" : "standard"));
        reply.addProperty("nodeIP", LOCALHOST);
        reply.addProperty("nodePort", openConnectNode.port());
        reply.addProperty("intPkAppLegSessionID", lastSessionID.incrementAndGet());
        reply.addProperty("forceSelectFirstRoute", false);
        return reply;
    }

    /** A fresh Shadowsocks key for the node; a premium pool needs a premium device. */
    private JsonObject ssNode(JsonObject request) {
        String deviceID = deviceID(request);
        JsonObject pool = pool(request);
        int tier = tier(deviceID);
        if (pool != null && pool.get("isFreeOrTrialOrPremium").getAsInt() == 3 && tier != 3) {
            throw new Refusal(403, PREMIUM_ONLY);
        }
        String method = data.get("shadowsocksMethod").getAsString();
        String password = token(20);
        shadowsocksKeys.put(password, method);
        JsonObject reply = new JsonObject();
        reply.addProperty("nodeIP", LOCALHOST);
        reply.addProperty("nodePort", shadowsocksNode.port());
        reply.addProperty("password", password);
        reply.addProperty("security", method);
        reply.addProperty("maxSessionTimeMilliSeconds", sessionLimit(tier == 3 ? "premium" : "standard"));
        return reply;
    }

    private JsonObject device(String deviceID) {
        JsonObject devices = data.getAsJsonObject("devices");
        return devices.has(deviceID) ? devices.getAsJsonObject(deviceID) : new JsonObject();
    }

    /** 1 (free) unless the data file gives the device another tier; premium ends on its expiry date. */
    private int tier(String deviceID) {
        JsonObject device = device(deviceID);
        int tier = device.has("isFreeOrTrialOrPremium") ? device.get("isFreeOrTrialOrPremium").getAsInt() : 1;
        if (tier == 3 && (!device.has("expiryDate")
                || LocalDate.parse(device.get("expiryDate").getAsString()).isBefore(LocalDate.now()))) {
            return 1;
        }
        return tier;
    }

    /** The pool of the data file whose intPkPoolID is that of userSelectedPoolObj, or null. */
    private JsonObject pool(JsonObject request) {
        if (!request.has("userSelectedPoolObj") || !request.get("userSelectedPoolObj").isJsonObject()) return null;
        JsonElement id = request.getAsJsonObject("userSelectedPoolObj").get("intPkPoolID");
        if (id == null) return null;
        JsonArray pools = data.getAsJsonArray("pools");
        for (JsonElement p : pools) {
            if (p.getAsJsonObject().get("intPkPoolID").getAsString().equals(id.getAsString())) return p.getAsJsonObject();
        }
        return null;
    }

    private int sessionLimit(String kind) {
        return data.getAsJsonObject("maxSessionTimeMilliSeconds").get(kind).getAsInt();
    }

    private static String deviceID(JsonObject request) {
        String deviceID = text(request, "deviceID");
        if (deviceID.isEmpty()) throw new Refusal(400, "deviceID missing");
        return deviceID;
    }

    private static String text(JsonObject request, String key) {
        JsonElement e = request.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String token(int length) {
        String letters = "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(letters.charAt(random.nextInt(letters.length())));
        return sb.toString();
    }

    private static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A TCP node on 127.0.0.1: the first line is "VERB a b", checked by the given rule; the node
     * answers OK and echoes, or FAIL and closes.
     */
    private static final class Node {
        private final ServerSocket socket;
        private final String verb;
        private final BiPredicate<String, String> accepts;
        private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

        Node(String verb, BiPredicate<String, String> accepts) throws IOException {
            this.verb = verb;
            this.accepts = accepts;
            socket = new ServerSocket(0, 50, InetAddress.getByName(LOCALHOST));
            daemon("node-" + verb, this::acceptLoop).start();
        }

        int port() {
            return socket.getLocalPort();
        }

        private void acceptLoop() {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    clients.add(client);
                    daemon("node-" + verb + "-client", () -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }

        private void serve(Socket client) {
            try (Socket c = client) {
                InputStream in = c.getInputStream();
                OutputStream out = c.getOutputStream();
                String[] parts = readLine(in).split(" ");
                boolean ok = parts.length == 3 && parts[0].equals(verb) && accepts.test(parts[1], parts[2]);
                out.write((ok ? "OK\n" : "FAIL\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                if (!ok) return;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
                // the client went away or the node was stopped
            } finally {
                clients.remove(client);
            }
        }

        /** Reads up to the first newline (at most 1024 bytes). */
        private static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1 && b != '\n' && line.size() < 1024) line.write(b);
            return line.toString(StandardCharsets.UTF_8).replace("\r", "");
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
            for (Socket c : clients) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }
    }
}
