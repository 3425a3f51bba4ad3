package app.openconnect;

import java.util.UUID;

/**
 * A VPN profile: a name and the UUID it is stored under. The server, user name and password are
 * read from UserDefaults when the service connects, so the name is only a label (the screens
 * create one named "1.1.1.1").
 */
public class VpnProfile {
    public String mName;
    private final UUID mUuid;

    public VpnProfile(String name) {
        this(name, UUID.randomUUID());
    }

    public VpnProfile(String name, UUID uuid) {
        mName = name;
        mUuid = uuid;
    }

    public UUID getUUID() {
        return mUuid;
    }
}
