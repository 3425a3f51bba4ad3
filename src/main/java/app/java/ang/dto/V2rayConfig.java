package app.java.ang.dto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parts of a V2Ray JSON config. Field names are the config's keys, so Gson writes these beans as
 * the config text the core reads.
 */
public final class V2rayConfig {

    private V2rayConfig() {
    }

    public static class OutboundBean {
        private final String tag = "proxy";
        private final String protocol;
        private final OutSettingsBean settings;
        private final StreamSettingsBean streamSettings;

        public OutboundBean(String protocol, OutSettingsBean settings, StreamSettingsBean streamSettings) {
            this.protocol = protocol;
            this.settings = settings;
            this.streamSettings = streamSettings;
        }

        public OutSettingsBean getSettings() {
            return settings;
        }

        public StreamSettingsBean getStreamSettings() {
            return streamSettings;
        }

        /**
         * vnext lists the servers of user-based protocols (vmess, vless); servers lists those of
         * password-based ones such as shadowsocks. A config uses one of the two.
         */
        public static class OutSettingsBean {
            private final List<VnextBean> vnext;
            private final List<ServersBean> servers;

            public OutSettingsBean(List<VnextBean> vnext, List<ServersBean> servers) {
                this.vnext = vnext;
                this.servers = servers;
            }

            public List<VnextBean> getVnext() {
                return vnext;
            }

            public List<ServersBean> getServers() {
                return servers;
            }

            public static class VnextBean {
                private String address;
                private int port;
                private final List<UsersBean> users;

                public VnextBean(String address, int port, List<UsersBean> users) {
                    this.address = address;
                    this.port = port;
                    this.users = users;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public List<UsersBean> getUsers() {
                    return users;
                }

                public static class UsersBean {
                    private String id = "";

                    public void setId(String id) {
                        this.id = id;
                    }
                }
            }

            public static class ServersBean {
                private String address = "";
                private String method = "";
                private String password = "";
                private int port;

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setPassword(String password) {
                    this.password = password;
                }

                public void setMethod(String method) {
                    this.method = method;
                }
            }
        }

        /**
         * How the outbound's connection is carried: the transport (network) with its settings
         * object, and the security layer (security, tlsSettings). The app's only transport is tcp.
         */
        public static class StreamSettingsBean {
            private String network = "tcp";
            private String security = "";
            private Map<String, Object> tcpSettings, tlsSettings;

            /**
             * Sets the transport and its header from the link fields (the app passes tcp with every
             * other field empty). Returns the host name that TLS should present as SNI: the first
             * host of a tcp http header, otherwise "".
             */
            public String populateTransportSettings(String transport, String headerType, String host,
                                                    String path, String seed, String quicSecurity,
                                                    String key, String mode, String serviceName) {
                network = transport;
                Map<String, Object> header = map("type", headerType.isEmpty() ? "none" : headerType);
                List<String> hosts = split(host);
                String sni = "";
                if (headerType.equals("http")) {
                    Map<String, Object> request = map("path", path.isEmpty() ? Arrays.asList("/") : split(path));
                    if (!hosts.isEmpty()) request.put("headers", map("Host", hosts));
                    header.put("request", request);
                    sni = hosts.isEmpty() ? "" : hosts.get(0);
                }
                tcpSettings = map("header", header);
                return sni;
            }

            /**
             * An empty security means a plain connection with no tlsSettings; otherwise the TLS
             * settings carry the SNI and whether an unverified certificate is accepted.
             */
            public void populateTlsSettings(String streamSecurity, boolean allowInsecure, String sni) {
                security = streamSecurity;
                if (streamSecurity.isEmpty()) {
                    tlsSettings = null;
                    return;
                }
                tlsSettings = map("allowInsecure", allowInsecure);
                if (!sni.isEmpty()) tlsSettings.put("serverName", sni);
            }

            private static Map<String, Object> map(String key, Object value) {
                Map<String, Object> map = new LinkedHashMap<>();
                map.put(key, value);
                return map;
            }

            private static List<String> split(String list) {
                List<String> items = new ArrayList<>();
                for (String item : list.split(",")) {
                    if (!item.trim().isEmpty()) items.add(item.trim());
                }
                return items;
            }
        }
    }
}
