/*
 * Walks the app's screens from its launcher activity under Robolectric and prints each one. Runner
 * keeps exactly one of the two test methods, chosen by nativeGraphics, so a host runs either the
 * PNG launch or the plain one. launch starts a BackendServer only when nothing answers on its
 * port, then loops in steps of a real sleep plus a clock advance. Each step drains the intents the
 * app started; each in-app intent stops or destroys the previous controller and builds the next
 * through show. The loop ends at the screen cap, after a quiet stretch on the clock, or at the
 * step cap. finally destroys what is left and stops only a server this run started.
 */
package app.java.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.stub.backend.BackendServer;

/**
 * Starts the app in its host, Robolectric, as a home screen would: sends the manifest's
 * MAIN/LAUNCHER intent, runs the main looper and the clock, follows each activity the app starts
 * and prints it (class name, visible texts) as it comes up, with a PNG under target/screens/ where
 * native graphics runs (x86-64). Starts the backend stand-in on 8765 unless one listens there.
 * Not a test (no surefire pattern matches the name): run by {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(AppLauncher.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartActivitiesShadow.class)
public class AppLauncher {

    /**
     * The first screen counts toward this cap.
     */
    private static final int MAX_SCREENS = 6;
    /** A step sleeps in real time (replies come on OkHttp's threads) and moves the app's clock on. */
    private static final long STEP_REAL_MS = 50;
    /**
     * Each step moves the clock 100 ms for 50 ms of real sleep, so the app's timers run twice as
     * fast as wall time.
     */
    private static final long STEP_CLOCK_MS = 100;
    /** Stops when the app has started nothing for this long on its clock. */
    private static final long QUIET_CLOCK_MS = 12_000;
    /**
     * 1200 steps move the clock at most 120 s and sleep at most 60 s in real time.
     */
    private static final int MAX_STEPS = 1200;

    /** Runs the launch with native graphics (and PNGs) on x86-64, without them elsewhere. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            List<FrameworkMethod> methods = new ArrayList<>();
            for (FrameworkMethod m : super.computeTestMethods()) {
                // Keeps a method when having @GraphicsMode matches the host. On x86-64 only
                // launchWithScreenshots survives; elsewhere only launch does.
                if ((m.getAnnotation(GraphicsMode.class) != null) == nativeGraphics()) methods.add(m);
            }
            return methods;
        }
    }

    static boolean nativeGraphics() {
        // JVMs report x86-64 under either name, depending on the OS.
        String arch = System.getProperty("os.arch").toLowerCase(Locale.ROOT);
        return arch.equals("amd64") || arch.equals("x86_64");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launchWithScreenshots() throws Exception {
        launch(true);
    }

    @Test
    public void launch() throws Exception {
        System.out.println("[launcher] no PNGs on " + System.getProperty("os.arch")
                + ": Robolectric's native graphics (nativeruntime-dist-compat 1.0.19) has no library for it");
        launch(false);
    }

    private void launch(boolean png) throws Exception {
        // Stays null when another backend already answers, so finally leaves that one running.
        BackendServer server = null;
        if (listening(BackendServer.DEFAULT_PORT)) {
            System.out.println("[launcher] a backend already listens on 127.0.0.1:" + BackendServer.DEFAULT_PORT + ", using it");
        } else {
            server = BackendServer.start(BackendServer.DEFAULT_PORT);
            System.out.println("[launcher] backend stand-in started on 127.0.0.1:" + server.port());
        }
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // -Ddevice=ID starts the app as that device (its ANDROID_ID), e.g. one the backend's data file lists
            String device = System.getProperty("device");
            if (device != null) Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
            // setPackage limits resolution to this app's own activities.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
            if (launcher == null) throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            // An explicit component plus NEW_TASK, as a home screen sends it; show needs the
            // component to load the class.
            main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            screens.add(show(main, 1, png));

            // Clock time since the last new screen.
            long quiet = 0;
            for (int step = 0; step < MAX_STEPS && screens.size() < MAX_SCREENS && quiet < QUIET_CLOCK_MS; step++) {
                Thread.sleep(STEP_REAL_MS);
                // Moves the paused clock forward and runs every task that falls due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_CLOCK_MS));
                quiet += STEP_CLOCK_MS;
                Intent next;
                // Drains every queued intent in this step. Intents aimed outside the app are
                // skipped and do not reset quiet.
                while ((next = shadowOf(app).getNextStartedActivity()) != null && screens.size() < MAX_SCREENS) {
                    if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                        System.out.println("[launcher] the app sends an intent outside itself: " + next);
                        continue;
                    }
                    ActivityController<? extends Activity> previous = screens.get(screens.size() - 1);
                    // A finishing activity is destroyed; any other is only stopped, as when a new
                    // screen covers it.
                    if (previous.get().isFinishing()) previous.pause().stop().destroy();
                    else previous.pause().stop();
                    screens.add(show(next, screens.size() + 1, png));
                    quiet = 0;
                }
            }
            // The screen cap is reported first, then the quiet stretch, and the step cap
            // otherwise.
            System.out.println("[launcher] stopped: " + (screens.size() >= MAX_SCREENS ? MAX_SCREENS + " screens shown"
                    : quiet >= QUIET_CLOCK_MS ? "no new screen for " + QUIET_CLOCK_MS / 1000 + " s on the app's clock"
                    : "step limit reached") + "; last screen " + screens.get(screens.size() - 1).get().getClass().getSimpleName());
        } finally {
            for (ActivityController<? extends Activity> c : screens) {
                try {
                    // Activities already destroyed in the loop are skipped; lifecycle calls that
                    // do not fit an activity's current state throw, and are ignored.
                    if (!c.get().isDestroyed()) c.pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already paused or stopped
                }
            }
            // Only a server this run started is stopped.
            if (server != null) server.stop();
        }
    }

    private static ActivityController<? extends Activity> show(Intent intent, int number, boolean png) throws Exception {
        // asSubclass throws if the component does not name an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // Runs what setup() posted, so the printed texts match the screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        System.out.println("== Screen " + number + ": " + type.getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) System.out.println("   " + text);
        // The number is zero-padded, so screen 2 showing PostSplashActivity is saved as
        // 02-PostSplashActivity.png and files sort in order.
        if (png) System.out.println("   PNG: " + savePng(root, String.format(Locale.ROOT, "%02d-%s.png", number, type.getSimpleName())));
        return controller;
    }

    /** Visible texts in layout order; a button's text is shown in brackets. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Button extends TextView, so buttons are caught by the TextView check and marked
                // here.
                texts.add(view instanceof Button ? "[" + text + "]" : text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private static String savePng(View root, String name) throws IOException {
        // A view that has not been laid out has zero size, and a bitmap of that size cannot be
        // created.
        if (root.getWidth() == 0 || root.getHeight() == 0) return "none, the screen is not laid out";
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The path is relative to the working directory, so under Maven it lands in the module's
        // target folder.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Any refusal, or no answer within 500 ms, counts as nothing listening.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
