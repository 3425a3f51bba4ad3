package app.java.requestHandler;

import app.java.model.CommonRequestModel;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The backend has one endpoint: every call is a POST of a CommonRequestModel, as JSON, to the
 * stored base URL itself; the model's action names the call.
 */
public interface ApiService {

    @POST
    Call<ResponseBody> post(@Url String url, @Body CommonRequestModel body);
}
