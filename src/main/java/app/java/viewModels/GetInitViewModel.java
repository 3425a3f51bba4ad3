package app.java.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.java.Application;
import app.java.model.CommonRequestModel;
import app.java.networks.ApiResponse;
import app.java.requestHandler.ApiUtils;

/**
 * The init call: registers the device and returns its settings and server pools. The caller sets the action; the
 * model goes as JSON to the stored base URL and the outcome arrives through getResponse().
 */
public class GetInitViewModel extends ViewModel {

    private final MutableLiveData<ApiResponse> response = new MutableLiveData<>();

    public LiveData<ApiResponse> getResponse() {
        return response;
    }

    public void getInit(CommonRequestModel requestModel) {
        ApiUtils.post(Application.getInstance().defaults.getBase_url(), requestModel, response);
    }
}
