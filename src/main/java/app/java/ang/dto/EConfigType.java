package app.java.ang.dto;

/**
 * Kind of server a ServerConfig describes. The protocol is the outbound protocol name V2Ray
 * reads from the config.
 */
public enum EConfigType {
    SHADOWSOCKS("shadowsocks");

    public final String protocol;

    EConfigType(String protocol) {
        this.protocol = protocol;
    }
}
