package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app in its host, Robolectric, and follows the screens that it opens, printing each
 * screen's class and what it shows. Not a test: run it as the README says. Settings:
 * -Dscreen=class[,class...] (default the launcher, SplashScreenActivity; each is started in turn in
 * the same app), -Dextra.KEY=VALUE for each extra (a value "@type/name" is that resource's id,
 * digits make an int), -Doverlay=granted (the overlay permission, as granted in Settings),
 * -Dseconds=N (how long to follow each, 20 by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.ServiceHost.class)
public class StartApp {

    /** The screens in the task, the top one first. */
    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The one running instance of each service class that the app started or bound. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The intents that the app bound with: Robolectric lists them among the started services too. */
    private static final Set<Intent> binds = Collections.newSetFromMap(new IdentityHashMap<>());
    private static int startId = 0;

    /** Plays Android's part in binding: the binder is that of the service's one instance. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceHost extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            binds.add(intent);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service(intent).get().onBind(intent));
            return super.bindService(intent, connection, flags);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("firebase.database.file") == null) {
            System.setProperty("firebase.database.file", "stubs/firebase-database.json");
        }
        ShadowSettings.setCanDrawOverlays("granted".equals(System.getProperty("overlay")));

        for (String screen : System.getProperty("screen", "nu.mellera.brightness.SplashScreenActivity").split(",")) {
            Intent intent = new Intent(app, Class.forName(screen.trim()));
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("extra.")) {
                    String key = name.substring("extra.".length());
                    String value = System.getProperty(name);
                    if (value.startsWith("@")) {
                        String[] ref = value.substring(1).split("/");
                        intent.putExtra(key, app.getResources().getIdentifier(ref[1], ref[0], app.getPackageName()));
                    } else if (value.matches("-?\\d+")) {
                        intent.putExtra(key, Integer.parseInt(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            follow(app, open(intent));
        }
    }

    /**
     * Runs the clock in steps of 100 ms, opening each screen that the current one starts, handing
     * each service start to that service, and closing the screens that have finished.
     */
    private static void follow(Application app, Activity activity) throws InterruptedException {
        String shown = "";
        int steps = Integer.parseInt(System.getProperty("seconds", "20")) * 10;
        for (int i = 0; i < steps; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("-> opens " + next.getAction() + " " + next.getData());
                } else {
                    activity = open(next);
                }
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                boolean bind = binds.remove(service);
                System.out.println("-> " + (bind ? "binds" : "starts") + " service "
                        + service.getComponent().getShortClassName()
                        + (service.getAction() != null ? " " + service.getAction() : ""));
                if (!bind) {
                    service(service).withIntent(service).startCommand(0, ++startId);
                }
            }
            closeFinished();
            if (!screens.isEmpty()) {
                activity = screens.peek().get();
            }
            String now = describe(activity);
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }

    /** Opens a screen: the one left behind is paused, and stopped once the new one shows. */
    private static Activity open(Intent intent) {
        System.out.println("== " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> left = screens.peek();
        if (left != null) {
            left.pause();
        }
        screens.push(Robolectric.buildActivity(classOf(intent), intent).setup());
        if (left != null) {
            left.stop();
        }
        return screens.peek().get();
    }

    /** Destroys each screen that has finished; when the top one goes, the one beneath comes back. */
    private static void closeFinished() {
        ActivityController<? extends Activity> top = screens.peek();
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            if (screen.get().isFinishing()) {
                if (screen == top) {
                    screen.pause().stop();
                }
                screen.destroy();
                it.remove();
            }
        }
        if (top != screens.peek() && !screens.isEmpty()) {
            screens.peek().restart().resume();
        }
    }

    /** The service's one instance, created on its first start or bind. */
    private static ServiceController<? extends Service> service(Intent intent) {
        return services.computeIfAbsent(intent.getComponent().getClassName(),
                name -> Robolectric.buildService(classOf(intent), intent).create());
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("   " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + ":");
        describe(activity.getWindow().getDecorView(), out);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View window : windows.getViews()) {
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                out.append(" (dimming overlay, alpha ").append(window.getBackground().getAlpha()).append(')');
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\n   dialog:");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof CompoundButton) {
            out.append(" [").append(((CompoundButton) view).isChecked() ? "x" : " ").append("] ")
                    .append(((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ProgressBar) {
            ProgressBar bar = (ProgressBar) view;
            out.append(bar.isIndeterminate() ? " (progress)" : " (seek bar " + bar.getProgress() + "/" + bar.getMax() + ")");
        } else if (view instanceof ImageView
                && (((ImageView) view).getDrawable() != null || view.getBackground() != null)) {
            out.append(" (image)");
        } else if (view instanceof AbsListView) {
            out.append(" (list of ").append(((AbsListView) view).getCount()).append(")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
