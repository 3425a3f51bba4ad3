package app.java.ang.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One saved server: its type, a display name and the V2Ray outbound that reaches it. MmkvManager
 * stores it as JSON, and V2RayServiceManager builds the running config from that JSON.
 */
public class ServerConfig {

    public static final Companion Companion = new Companion();

    private final EConfigType configType;
    private final long addedTime = System.currentTimeMillis();
    private String remarks = "";
    private final V2rayConfig.OutboundBean outboundBean;

    private ServerConfig(EConfigType configType, V2rayConfig.OutboundBean outboundBean) {
        this.configType = configType;
        this.outboundBean = outboundBean;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public V2rayConfig.OutboundBean getOutboundBean() {
        return outboundBean;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A shadowsocks config has one empty servers entry and default stream settings; the
         * caller fills in the node.
         */
        public ServerConfig create(EConfigType configType) {
            List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = new ArrayList<>();
            servers.add(new V2rayConfig.OutboundBean.OutSettingsBean.ServersBean());
            V2rayConfig.OutboundBean outbound = new V2rayConfig.OutboundBean(configType.protocol,
                    new V2rayConfig.OutboundBean.OutSettingsBean(null, servers),
                    new V2rayConfig.OutboundBean.StreamSettingsBean());
            return new ServerConfig(configType, outbound);
        }
    }
}
