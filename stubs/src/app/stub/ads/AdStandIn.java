// Stand-in for the Google Mobile Ads service behind com.google.android.gms.ads: decides fill and records requests and shows.
package app.stub.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad network of the stand-ins. There is no fill unless a test calls setFill(true). Every
 * load request and every shown ad is recorded by its unit id; results arrive on the main looper.
 */
public final class AdStandIn {

    private static boolean fill = false;
    private static final List<String> requested = new ArrayList<>();
    private static final List<String> shown = new ArrayList<>();

    private AdStandIn() {}

    /** Test hook: whether loads are filled. Also forgets the recorded requests and shows. */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
        requested.clear();
        shown.clear();
    }

    public static List<String> requested() {
        return requested;
    }

    public static List<String> shown() {
        return shown;
    }

    /** Records the request; runs onFill or onNoFill on the main looper. */
    public static void request(String unitId, Runnable onFill, Runnable onNoFill) {
        requested.add(unitId);
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(filled ? onFill : onNoFill);
    }

    /** Records the show; runs showed then dismissed on the main looper. */
    public static void show(String unitId, Runnable showed, Runnable dismissed) {
        shown.add(unitId);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(showed);
        handler.post(dismissed);
    }
}
