/*
 * Robolectric tests for the split tunnelling screen. setUp installs four launchable packages,
 * black-lists com.c.bank and clears the saved choice. Each test then sets policy preferences on
 * the application's defaults, opens the screen and reads each row's selected or adminSelected mark
 * from the adapter. One test covers a read-only policy and search filtering, one covers save
 * enabling, the saved choice and what a connection gives the tunnel builder, and one checks that
 * an enforced policy drops apps it keeps out when saving. connect() runs a full connection from
 * the free screen through OpenVpnService and a backend on port 8765, and reports the allowed and
 * disallowed packages that VpnBuilderShadow recorded.
 */
package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import app.java.activity.ConnectedActivity;
import app.java.activity.FreeConnectActivity;
import app.java.activity.GrantPermissionsActivity;
import app.java.activity.SplitTunnelingActivity;
import app.java.adapter.SplitTunnelingAdapter;
import app.java.launch.VpnBuilderShadow;
import app.java.model.InstalledApp;
import app.java.service.OpenVpnService;
import app.java.vpn.R;
import app.stub.ads.AdStandIn;
import app.stub.backend.BackendServer;
import app.utils.UserDefaults;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVpnService;

/** The split tunnelling screen, its policy, the saved choice and the tunnel builder. */
@RunWith(RobolectricTestRunner.class)
public class SplitTunnelingTest {

    /**
     * The fake installed apps. Their labels sort in the same order as the package names, so the
     * list order is predictable.
     */
    private static final String[] APPS = {"com.a.mail", "com.b.maps", "com.c.bank", "com.d.chat"};

    /**
     * The application's own instance; a fresh UserDefaults is used later to read back what the
     * screen saved.
     */
    private UserDefaults defaults;

