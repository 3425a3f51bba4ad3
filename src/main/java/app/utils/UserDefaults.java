/*
 * Wraps a private SharedPreferences file in typed getters and setters, grouped by subject: backend
 * endpoint, app and device, account, server list, VPN session, split tunnelling, update prompt,
 * and ads and screens. Every setter goes through one of the put helpers. Every getter reads the
 * file directly and returns a fixed default when its key is absent. List-valued settings are
 * stored as JSON text: three getters parse it with Gson through parseList, which turns missing or
 * malformed text into null, while the split tunnelling getters return the raw text for the caller
 * to parse. An instance holds only the context, the preferences handle and a Gson, so callers can
 * create as many as they need.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.java.model.Server;
import app.java.vpn.R;

/**
 * The app's settings, kept in one SharedPreferences file. Every setter writes into that file at
 * once (apply), so a value set through one instance is seen by every other instance straight
 * away; save() then writes the file to disk before it returns.
 */
public class UserDefaults {

    /**
     * The name of the file on disk. Renaming it would make every setting read as its default,
     * because existing values stay behind in the old file.
     */
    private static final String PREFS_NAME = "user_defaults";

    /**
     * The key strings, not the constant names, are what is stored on disk. Changing the text of
     * any key makes values saved under the old text unreachable.
     */
    private static final String BASE_URL = "base_url";
    private static final String REQUEST_KEY = "requestKey";
    private static final String PROXY_ARRAY = "proxyArray";
    /**
     * The constant name and its key text differ: the server list is stored under "initPoolsArray".
     */
    private static final String SERVER_LIST = "initPoolsArray";
    /**
     * Written with putLong and read with getLong. Writing this key with putInt would make
     * getVersionCode throw ClassCastException.
     */
    private static final String VERSION_CODE = "versionCode";
    private static final String FIRST_TIME = "firstTime";
    private static final String FIREBASE_DEVICE_ID = "firebaseDeviceID";
    private static final String FIREBASE_AUTH_UID = "firebaseAuthUId";
    private static final String FIREBASE_TOKEN = "firebaseToken";
    private static final String INSTALL_UNIX_TIME = "installUnixTime";
    /** Connection start in ms: written by setInitConnectionInMillis, read by getConnectionUnixTime. */
    private static final String CONNECTION_START_MILLIS = "initConnectionInMillis";
    /** Duration of the last credentials request in ms, written by setRequestDelay. */
    private static final String REQUEST_DELAY = "requestDelay";
    /**
     * Holds an int plan code that getIsFreeOrTrialOrPremium reads with a default of 1.
     */
    private static final String IS_FREE_OR_TRIAL_OR_PREMIUM = "isFreeOrTrialOrPremium";
    private static final String INT_PK_BRANDS_STATUS_ID = "intPkBrandsStatusID";
    private static final String INT_PK_DEVICE_ID = "intPkDeviceID";
    private static final String EXPIRY_DATE = "expiryDate";
    private static final String SKU = "sku";
    private static final String USER_OBJ = "userObj";
    private static final String NODE_IP = "nodeIP";
    private static final String NODE_PORT = "nodePort";
    private static final String USER_NAME = "username";
    private static final String PASSWORD = "password";
    private static final String MAX_SESSION_TIME = "maxSessionTime";
    private static final String INT_PK_APP_LEG_SESSION_ID = "intPkAppLegSessionID";
    private static final String ANY_CONNECT_SERVER = "anyConnectServer";
    private static final String ROUTE_PREFIX = "routePrefix";
    private static final String SELECTED_SERVER_POSITION = "selectedServerPosition";
    /**
     * Holds JSON array text of integers, written by gson.toJson and read back through parseList.
     */
    private static final String SELECTED_SERVER_POSITION_FOR_REMOVE = "selectedServerPositionForRemove";
    private static final String SERVER_LIST_POSITION = "serverListPosition";
    private static final String REMOVAL_OF_SERVER = "removalOfServer";
    private static final String USE_SS_ONLY = "useSsOnly";
    private static final String ALLOW_TO_CHANGE_SPLIT_TUNNEL_SETTINGS = "allowToChangeSplitTunnelSettings";
    private static final String ENFORCE_SPLIT_TUNNEL_POLICY = "enforceSplitTunnelPolicy";
    private static final String ALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT = "allowAllAppsInSplitTunnelExcept";
    private static final String DISALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT = "disallowAllAppsInSplitTunnelExcept";
    /**
     * This key and the three before it hold JSON array text exactly as it was handed in. This
     * class does not parse them.
     */
    private static final String BLACK_LISTED_APPS = "blackListedApps";
    private static final String SPLIT_TUNNEL_SELECTED_APPS = "splitTunnelSelectedApps";
    private static final String SHOW_UPDATE_POPUP = "showUpdatePopupIfNewBuildAvailableAtPlayStore";
    private static final String ENFORCE_USER_TO_UPDATE = "enforceUserToUpdateLatestBuild";
    private static final String DISPLAY_MAIN_SCREEN_BANNER_ADD = "displayMainScreenBannerAdd";
    private static final String DISPLAY_FULL_SCREEN_ADD = "displayFullScreenAdd";
    private static final String DISPLAY_FULL_SCREEN_ADD_ON_DISCONNECT = "displayFullScreenAddOnDisconnect";
    private static final String DISPLAY_FULL_SCREEN_AD_ON_CONNECT = "displayFullScreenAdOnConnect";
    private static final String ISP_DOMAIN = "ispDomain";
    private static final String ASN = "ASN";
    private static final String COUNTRY_NAME = "countryName";
    private static final String USER_REQUEST_SOURCE_IPV4 = "userRequestSourceIPv4";

