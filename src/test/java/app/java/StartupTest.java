package app.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.java.activity.FreeConnectActivity;
import app.java.activity.PostSplashActivity;
import app.java.activity.PremiumActivity;
import app.java.activity.SplashActivity;
import app.java.launch.StartActivitiesShadow;
import app.java.vpn.R;
import app.stub.backend.BackendServer;
import app.utils.UserDefaults;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

/**
 * Start-up: splash, anonymous sign-in, init against the backend stand-in on the app's
 * port (8765), the fallbacks of a failing init, and the choices on the screen after the splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivitiesShadow.class)
public class StartupTest {

    /**
     * Controllers in start order, so index 0 is the first activity a test built (the splash in the
     * tests that start one); tearDown walks all of them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Set to null by a test that stops it, so tearDown does not stop it a second time.
     */
    private BackendServer server;
    /**
     * Reads what the app stored, through the same Robolectric application the app runs in.
     */
    private UserDefaults defaults;

    @Before
    public void setUp() {
        // A static flag outlives a single test, so it is reset here to keep one test's value from
        // reaching the next.
        Application.isOpenConnect = false;
        // Started before any activity, so the splash's first init finds a server listening.
        server = BackendServer.start(8765);
        defaults = new UserDefaults(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Destroyed activities drop their observers, so replies still on the way reach nothing.
        for (ActivityController<?> c : controllers) {
            try {
                // Destroys in lifecycle order; a controller whose activity the app already
                // finished can throw here, which is ignored.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        if (server != null) server.stop();
    }

    @Test
    public void launcherIntentStartsSplashShowingTheVersion() {
        // Resolves the launcher entry from the manifest, so the next assertion checks that the
        // manifest names SplashActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = start(SplashActivity.class, launch);
        assertEquals("Version : 1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void freshStartSignsInCallsInitAndOpensPostSplashWithTheValuesStored() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        // A non-empty device ID shows that the init reply has been handled.
        waitFor(() -> !defaults.getIntPkDeviceID().isEmpty());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), defaults.getFirebaseAuthUId());
        // Stopped and started again (as under a shown open-app ad), it sends no second init.
        controllers.get(0).pause().stop().restart().resume();
        // Fifty turns of 20 ms give about 1 s of real time for a second init reply to land. idle()
        // runs only tasks already due and leaves the clock where it is.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No open-app ad fills: the two 4 s waits pass, then the next screen opens, once.
        assertNull(nextStarted());
        // Nine seconds covers the two 4 s waits (8 s) with a margin of 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(PostSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second null shows that the next screen was started only once.
        assertNull(nextStarted());
        assertTrue(splash.isFinishing());
        // Each of these values comes from the init reply and was written by the app to
        // UserDefaults.
        assertEquals("1", defaults.getIntPkDeviceID());
        assertEquals(1, defaults.getIsFreeOrTrialOrPremium());
        assertEquals(5, defaults.getServerList().size());
        assertEquals("Frankfurt", defaults.getServerList().get(0).getDisplayString());
        assertEquals(101, defaults.getServerList().get(0).getIntPkPoolID());
        assertEquals("127.0.0.1", defaults.getUserRequestSourceIPv4());
        assertEquals("", defaults.getSku());
    }

    @Test
    public void failingInitWalksTheFallbacksThenRetryAsksFirestoreAgain() throws Exception {
        // With no server, every init attempt fails.
        server.stop();
        server = null;
        SplashActivity splash = start(SplashActivity.class, null);
        View retry = splash.findViewById(R.id.tv_retry);
        // Three tries through the hard-coded proxy, one through Firestore's URL, then the retry text.
        waitForRetry(splash);
        assertEquals("Retry", ((TextView) retry).getText().toString());
        // After the fallbacks run out, the base URL is empty and the request key holds the value
        // checked next.
        assertEquals("", defaults.getBase_url());
        assertEquals("development-request-key", defaults.getRequestKey());
        // No screen opens while the splash shows its retry text.
        assertNull(nextStarted());

        // With the base URL cleared, only Firestore can name the server the retried init reaches.
        server = BackendServer.start(8765);
        retry.performClick();
        // The click hides the retry text at once, before any reply arrives.
        assertEquals(View.GONE, retry.getVisibility());
        waitFor(() -> !defaults.getIntPkDeviceID().isEmpty());
        // The base URL is now the one read from Firestore.
        assertEquals("http://127.0.0.1:8765/", defaults.getBase_url());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(PostSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Robolectric shadows only classes it instruments, so the Firestore package is listed for
     * UnreachableFirestore to take effect.
     */
    @Test
    @Config(shadows = {StartActivitiesShadow.class, StartupTest.UnreachableFirestore.class},
            instrumentedPackages = "com.google.firebase.firestore")
    public void retryWhenFirestoreCannotBeReadShowsRetryAgain() throws Exception {
        server.stop();
        server = null;
        SplashActivity splash = start(SplashActivity.class, null);
        waitForRetry(splash);
        splash.findViewById(R.id.tv_retry).performClick();
        // The click had hidden the retry text, so this call passes only after the failed Firestore
        // read brings the retry state back.
        waitForRetry(splash);
        assertNull(nextStarted());
    }

    /** Firestore out of reach: every read fails. */
    @Implements(DocumentReference.class)
    public static class UnreachableFirestore {
        @Implementation
        public Task<DocumentSnapshot> get() {
            // An already-failed task, so the app's failure listeners run without any network.
            return Tasks.forException(new IOException("offline"));
        }
    }

    @Test
    public void postSplashButtonsOpenFreeConnectPremiumAndTheStore() {
        // Built directly, without going through the splash.
        PostSplashActivity screen = start(PostSplashActivity.class, null);
        screen.findViewById(R.id.buttonRate).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(screen.getString(R.string.playstore_url)), rate.getData());
        // Rating leaves the screen open.
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.buttonContinue).performClick();
        assertEquals(FreeConnectActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Continue disables itself and finishes the screen.
        assertFalse(screen.findViewById(R.id.buttonContinue).isEnabled());
        assertTrue(screen.isFinishing());

        // A fresh instance, because the first one is finishing.
        screen = start(PostSplashActivity.class, null);
        screen.findViewById(R.id.buttonPremium).performClick();
        Intent premium = nextStarted();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The extra tells PremiumActivity which page opened it.
        assertEquals("PostSplashActivity", premium.getStringExtra("RootPage"));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible. The
        // idle afterwards runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns, so repeated calls walk the queue and return
        // null once it is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the splash stops on its retry text, progress bar hidden, for 10 turns (at most 10 s). */
    private static void waitForRetry(SplashActivity splash) throws InterruptedException {
        // Both conditions must hold together; the retry text alone could show while the bar is
        // still visible.
        BooleanSupplier stopped = () -> splash.findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE
                && splash.findViewById(R.id.pbar).getVisibility() == View.GONE;
        int stable = 0;
        // Up to 500 turns of 20 ms, which is 10 s. The counter drops to 0 on any turn where the
        // state does not hold, so a retry text that shows briefly between tries does not pass; ten
        // turns in a row is about 200 ms.
        for (int i = 0; i < 500 && stable < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stable = stopped.getAsBoolean() ? stable + 1 : 0;
        }
        // Fails unless the state held for ten turns in a row before the turns ran out.
        assertEquals(10, stable);
    }

    /**
     * Runs the main looper with the clock held until the condition holds: replies come on OkHttp's
     * threads, so this waits for them in real time (at most 10 s).
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each sleep, so a condition that already holds returns
        // without waiting.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