    @Before
    public void setUp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // The label drops the first four characters: "com.a.mail" is shown as "a.mail".
            info.applicationInfo.nonLocalizedLabel = name.substring(4);
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(name, name + ".Main");
            // Each package also gets an activity with a MAIN/LAUNCHER filter, which makes it
            // launchable as the screen's list expects.
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
        defaults = Application.getInstance().defaults;
        defaults.setIsFreeOrTrialOrPremium(1);
        // com.c.bank is black-listed for every test, and the previously saved choice is cleared.
        defaults.setBlackListedApps("[\"com.c.bank\"]");
        defaults.setSplitTunnelSelectedApps("");
    }

    @Test
    public void readOnlyPolicyMarksAppsAndGivesNoListener() throws Exception {
        defaults.setAllowToChangeSplitTunnelSettings(false);
        defaults.setAllowAllAppsInSplitTunnelExcept("[\"com.b.maps\"]");
        defaults.setSplitTunnelSelectedApps("[\"com.b.maps\"]");  // ignored: changes are not allowed
        SplitTunnelingActivity activity = open();

        // Every launchable app but this one, in name order; all use the VPN except the listed
        // and the black-listed app.
        assertEquals("{com.a.mail=true, com.b.maps=false, com.c.bank=false, com.d.chat=true}", marks(activity, true).toString());
        // With changes not allowed, each row's selected mark equals its admin mark.
        assertEquals(marks(activity, true), marks(activity, false));
        CheckBox mail = checkBox(activity, 0);
        assertFalse(mail.isClickable());
        assertFalse(activity.findViewById(R.id.btnSaveSplitTunneling).isEnabled());

        // A device filters on a worker thread (performFiltering, called here as that thread does);
        // the shown list changes only when the result is published on the main thread.
        SplitTunnelingAdapter list = (SplitTunnelingAdapter) ((RecyclerView) activity.findViewById(R.id.rvInstalledApps)).getAdapter();
        // performFiltering is protected, so reflection calls it directly, the way the filter's
        // worker thread would.
        Method work = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        work.setAccessible(true);
        work.invoke(list.getFilter(), "MA");
        // Computing the result alone leaves the adapter at all 4 apps.
        assertEquals(4, list.getItemCount());
        ((EditText) activity.findViewById(R.id.etSearchApps)).setText("MA");
        // Typing into the search box runs the full filter; "MA" leaves the two apps whose names
        // contain it regardless of case, mail and maps.
        assertEquals(2, list.getItemCount());
    }

    @Test
    public void changeEnablesSaveAndSavedChoiceReachesNewScreenAndBuilder() throws Exception {
        defaults.setAllowToChangeSplitTunnelSettings(true);
        defaults.setDisallowAllAppsInSplitTunnelExcept("[\"com.a.mail\",\"com.c.bank\"]");
        SplitTunnelingActivity activity = open();
        // Only listed apps are allowed, and bank is black-listed, so mail is the only app selected
        // by default.
        assertEquals("{com.a.mail=true, com.b.maps=false, com.c.bank=false, com.d.chat=false}", marks(activity, true).toString());

        View save = activity.findViewById(R.id.btnSaveSplitTunneling);
        assertFalse(save.isEnabled());
        checkBox(activity, 3).performClick();   // chat on
        assertTrue(save.isEnabled());
        // Save follows whether the selection differs from the loaded one, not whether a box was
        // ever clicked.
        checkBox(activity, 3).performClick();   // back as loaded
        assertFalse(save.isEnabled());
        checkBox(activity, 3).performClick();
        checkBox(activity, 0).performClick();   // mail off
        // The choice is now chat on and mail off.
        save.performClick();

        // A fresh UserDefaults reads back the persisted value, a JSON array holding only chat.
        assertEquals("[\"com.d.chat\"]", new UserDefaults(RuntimeEnvironment.getApplication()).getSplitTunnelSelectedApps());
        assertEquals(FreeConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A new screen shows the saved choice rather than the policy default.
        assertEquals("{com.a.mail=false, com.b.maps=false, com.c.bank=false, com.d.chat=true}", marks(open(), true).toString());

        // The next connection lets in only the chosen app; without a choice it gets the policy's
        // default as the screen shows it: only the listed apps but the black-listed one, or, with
        // no such list, every app but the black-listed ones and those the policy keeps out.
        assertEquals("allowed [com.d.chat], disallowed []", connect());
        defaults.setSplitTunnelSelectedApps("");
        assertEquals("allowed [com.a.mail], disallowed []", connect());
        defaults.setDisallowAllAppsInSplitTunnelExcept("");
        defaults.setAllowAllAppsInSplitTunnelExcept("[\"com.b.maps\"]");
        // With no allow list, everything goes through except the black-listed bank and the
        // policy's maps, in that order.
        assertEquals("allowed [], disallowed [com.c.bank, com.b.maps]", connect());
    }

    @Test
    public void enforcedPolicySavesOnlyAppsItAllows() {
        defaults.setAllowToChangeSplitTunnelSettings(true);
        defaults.setEnforceSplitTunnelPolicy(true);
        defaults.setAllowAllAppsInSplitTunnelExcept("[\"com.b.maps\"]");
        SplitTunnelingActivity activity = open();
        // With the policy enforced, maps is ticked here, but the saved list below leaves it out.
        checkBox(activity, 1).performClick();   // maps: the policy keeps it out
        activity.findViewById(R.id.btnSaveSplitTunneling).performClick();
        // Mail and chat were on by default and stay; maps is dropped even though it was ticked.
        assertEquals("[\"com.a.mail\",\"com.d.chat\"]", defaults.getSplitTunnelSelectedApps());
    }

    private static SplitTunnelingActivity open() {
        SplitTunnelingActivity activity = Robolectric.buildActivity(SplitTunnelingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvInstalledApps);
        // Measuring and laying out the list at 1080 by 1920 makes RecyclerView bind its rows;
        // otherwise findViewHolderForAdapterPosition would find no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Package name to selected (or adminSelected) for every listed app. */
    private static Map<String, Boolean> marks(SplitTunnelingActivity activity, boolean selected) {
        RecyclerView list = activity.findViewById(R.id.rvInstalledApps);
        Map<String, Boolean> marks = new LinkedHashMap<>();
        for (InstalledApp app : ((SplitTunnelingAdapter) list.getAdapter()).getInstalledAppList()) {
            // selected is the user's mark, adminSelected the mark the policy gives.
            marks.put(app.getPackageName(), selected ? app.getSelected() : app.getAdminSelected());
        }
        return marks;
    }

    private static CheckBox checkBox(SplitTunnelingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvInstalledApps);
        // Rows are addressed by adapter position, which follows the name order shown in the marks.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox);
    }

    /**
     * Connects from the free screen as the user does (backend stand-in, consent given) until the
     * service is connected (state 5); gives what its tunnel's Builder received.
     */
    private String connect() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start(8765);
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        // Routes the screen's bindService to this service instance, so the test can start it and
        // read its state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), service.onBind(new Intent()));
        try {
            Application.isOpenConnect = false;
            AdStandIn.setFill(false);
            ShadowVpnService.setPrepareResult(null);
            defaults.setBase_url(defaults.getHardCodedProxy());
            // A single free server at position 0, so the connection goes to Frankfurt whatever the
            // tier.
            defaults.setServerList("[{\"intPkPoolID\":101,\"displayString\":\"Frankfurt\",\"listPlaceNumber\":1,\"isFreeOrTrialOrPremium\":1}]");
            defaults.setSelectedServerPosition(0);
            defaults.setRoutePrefix("Frankfurt");
            // Cleared so each call reports only this connection's builder calls.
            VpnBuilderShadow.allowed().clear();
            VpnBuilderShadow.disallowed().clear();
            Robolectric.buildActivity(FreeConnectActivity.class).setup().get().findViewById(R.id.ImageViewConnect).performClick();
            // The connect tap leads first to ConnectedActivity and then to
            // GrantPermissionsActivity; each is built from the intent it was started with, so the
            // flow moves on as it would on a device.
            Robolectric.buildActivity(ConnectedActivity.class, started(ConnectedActivity.class)).setup();
            // Cleared so the next started service is the VPN start request from the permission
            // screen.
            shadowOf(app).clearStartedServices();
            Robolectric.buildActivity(GrantPermissionsActivity.class, started(GrantPermissionsActivity.class)).setup();
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
            // At most 300 idle turns, about 6 s of real time, waiting for connection state 5.
            for (int i = 0; i < 300 && service.getConnectionState() != 5; i++) idle();
            assertEquals(5, service.getConnectionState());
            return "allowed " + VpnBuilderShadow.allowed() + ", disallowed " + VpnBuilderShadow.disallowed();
        } finally {
            // The service and backend are shut down even when the connection fails, so the next
            // call can start them again.
            service.onDestroy();
            backend.stop();
        }
    }

    /** The next activity of this type the app starts (replies come on other threads). */
    private static Intent started(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            // Drains every started activity on each turn and discards those of other types, so
            // earlier screens do not block the match.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(type.getName())) return next;
            }
            idle();
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    private static void idle() throws InterruptedException {
        // A short real sleep lets other threads deliver their replies, then 100 ms of looper time
        // runs what they posted.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
