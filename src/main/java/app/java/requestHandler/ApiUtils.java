package app.java.requestHandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import java.util.UUID;

import app.java.model.CommonRequestModel;
import app.java.networks.ApiResponse;
import app.utils.StringChecker;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What requests say about the device and the app, and the sending of a request to the backend.
 */
public class ApiUtils {

    /** The code the backend knows this app's brand by. */
    private static final String BRAND_CODE = "vpn";
    private static final String PREFS_NAME = "api_utils";
    private static final String KEY_DEVICE_ID = "deviceID";

    /** One client for all requests, so they share its connection pool and threads. */
    private static OkHttpClient httpClient;

    /**
     * The device's ANDROID_ID. Where the system has none, an id made once and kept in the app's
     * settings, so it stays the same for this install.
     */
    public String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringChecker.isEmpty(androidId)) return androidId;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = preferences.getString(KEY_DEVICE_ID, "");
        if (StringChecker.isEmpty(stored)) {
            stored = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_DEVICE_ID, stored).commit();
        }
        return stored;
    }

    /** The device model, e.g. "Pixel 7". */
    public String getDeviceType() {
        return Build.MODEL;
    }

    public String getDevicePlatform() {
        return "android";
    }

    /** The Android release, e.g. "15". */
    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's versionName ("" if the package cannot be read). */
    public String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getBrandCode() {
        return BRAND_CODE;
    }

    /**
     * POSTs the model as JSON to baseUrl on OkHttp's threads and posts the outcome to response:
     * SUCCESS with the retrofit2.Response&lt;ResponseBody&gt; for any HTTP answer, ERROR with the
     * Throwable when there is none (bad URL, no connection, timeout).
     */
    public static void post(String baseUrl, CommonRequestModel model, MutableLiveData<ApiResponse> response) {
        HttpUrl url = baseUrl == null ? null : HttpUrl.parse(baseUrl.trim());
        if (url == null) {
            response.postValue(ApiResponse.error(new IllegalArgumentException("Invalid base URL: \"" + baseUrl + "\"")));
            return;
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url.resolve("/"))
                .client(client())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(ApiService.class).post(url.toString(), model).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> result) {
                response.postValue(ApiResponse.success(result));
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                response.postValue(ApiResponse.error(t));
            }
        });
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }
}
