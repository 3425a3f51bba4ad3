package app.java.ang.viewmodel;

import androidx.annotation.NonNull;

/** Tells the splash whether a V2Ray tunnel is already up. */
public class SplashViewModel extends V2RayStateViewModel {

    public SplashViewModel(@NonNull android.app.Application application) {
        super(application);
    }
}
