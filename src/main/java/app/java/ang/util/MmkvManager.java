package app.java.ang.util;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.java.ang.dto.ServerConfig;

/**
 * Saved V2Ray servers. Each config is kept as JSON in the SERVER_CONFIG store under its guid; the
 * MAIN store holds the list of guids and the selected one, which V2RayServiceManager starts.
 */
public final class MmkvManager {

    public static final MmkvManager INSTANCE = new MmkvManager();

    public static final String KEY_SELECTED_SERVER = "SELECTED_SERVER";
    private static final String KEY_SERVERS = "ANG_CONFIGS";

    private MmkvManager() {
    }

    /** Saves the config under the guid and makes it the selected server. */
    public void encodeShadowSockServerConfig(String guid, ServerConfig config) {
        MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE).encode(guid, new Gson().toJson(config));
        MMKV mainStorage = mainStorage();
        List<String> servers = decodeServerList();
        if (!servers.contains(guid)) {
            servers.add(guid);
            mainStorage.encode(KEY_SERVERS, new JSONArray(servers).toString());
        }
        mainStorage.encode(KEY_SELECTED_SERVER, guid);
    }

    /** The config saved under the guid as JSON, or null. */
    public String decodeServerConfig(String guid) {
        return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE).decodeString(guid);
    }

    public String getSelectedServer() {
        return mainStorage().decodeString(KEY_SELECTED_SERVER);
    }

    /** The guids of all saved servers, oldest first. */
    public List<String> decodeServerList() {
        List<String> servers = new ArrayList<>();
        String stored = mainStorage().decodeString(KEY_SERVERS);
        if (stored == null) return servers;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) servers.add(array.getString(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return servers;
    }

    private MMKV mainStorage() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }
}
