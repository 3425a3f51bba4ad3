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
import android.net.VpnService;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.java.activity.FreeConnectActivity;
import app.java.activity.SplitTunnelingActivity;
import app.java.adapter.SplitTunnelingAdapter;
import app.java.model.InstalledApp;
import app.java.service.OpenVpnService;
import app.java.service.SplitTunnelRules;
import app.java.vpn.R;
import app.utils.UserDefaults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Issue 7: the split tunnelling screen, its policy, the saved choice and the tunnel builder. */
@RunWith(RobolectricTestRunner.class)
public class SplitTunnelingTest {

    private static final String[] APPS = {"com.a.mail", "com.b.maps", "com.c.bank", "com.d.chat"};

    private UserDefaults defaults;

    @Before
    public void setUp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : APPS) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.nonLocalizedLabel = name.substring(4);
            pm.installPackage(info);
            ComponentName launcher = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
        defaults = Application.getInstance().defaults;
        defaults.setIsFreeOrTrialOrPremium(1);
        defaults.setBlackListedApps("[\"com.c.bank\"]");
        defaults.setSplitTunnelSelectedApps("");
    }

    @Test
    public void readOnlyPolicyMarksAppsAndGivesNoListener() {
        defaults.setAllowToChangeSplitTunnelSettings(false);
        defaults.setAllowAllAppsInSplitTunnelExcept("[\"com.b.maps\"]");
        defaults.setSplitTunnelSelectedApps("[\"com.b.maps\"]");  // ignored: changes are not allowed
        SplitTunnelingActivity activity = open();

        // Every launchable app but this one, in name order; all use the VPN except the listed
        // and the black-listed app.
        assertEquals("{com.a.mail=true, com.b.maps=false, com.c.bank=false, com.d.chat=true}", marks(activity, true).toString());
        assertEquals(marks(activity, true), marks(activity, false));
        CheckBox mail = checkBox(activity, 0);
        assertFalse(mail.isClickable());
        assertFalse(activity.findViewById(R.id.btnSaveSplitTunneling).isEnabled());
    }

    @Test
    public void changeEnablesSaveAndSavedChoiceReachesNewScreenAndBuilder() throws Exception {
        defaults.setAllowToChangeSplitTunnelSettings(true);
        defaults.setDisallowAllAppsInSplitTunnelExcept("[\"com.a.mail\",\"com.c.bank\"]");
        SplitTunnelingActivity activity = open();
        assertEquals("{com.a.mail=true, com.b.maps=false, com.c.bank=false, com.d.chat=false}", marks(activity, true).toString());

        View save = activity.findViewById(R.id.btnSaveSplitTunneling);
        assertFalse(save.isEnabled());
        checkBox(activity, 3).performClick();   // chat on
        assertTrue(save.isEnabled());
        checkBox(activity, 3).performClick();   // back as loaded
        assertFalse(save.isEnabled());
        checkBox(activity, 3).performClick();
        checkBox(activity, 0).performClick();   // mail off
        save.performClick();

        assertEquals("[\"com.d.chat\"]", new UserDefaults(RuntimeEnvironment.getApplication()).getSplitTunnelSelectedApps());
        assertEquals(FreeConnectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("{com.a.mail=false, com.b.maps=false, com.c.bank=false, com.d.chat=true}", marks(open(), true).toString());

        // The next tunnel lets in only the chosen app; without a choice only the black-listed app is kept out.
        assertEquals("[allow com.d.chat]", builderCalls());
        defaults.setSplitTunnelSelectedApps("");
        assertEquals("[disallow com.c.bank]", builderCalls());
    }

    @Test
    public void enforcedPolicySavesOnlyAppsItAllows() {
        defaults.setAllowToChangeSplitTunnelSettings(true);
        defaults.setEnforceSplitTunnelPolicy(true);
        defaults.setAllowAllAppsInSplitTunnelExcept("[\"com.b.maps\"]");
        SplitTunnelingActivity activity = open();
        checkBox(activity, 1).performClick();   // maps: the policy keeps it out
        activity.findViewById(R.id.btnSaveSplitTunneling).performClick();
        assertEquals("[\"com.a.mail\",\"com.d.chat\"]", defaults.getSplitTunnelSelectedApps());
    }

    private static SplitTunnelingActivity open() {
        SplitTunnelingActivity activity = Robolectric.buildActivity(SplitTunnelingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvInstalledApps);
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
            marks.put(app.getPackageName(), selected ? app.getSelected() : app.getAdminSelected());
        }
        return marks;
    }

    private static CheckBox checkBox(SplitTunnelingActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvInstalledApps);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox);
    }

    /** What SplitTunnelRules gives a Builder of a running OpenVpnService. */
    private String builderCalls() {
        OpenVpnService service = Robolectric.setupService(OpenVpnService.class);
        List<String> calls = new ArrayList<>();
        VpnService.Builder builder = service.new Builder() {
            @Override
            public VpnService.Builder addAllowedApplication(String packageName) {
                calls.add("allow " + packageName);
                return this;
            }

            @Override
            public VpnService.Builder addDisallowedApplication(String packageName) {
                calls.add("disallow " + packageName);
                return this;
            }
        };
        SplitTunnelRules.applyTo(builder, defaults, service.getPackageName());
        service.onDestroy();
        return calls.toString();
    }
}
