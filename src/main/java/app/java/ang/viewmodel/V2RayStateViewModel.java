package app.java.ang.viewmodel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.java.ang.service.V2RayServiceManager;

/**
 * Follows the V2Ray service's state messages. isRunning() starts with what this process knows,
 * false when no service runs here, so an observer always gets a first value; starting to listen
 * asks a running service to answer with its state.
 */
public abstract class V2RayStateViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> isRunning = new MutableLiveData<>(V2RayServiceManager.INSTANCE.isRunning());
    private boolean listening = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(V2RayServiceManager.EXTRA_STATE, 0);
            if (state == V2RayServiceManager.STATE_RUNNING || state == V2RayServiceManager.STATE_STOPPED) {
                isRunning.setValue(state == V2RayServiceManager.STATE_RUNNING);
            }
            onServiceMessage(state, intent);
        }
    };

    protected V2RayStateViewModel(@NonNull android.app.Application application) {
        super(application);
    }

    public LiveData<Boolean> isRunning() {
        return isRunning;
    }

    /** A second call while listening does nothing. */
    public void startListenBroadcast() {
        if (listening) return;
        listening = true;
        ContextCompat.registerReceiver(getApplication(), receiver,
                new IntentFilter(V2RayServiceManager.ACTION_STATE), ContextCompat.RECEIVER_NOT_EXPORTED);
        V2RayServiceManager.INSTANCE.sendCommand(getApplication(), V2RayServiceManager.CMD_QUERY);
    }

    public void stopListenBroadcast() {
        if (!listening) return;
        listening = false;
        getApplication().unregisterReceiver(receiver);
    }

    protected void onServiceMessage(int state, Intent intent) {
    }

    @Override
    protected void onCleared() {
        stopListenBroadcast();
    }
}
