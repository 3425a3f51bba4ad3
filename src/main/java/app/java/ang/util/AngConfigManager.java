package app.java.ang.util;

import android.content.Context;

public final class AngConfigManager {

    public static final AngConfigManager INSTANCE = new AngConfigManager();

    private AngConfigManager() {
    }

    /**
     * Moves server configs from an older store into MmkvManager and answers true when it moved
     * any, so the caller reloads its server list. This app has only ever saved configs through
     * MmkvManager, so there is no older store: the answer is null, nothing to migrate.
     */
    public Boolean migrateLegacyConfig(Context context) {
        return null;
    }
}
