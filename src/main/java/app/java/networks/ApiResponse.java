package app.java.networks;

/**
 * Result of one backend call. On SUCCESS data holds the retrofit2.Response&lt;ResponseBody&gt;
 * (whatever its HTTP code); on ERROR error holds the Throwable that stopped the call.
 */
public class ApiResponse {

    public final Status status;
    public final Object data;
    public final Throwable error;

    private ApiResponse(Status status, Object data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static ApiResponse success(Object data) {
        return new ApiResponse(Status.SUCCESS, data, null);
    }

    public static ApiResponse error(Throwable error) {
        return new ApiResponse(Status.ERROR, null, error);
    }
}
