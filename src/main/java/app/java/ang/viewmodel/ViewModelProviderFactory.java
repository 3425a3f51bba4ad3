/*
 * Supplies ViewModelProvider with the two V2Ray view models, each built around the same
 * application given here. create compares the requested class exactly, so a subclass or any other
 * class is refused with IllegalArgumentException.
 */
package app.java.ang.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.java.ang.api.repository.AppRepository;

/** Builds the V2Ray view models, which need the application. */
public class ViewModelProviderFactory implements ViewModelProvider.Factory {

    private final android.app.Application application;
    private final AppRepository repository;

    public ViewModelProviderFactory(android.app.Application application, AppRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The check is by identity, not isAssignableFrom, so each branch returns exactly the class
        // that was asked for.
        if (modelClass == ConnectViewModel.class) return (T) new ConnectViewModel(application);
        if (modelClass == SplashViewModel.class) return (T) new SplashViewModel(application);
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
    }
}
