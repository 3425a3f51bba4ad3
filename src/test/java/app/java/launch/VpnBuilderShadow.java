package app.java.launch;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part of VpnService.Builder that Robolectric lacks. On a device,
 * addAllowedApplication/addDisallowedApplication ask the system package service whether the
 * package is installed; Robolectric provides no such service, so they threw a
 * NullPointerException. Here the package is looked up in the service's own PackageManager
 * (NameNotFoundException when it is not installed, as on a device) and the names are recorded
 * for tests. establish() gives the tunnel descriptor a test asked for with setTunnels, else it
 * runs the platform's code. Records and tunnels belong to one test (one Application): the next
 * test starts with none.
 */
@Implements(VpnService.Builder.class)
public class VpnBuilderShadow {

    /** Opens a descriptor in place of the system's tun device. */
    public interface Tunnels {
        ParcelFileDescriptor open() throws IOException;
    }

    private static final List<String> allowed = new ArrayList<>();
    private static final List<String> disallowed = new ArrayList<>();
    private static Tunnels tunnels;
    private static Application test;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        verifyApp(packageName);
        allowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        verifyApp(packageName);
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        thisTest();
        return tunnels != null ? tunnels.open() : reflector(BuilderReflector.class, builder).establish();
    }

    /** The packages given to addAllowedApplication in this test, in order. */
    public static List<String> allowed() {
        thisTest();
        return allowed;
    }

    /** The packages given to addDisallowedApplication in this test, in order. */
    public static List<String> disallowed() {
        thisTest();
        return disallowed;
    }

    /** establish() returns what source opens, for the rest of this test. */
    public static void setTunnels(Tunnels source) {
        thisTest();
        tunnels = source;
    }

    private void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        thisTest();
        Context service = ReflectionHelpers.getField(builder, "this$0");
        service.getPackageManager().getApplicationInfo(packageName, 0);
    }

    private static void thisTest() {
        if (test != RuntimeEnvironment.getApplication()) {
            test = RuntimeEnvironment.getApplication();
            allowed.clear();
            disallowed.clear();
            tunnels = null;
        }
    }

    @ForType(VpnService.Builder.class)
    interface BuilderReflector {
        @Direct
        ParcelFileDescriptor establish();
    }
}
