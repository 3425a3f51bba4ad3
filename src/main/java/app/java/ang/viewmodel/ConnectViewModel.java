package app.java.ang.viewmodel;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.java.ang.service.V2RayServiceManager;
import app.java.ang.util.MmkvManager;

/**
 * State of the V2Ray tunnel for the connect screen: running or not, seconds since it connected
 * and the traffic as "<up> - <down>", from the service's messages.
 */
public class ConnectViewModel extends V2RayStateViewModel {

    private final MutableLiveData<Long> connectedTimeInSec = new MutableLiveData<>();
    private final MutableLiveData<String> connectedStatsData = new MutableLiveData<>();
    private volatile List<String> serverList;

    public ConnectViewModel(@NonNull android.app.Application application) {
        super(application);
        serverList = MmkvManager.INSTANCE.decodeServerList();
    }

    public LiveData<Long> getConnectedTimeInSec() {
        return connectedTimeInSec;
    }

    public LiveData<String> getConnectedStatsData() {
        return connectedStatsData;
    }

    /** Reads the saved servers again, e.g. after a migration added some. Any thread. */
    public void reloadServerList() {
        serverList = MmkvManager.INSTANCE.decodeServerList();
    }

    @Override
    protected void onServiceMessage(int state, Intent intent) {
        if (state != V2RayServiceManager.STATE_STATS) return;
        connectedStatsData.setValue(intent.getStringExtra(V2RayServiceManager.EXTRA_STATS));
        long since = intent.getLongExtra(V2RayServiceManager.EXTRA_SINCE, System.currentTimeMillis());
        connectedTimeInSec.setValue((System.currentTimeMillis() - since) / 1000);
    }
}
