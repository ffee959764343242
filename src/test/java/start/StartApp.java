package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import nu.mellera.brightness.DimScreenService;

/**
 * Starts the app in its host, Robolectric, and follows the screens that it opens, printing each
 * screen's class and what it shows. Not a test: run it as the README says. Settings:
 * -Dscreen=class[,class...] (default the launcher, SplashScreenActivity; each is started in turn in
 * the same app), -Dextra.KEY=VALUE for each extra (a value "@type/name" is that resource's id,
 * digits make an int), -Doverlay=granted (the overlay permission, as granted in Settings),
 * -Dseconds=N (how long to follow each, 20 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("firebase.database.file") == null) {
            System.setProperty("firebase.database.file", "stubs/firebase-database.json");
        }
        ShadowSettings.setCanDrawOverlays("granted".equals(System.getProperty("overlay")));
        // The main screen binds to the dimming service: binding reaches a real one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DimScreenService.class),
                Robolectric.buildService(DimScreenService.class).create().get().onBind(null));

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

    /** Runs the clock in steps of 100 ms, opening each screen that the current one starts. */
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
                System.out.println("-> starts service " + service.getComponent().getShortClassName()
                        + (service.getAction() != null ? " " + service.getAction() : ""));
            }
            String now = describe(activity);
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }

    private static Activity open(Intent intent) {
        System.out.println("== " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(classOf(intent), intent)
                .setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("   " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : "") + ":");
        describe(activity.getWindow().getDecorView(), out);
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
