/*
 * Robolectric tests of launch and ads. SplashScreenActivity hands off either to the library's
 * promo splash, which opens MainActivity after a delay, or straight to MainActivity when
 * "last_millis" is recent. MainActivity puts a banner in its ad container and a TemplateView at
 * the end of content_main, and forwards pause, resume and destroy to the banner.
 */
package nu.mellera.brightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import nu.ixvolin.mylibrary.activity.NewSplashScreenLayoutAdmobActivity;
import nu.ixvolin.nativeads.nativetemplates.TemplateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndAdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsPromoSplashThenMainUnlessAnAdShowedRecently() {
        // The launcher finishes at once. It passes the promo layout id and MainActivity's intent
        // as a URI string, and the splash opens that screen later.
        Activity launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent promo = shadowOf(app).getNextStartedActivity();
        assertEquals(NewSplashScreenLayoutAdmobActivity.class.getName(), promo.getComponent().getClassName());
        assertEquals(R.layout.promo_logo, promo.getIntExtra(NewSplashScreenLayoutAdmobActivity.layoutResIdKey, -1));
        assertEquals(new Intent(app, MainActivity.class).toUri(0),
                promo.getStringExtra(NewSplashScreenLayoutAdmobActivity.callUriKey));

        Activity splash = Robolectric.buildActivity(NewSplashScreenLayoutAdmobActivity.class, promo).setup().get();
        // Nothing has opened at 6.5 s, but MainActivity has by 7.5 s, which pins the splash delay
        // between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A "last_millis" 150 s old makes the launcher skip the promo; with no stored value it
        // showed the promo.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("last_millis", System.currentTimeMillis() - 150_000).apply();
        launcher = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void mainScreenShowsBannerAndNativeAdAndPassesLifecycleToBanner() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();

        AdView banner = (AdView) ((FrameLayout) activity.findViewById(R.id.google_native_ad_container)).getChildAt(0);
        // One child is read as a loaded ad, as the message says.
        assertEquals("a blank ad loaded", 1, banner.getChildCount());
        ViewGroup content = activity.findViewById(R.id.content_main);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof TemplateView);

        // Controller lifecycle calls must reach the banner: paused on pause, not paused after
        // resume, destroyed after destroy.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        assertFalse(banner.isPaused());
        controller.pause().stop().destroy();
        assertTrue(banner.isDestroyed());
    }
}
