package nu.ixvolin.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;

import nu.ixvolin.library.viewgroup.MoreAppButtonViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("moreapp2", 0);

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /**
     * Reads the resource id the icon's drawable came from, which tells the grey icon apart from
     * the normal one.
     */
    private static int iconRes(MoreAppButtonViewGroup button) {
        ImageView icon = button.findViewById(R.id.ivMoreApp);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonShowsOnceImagesLoadedAndGreysAfterClick() {
        assertEquals(View.GONE, new MoreAppButtonViewGroup(app).findViewById(R.id.rlBtn).getVisibility());
        prefs.edit().putString("lastUpdateVersion", "v2").putInt("appCount", 2).apply();
        // A version and count alone do not show the button; with no maxWidth entry, no image
        // counts as loaded.
        assertEquals("no image loaded", View.GONE, new MoreAppButtonViewGroup(app).findViewById(R.id.rlBtn).getVisibility());

        // Only maxWidth2 is set, so one loaded image out of two is enough to show the button.
        prefs.edit().putInt("maxWidth2", 40).apply();
        MoreAppButtonViewGroup button = new MoreAppButtonViewGroup(Robolectric.setupActivity(Activity.class));
        View rlBtn = button.findViewById(R.id.rlBtn);
        assertEquals(View.VISIBLE, rlBtn.getVisibility());
        assertTrue(iconRes(button) != R.drawable.newapp_grey);
        rlBtn.performClick();
        assertEquals(MoreAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.newapp_grey, iconRes(button));

        // A freshly built button is still grey, so the clicked state lives in preferences rather
        // than in the view.
        assertEquals("nothing new since the click", R.drawable.newapp_grey, iconRes(new MoreAppButtonViewGroup(app)));
        // A size for entry 1 counts as new since the click, so the icon stops being grey.
        prefs.edit().putInt("maxWidth1", 40).apply();
        assertTrue("a new image", iconRes(new MoreAppButtonViewGroup(app)) != R.drawable.newapp_grey);
    }

    @Test
    public void listShowsLoadedEntriesAndOpensTheirStorePages() throws InterruptedException {
        // An android.resource address, so Glide loads a drawable packaged with the app and needs
        // no network.
        String image = "android.resource://nu.mellera.brightness/drawable/newapp?=w320";
        // Entry 2 has no maxWidth2, so only entries 1 and 3 are listed, which the count of 2
        // confirms.
        prefs.edit().putInt("appCount", 3)
                .putString("imgUrl1", image).putInt("maxWidth1", 48).putString("package1", "nu.example.one")
                .putString("imgUrl2", image).putString("package2", "nu.example.two")
                .putString("imgUrl3", image).putInt("maxWidth3", 48).putString("package3", "nu.example.three")
                .apply();
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // Lays out the rows so that getChildAt returns real item views.
        shadowOf(list).populateItems();
        ImageView first = (ImageView) list.getChildAt(0);
        // Up to 200 rounds, giving Glide's threads 10 ms of real time and the main looper 100 ms
        // each round, until the first row has a drawable.
        for (int i = 0; i < 200 && first.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull("Glide shows the image", first.getDrawable());

        // Row 1 is the second listed entry. With entry 2 skipped, that is entry 3, so the store
        // page is for nu.example.three.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=nu.example.three", store.getDataString());

        prefs.edit().clear().apply();
        // With no entries at all, the activity finishes itself at once.
        assertTrue("nothing to show", Robolectric.buildActivity(MoreAppActivity.class).setup().get().isFinishing());
    }
}