    /**
     * Points to the application context whenever one exists, so an instance kept for a long time
     * does not hold on to the activity that created it.
     */
    private final Context context;
    /**
     * Android returns the same SharedPreferences object for a given file name within a process,
     * which is why a write through one instance is visible to the others.
     */
    private final SharedPreferences preferences;
    /**
     * Used both to parse the stored list text and to serialise the removal list in
     * setSelectedServerPositionForRemove.
     */
    private final Gson gson = new Gson();

    public UserDefaults(Context context) {
        // Falls back to the given context when getApplicationContext returns null, so preferences
        // can still be opened.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes the settings to disk. The values themselves are visible as soon as they are set.
     */
    public void save() {
        // commit runs on the calling thread and returns whether the write succeeded. That result
        // is dropped here, so a failed write goes unreported to the caller.
        preferences.edit().commit();
    }

    // region storage helpers
    private String getString(String key, String defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // so each key must always be written with the same put helper.
        return preferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // apply updates the in-memory map at once and writes to disk in the background. It reports
        // no result, so a failed disk write is never seen here.
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /** A null value removes the key, so the setting reads as unset. */
    private void putNullableLong(String key, Long value) {
        // Removing the key makes any later read return its default instead of a stale number.
        if (value == null) preferences.edit().remove(key).apply();
        else putLong(key, value.longValue());
    }
    // endregion

    // region backend endpoint
    public String getBase_url() {
        // "" means no endpoint is stored yet. Callers can test for it with StringChecker.isEmpty.
        return getString(BASE_URL, "");
    }

    public void setBase_url(String baseUrl) {
        putString(BASE_URL, baseUrl);
    }

    /**
     * The first base URL tried when none is stored: the hard_coded_proxy setting.
     */
    public String getHardCodedProxy() {
        // Read from string resources, not from the preferences file, so setBase_url never changes
        // this value.
        return context.getString(R.string.hard_coded_proxy);
    }

    public String getRequestKey() {
        return getString(REQUEST_KEY, "");
    }

    public void setRequestKey(String requestKey) {
        putString(REQUEST_KEY, requestKey);
    }

    /**
     * Stored as the JSON array text of the init response's proxyArray ("" for none).
     */
    public void setProxyArray(String proxyArray) {
        putString(PROXY_ARRAY, proxyArray);
    }

    /**
     * The stored proxy list, one base URL per entry; empty when none is stored or the text does
     * not parse.
     */
    public ArrayList<String> getProxyArrayList() {
        // The anonymous TypeToken subclass carries the full ArrayList<String> type, so Gson builds
        // String elements. Stored text "null" makes Gson return null, which becomes an empty list
        // on the next line.
        ArrayList<String> list = parseList(getString(PROXY_ARRAY, ""), new TypeToken<ArrayList<String>>() {});
        return list != null ? list : new ArrayList<>();
    }
    // endregion

    // region app and device
    public long getVersionCode() {
        // 0 before any version code has been stored.
        return preferences.getLong(VERSION_CODE, 0L);
    }

    public void setVersionCode(int versionCode) {
        // The int is widened to long, matching the getLong read in getVersionCode.
        putLong(VERSION_CODE, versionCode);
    }

    public boolean isFirstTime() {
        // Reads true until setFirstTime(false) has been called once.
        return preferences.getBoolean(FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        putBoolean(FIRST_TIME, firstTime);
    }

    public void setFirebaseDeviceID(long firebaseDeviceID) {
        putLong(FIREBASE_DEVICE_ID, firebaseDeviceID);
    }

    public void setInstallUnixTime(long installUnixTime) {
        putLong(INSTALL_UNIX_TIME, installUnixTime);
    }

    public String getFirebaseAuthUId() {
        return getString(FIREBASE_AUTH_UID, "");
    }

    public void setFirebaseAuthUId(String uid) {
        putString(FIREBASE_AUTH_UID, uid);
    }

    public String getFirebaseToken() {
        return getString(FIREBASE_TOKEN, "");
    }

    public void setFirebaseToken(String token) {
        putString(FIREBASE_TOKEN, token);
    }
    // endregion

    // region account (from init)
    /**
     * The plan: 1 free, 2 trial, 3 premium. Free until init says otherwise.
     */
    public int getIsFreeOrTrialOrPremium() {
        // Read with getInt, so the setter must keep using putInt for this key.
        return preferences.getInt(IS_FREE_OR_TRIAL_OR_PREMIUM, 1);
    }

    public void setIsFreeOrTrialOrPremium(int isFreeOrTrialOrPremium) {
        putInt(IS_FREE_OR_TRIAL_OR_PREMIUM, isFreeOrTrialOrPremium);
    }

    public int getIntPkBrandsStatusID() {
        return preferences.getInt(INT_PK_BRANDS_STATUS_ID, 0);
    }

    public void setIntPkBrandsStatusID(int intPkBrandsStatusID) {
        putInt(INT_PK_BRANDS_STATUS_ID, intPkBrandsStatusID);
    }

    public String getIntPkDeviceID() {
        return getString(INT_PK_DEVICE_ID, "");
    }

    public void setIntPkDeviceID(String intPkDeviceID) {
        putString(INT_PK_DEVICE_ID, intPkDeviceID);
    }

    public String getExpiryDate() {
        return getString(EXPIRY_DATE, "");
    }

    public void setExpiryDate(String expiryDate) {
        putString(EXPIRY_DATE, expiryDate);
    }

    public String getSku() {
        return getString(SKU, "");
    }

    public void setSku(String sku) {
        putString(SKU, sku);
    }

    public void setUserObj(String userObj) {
        putString(USER_OBJ, userObj);
    }

    public void setEligibleForTrial(boolean eligibleForTrial) {
        // The key is a literal rather than a constant, so any reader must spell it exactly the
        // same way.
        putBoolean("isEligibleForTrial", eligibleForTrial);
    }

    public String getIspDomain() {
        return getString(ISP_DOMAIN, "");
    }

    public void setIspDomain(String ispDomain) {
        putString(ISP_DOMAIN, ispDomain);
    }

    public String getASN() {
        return getString(ASN, "");
    }

    public void setASN(String asn) {
        putString(ASN, asn);
    }

    public String getCountryName() {
        return getString(COUNTRY_NAME, "");
    }

    public void setCountryName(String countryName) {
        putString(COUNTRY_NAME, countryName);
    }

    public String getUserRequestSourceIPv4() {
        return getString(USER_REQUEST_SOURCE_IPV4, "");
    }

    public void setUserRequestSourceIPv4(String userRequestSourceIPv4) {
        putString(USER_REQUEST_SOURCE_IPV4, userRequestSourceIPv4);
    }
    // endregion

    // region server list
    /**
     * Stores the init response's initPoolsArray as JSON array text.
     */
    public void setServerList(String initPoolsArray) {
        putString(SERVER_LIST, initPoolsArray);
    }

    /**
     * The stored initPoolsArray text as it was set ("" when none), for comparing with a new one.
     */
    public String getServerListForCheck() {
        // Returns the text exactly as stored, so comparing it with a new response is a plain
        // string comparison. Different spacing or field order counts as a change.
        return getString(SERVER_LIST, "");
    }

    /**
     * The stored initPoolsArray parsed into servers; empty when none is stored or the text does
     * not parse.
     */
    public ArrayList<Server> getServerList() {
        // Gson fills each Server from the matching JSON object by field name. Fields absent from
        // the JSON keep their Java defaults, and extra JSON fields are ignored.
        ArrayList<Server> list = parseList(getString(SERVER_LIST, ""), new TypeToken<ArrayList<Server>>() {});
        return list != null ? list : new ArrayList<>();
    }

    public int getSelectedServerPosition() {
        // 0 until a selection has been stored.
        return preferences.getInt(SELECTED_SERVER_POSITION, 0);
    }

    public void setSelectedServerPosition(int position) {
        putInt(SELECTED_SERVER_POSITION, position);
    }

    public int getServerListPosition() {
        return preferences.getInt(SERVER_LIST_POSITION, 0);
    }

    public void setServerListPosition(int listPlaceNumber) {
        putInt(SERVER_LIST_POSITION, listPlaceNumber);
    }

    /**
     * The list places of servers removed after failures, or null when none is stored.
     */
    public ArrayList<Integer> getSelectedServerPositionForRemove() {
        // Unlike the other two list getters, this one passes null through, so callers must check
        // for it. For example, a stored "[2,5]" parses back to the list 2, 5.
        return parseList(getString(SELECTED_SERVER_POSITION_FOR_REMOVE, ""), new TypeToken<ArrayList<Integer>>() {});
    }

    /**
     * null clears the stored list.
     */
    public void setSelectedServerPositionForRemove(ArrayList<Integer> positions) {
        // A null list removes the key, so the getter returns null again. A list of 2 and 5 is
        // stored as the text "[2,5]".
        if (positions == null) preferences.edit().remove(SELECTED_SERVER_POSITION_FOR_REMOVE).apply();
        else putString(SELECTED_SERVER_POSITION_FOR_REMOVE, gson.toJson(positions));
    }

    public void setRemovalOfServer(boolean removalOfServer) {
        putBoolean(REMOVAL_OF_SERVER, removalOfServer);
    }

    /**
     * "Auto" until the user or the app picks a server.
     */
    public String getRoutePrefix() {
        // "Auto" until a route prefix has been stored.
        return getString(ROUTE_PREFIX, "Auto");
    }

    public void setRoutePrefix(String routePrefix) {
        putString(ROUTE_PREFIX, routePrefix);
    }
    // endregion

    // region VPN session
    public String getNodeIP() {
        return getString(NODE_IP, "");
    }

    public void setNodeIP(String nodeIP) {
        putString(NODE_IP, nodeIP);
    }

    public int getNodePort() {
        // 0 until a node port has been stored.
        return preferences.getInt(NODE_PORT, 0);
    }

    public void setNodePort(int nodePort) {
        putInt(NODE_PORT, nodePort);
    }

    public String getUserName() {
        return getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        putString(USER_NAME, userName);
    }

    public String getPassword() {
        return getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        putString(PASSWORD, password);
    }

    public void setMaxSessionTime(String maxSessionTime) {
        putString(MAX_SESSION_TIME, maxSessionTime);
    }

    public void setIntPkAppLegSessionID(int intPkAppLegSessionID) {
        putInt(INT_PK_APP_LEG_SESSION_ID, intPkAppLegSessionID);
    }

    /**
     * The OpenConnect node as "ip:port" ("" when none is stored).
     */
    public String getAnyConnectServer() {
        // The ":port" part is whatever text was stored. This getter does not build "ip:port" from
        // getNodeIP and getNodePort.
        return getString(ANY_CONNECT_SERVER, "");
    }

    public void setAnyConnectServer(String anyConnectServer) {
        putString(ANY_CONNECT_SERVER, anyConnectServer);
    }

    /**
     * When the current connection started, in ms since the epoch (0 when none was stored).
     */
    public long getConnectionUnixTime() {
        // Reads the key that setInitConnectionInMillis writes. 0 means no start time has been
        // stored.
        return preferences.getLong(CONNECTION_START_MILLIS, 0L);
    }

    public void setInitConnectionInMillis(long initConnectionInMillis) {
        putLong(CONNECTION_START_MILLIS, initConnectionInMillis);
    }

    public void setRequestDelay(long requestDelay) {
        putLong(REQUEST_DELAY, requestDelay);
    }

    public boolean isUseSsOnly() {
        // false until setUseSsOnly(true) has been stored.
        return preferences.getBoolean(USE_SS_ONLY, false);
    }

    public void setUseSsOnly(boolean useSsOnly) {
        putBoolean(USE_SS_ONLY, useSsOnly);
    }

    public void setKeepAliveApiCallDelayMS(int keepAliveApiCallDelayMS) {
        // The key is a literal rather than a constant. This class reads nothing back from it.
        putInt("keepAliveApiCallDelayMS", keepAliveApiCallDelayMS);
    }
    // endregion

    // region split tunnelling
    public boolean getAllowToChangeSplitTunnelSettings() {
        // false by default, so split tunnel settings are locked until the value true is stored.
        return preferences.getBoolean(ALLOW_TO_CHANGE_SPLIT_TUNNEL_SETTINGS, false);
    }

    public void setAllowToChangeSplitTunnelSettings(boolean allow) {
        putBoolean(ALLOW_TO_CHANGE_SPLIT_TUNNEL_SETTINGS, allow);
    }

    public boolean getEnforceSplitTunnelPolicy() {
        // false by default, so no split tunnel policy is enforced until the value true is stored.
        return preferences.getBoolean(ENFORCE_SPLIT_TUNNEL_POLICY, false);
    }

    public void setEnforceSplitTunnelPolicy(boolean enforce) {
        putBoolean(ENFORCE_SPLIT_TUNNEL_POLICY, enforce);
    }

    /** JSON array text of package names ("" when none is stored). */
    public String getAllowAllAppsInSplitTunnelExcept() {
        // Returns the raw text. Parsing it into package names is left to the caller.
        return getString(ALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT, "");
    }

    public void setAllowAllAppsInSplitTunnelExcept(String jsonArrayText) {
        putString(ALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT, jsonArrayText);
    }

    /** JSON array text of package names ("" when none is stored). */
    public String getDisallowAllAppsInSplitTunnelExcept() {
        return getString(DISALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT, "");
    }

    public void setDisallowAllAppsInSplitTunnelExcept(String jsonArrayText) {
        putString(DISALLOW_ALL_APPS_IN_SPLIT_TUNNEL_EXCEPT, jsonArrayText);
    }

    /** JSON array text of package names ("" when none is stored). */
    public String getBlackListedApps() {
        return getString(BLACK_LISTED_APPS, "");
    }

    public void setBlackListedApps(String jsonArrayText) {
        putString(BLACK_LISTED_APPS, jsonArrayText);
    }

    /**
     * The user's saved split tunnelling choice: JSON array text of the package names that use
     * the VPN ("" when nothing is saved).
     */
    public String getSplitTunnelSelectedApps() {
        // "" means the user has saved no choice yet, which differs from a saved empty array "[]".
        return getString(SPLIT_TUNNEL_SELECTED_APPS, "");
    }

    public void setSplitTunnelSelectedApps(String jsonArrayText) {
        putString(SPLIT_TUNNEL_SELECTED_APPS, jsonArrayText);
    }
    // endregion

    // region update prompt
    public boolean getShowUpdatePopupIfNewBuildAvailableAtPlayStore() {
        // false by default, so no update prompt is shown until the value true is stored.
        return preferences.getBoolean(SHOW_UPDATE_POPUP, false);
    }

    public void setShowUpdatePopupIfNewBuildAvailableAtPlayStore(boolean show) {
        putBoolean(SHOW_UPDATE_POPUP, show);
    }

    public boolean getEnforceUserToUpdateLatestBuild() {
        // false by default, so no update is forced until the value true is stored.
        return preferences.getBoolean(ENFORCE_USER_TO_UPDATE, false);
    }

    public void setEnforceUserToUpdateLatestBuild(boolean enforce) {
        putBoolean(ENFORCE_USER_TO_UPDATE, enforce);
    }
    // endregion

    // region ads and screens (from init and Firestore)
    public boolean getDisplayMainScreenBannerAdd() {
        // The ad flags in this region default to false, so no ad is shown until init or Firestore
        // stores true.
        return preferences.getBoolean(DISPLAY_MAIN_SCREEN_BANNER_ADD, false);
    }

    public void setDisplayMainScreenBannerAdd(boolean value) {
        putBoolean(DISPLAY_MAIN_SCREEN_BANNER_ADD, value);
    }

    public boolean getDisplayFullScreenAdd() {
        return preferences.getBoolean(DISPLAY_FULL_SCREEN_ADD, false);
    }

    public void setDisplayFullScreenAdd(boolean value) {
        putBoolean(DISPLAY_FULL_SCREEN_ADD, value);
    }

    public boolean getDisplayFullScreenAddOnDisconnect() {
        return preferences.getBoolean(DISPLAY_FULL_SCREEN_ADD_ON_DISCONNECT, false);
    }

    public void setDisplayFullScreenAddOnDisconnect(boolean value) {
        putBoolean(DISPLAY_FULL_SCREEN_ADD_ON_DISCONNECT, value);
    }

    public boolean getDisplayFullScreenAdOnConnect() {
        return preferences.getBoolean(DISPLAY_FULL_SCREEN_AD_ON_CONNECT, false);
    }

    public void setDisplayFullScreenAdOnConnect(boolean value) {
        putBoolean(DISPLAY_FULL_SCREEN_AD_ON_CONNECT, value);
    }

    public void setDisplayFullScreenAddOnStartup(boolean value) {
        // The setters from here down write under literal keys and have no matching getters in this
        // class. A reader elsewhere must use the identical key text.
        putBoolean("displayFullScreenAddOnStartup", value);
    }

    public void setDisplayFullScreenAdOnCountrySelect(boolean value) {
        putBoolean("displayFullScreenAdOnCountrySelect", value);
    }

    public void setStartupFullScreenAdType(int value) {
        putInt("startupFullScreenAdType", value);
    }

    public void setDisconnectFullScreenAdType(int value) {
        putInt("disconnectFullScreenAdType", value);
    }

    public void setConnectFullScreenAdType(int value) {
        putInt("connectFullScreenAdType", value);
    }

    public void setIsFullScreenFirstTimeShouldShow(boolean value) {
        putBoolean("isFullScreenFirstTimeShouldShow", value);
    }

    public void setDisconnectVpnSessionOnIncompleteAdd(boolean value) {
        putBoolean("disconnectVpnSessionOnIncompleteAdd", value);
    }

    public void setDisplayMenuScreenBannerAd(boolean value) {
        putBoolean("displayMenuScreenBannerAd", value);
    }

    public void setDisplayInfoScreenBannerAdd(boolean value) {
        putBoolean("displayInfoScreenBannerAdd", value);
    }

    public void setDisplayBuyPremiumScreenBannerAdd(boolean value) {
        putBoolean("displayBuyPremiumScreenBannerAdd", value);
    }

    public void setDisplayFaqsScreenBannerAd(boolean value) {
        putBoolean("displayFaqsScreenBannerAd", value);
    }

    public void setDisplayPinScreenBannerAd(boolean value) {
        putBoolean("displayPinScreenBannerAd", value);
    }

    public void setDisplayShareScreenBannerAd(boolean value) {
        putBoolean("displayShareScreenBannerAd", value);
    }

    public void setDisplaySpeedtestScreenBannerAd(boolean value) {
        putBoolean("displaySpeedtestScreenBannerAd", value);
    }

    public void setDisplayOnTapMyAccountInterstitialAd(boolean value) {
        putBoolean("displayOnTapMyAccountInterstitialAd", value);
    }

    public void setDisplayOnTapFaqsInterstitialAd(boolean value) {
        putBoolean("displayOnTapFaqsInterstitialAd", value);
    }

    public void setDisplayOnTapSpeedtestInterstitialAd(boolean value) {
        putBoolean("displayOnTapSpeedtestInterstitialAd", value);
    }

    public void setDisplayOnTapShareWithFriendsInterstitialAd(boolean value) {
        putBoolean("displayOnTapShareWithFriendsInterstitialAd", value);
    }

    public void setDisplayOnTapSplitTunnelInterstitialAd(boolean value) {
        putBoolean("displayOnTapSplitTunnelInterstitialAd", value);
    }

    public void setDisplayOnReOpenInterstitialAd(boolean value) {
        putBoolean("displayOnReOpenInterstitialAd", value);
    }

    public void setDisplayRewardAdScreen(boolean value) {
        putBoolean("displayRewardAdScreen", value);
    }

    public void setEnforceToCompleteRewardAd(boolean value) {
        putBoolean("enforceToCompleteRewardAd", value);
    }

    public void setDisplayPinScreen(boolean value) {
        putBoolean("displayPinScreen", value);
    }

    public void setDisplayShareScreen(boolean value) {
        putBoolean("displayShareScreen", value);
    }

    public void setDisplaySpeedtestScreen(boolean value) {
        putBoolean("displaySpeedtestScreen", value);
    }

    public void setDisplaySplitTunnelButton(boolean value) {
        putBoolean("displaySplitTunnelButton", value);
    }

    public void setTapDelayOfPinScreenButtonMillis(int value) {
        putInt("tapDelayOfPinScreenButtonMillis", value);
    }

    public void setTapDelayOfShareScreenButtonMillis(int value) {
        putInt("tapDelayOfShareScreenButtonMillis", value);
    }

    public void setTapDelayOfSpeedtestScreenButtonMillis(int value) {
        putInt("tapDelayOfSpeedtestScreenButtonMillis", value);
    }

    public void setSpeedTestScreenBrowserUrl(String value) {
        putString("speedTestScreenBrowserUrl", value);
    }

    /** Firestore configurations/rateUsConfigs; null clears it. */
    public void setPopupPeriod(Long repeatInAppRatePopupDaysDelay) {
        // A boxed Long, so a missing Firestore value can clear the setting rather than store 0.
        putNullableLong("repeatInAppRatePopupDaysDelay", repeatInAppRatePopupDaysDelay);
    }

    /** Firestore configurations/rateUsConfigs; null clears it. */
    public void setInAppRatePopup(Long showInAppRatePopupToFreshUserAfterDays) {
        putNullableLong("showInAppRatePopupToFreshUserAfterDays", showInAppRatePopupToFreshUserAfterDays);
    }

    /** Firestore configurations/globalAdsConfigs; null clears it. */
    public void setAdsAfterDays(Long maxDaysDelayForDisplayAdsForFreshUser) {
        putNullableLong("maxDaysDelayForDisplayAdsForFreshUser", maxDaysDelayForDisplayAdsForFreshUser);
    }
    // endregion

    /**
     * Parses stored JSON array text; null when nothing is stored or the text is not a JSON array
     * of that type.
     */
    private <T> T parseList(String json, TypeToken<T> type) {
        // Returns null before calling Gson for null or "", so an unset key reads as null.
        if (StringChecker.isEmpty(json)) return null;
        try {
            // type.getType() passes the full generic type, such as ArrayList<Integer>, so Gson
            // knows the element type.
            return gson.fromJson(json, type.getType());
        } catch (RuntimeException e) {
            // Gson reports malformed JSON as a RuntimeException. Catching it means one bad stored
            // value reads as null rather than crashing the caller.
            return null;
        }
    }
}
