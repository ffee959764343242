/*
 * Robolectric tests of TemplateView. Each test inflates adlib.Layouts.nativeAdView into a detached
 * TemplateView, then feeds it either a hand-built NativeAd or a TemplateStyle. It then checks the
 * child views by id and the views registered on the inner NativeAdView. The two ad tests check
 * that a star rating and the body with its icon exclude each other. The style test checks that
 * colours, sizes, typefaces and backgrounds reach the right views.
 */
package nu.ixvolin.nativeads.nativetemplates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import styles.TemplateStyle;

@RunWith(RobolectricTestRunner.class)
public class TemplateViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fixes the headline, body and call to action, and takes the rating and icon drawable from the
     * caller, so one helper builds both rated and unrated ads. getImages returns null, so the
     * template is exercised with no media images.
     */
    private static NativeAd ad(Double rating, Drawable icon) {
        return new NativeAd() {
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public Double getStarRating() { return rating; }
            public NativeAd.Image getIcon() {
                return new NativeAd.Image() {
                    public Drawable getDrawable() { return icon; }
                };
            }
            public List<NativeAd.Image> getImages() { return null; }
        };
    }

    /**
     * A null parent gives a detached view tree that findViewById can search without an activity.
     * The cast holds only while the layout's root is a TemplateView.
     */
    private TemplateView inflate() {
        return (TemplateView) LayoutInflater.from(context).inflate(adlib.Layouts.nativeAdView, null);
    }

    /**
     * Returns the current text as a String; the cast assumes the id names a TextView.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void ratedAdShowsRatingWithoutBodyOrIcon() {
        TemplateView view = inflate();
        Drawable icon = new ColorDrawable(Color.BLUE);
        // A rating of 4.5 selects the rated case: an empty body, a GONE icon, and only the
        // headline, call to action and rating bar registered with the NativeAdView.
        view.setNativeAd(ad(4.5, icon));

        NativeAdView adView = view.getNativeAdView();
        assertEquals("Headline", text(view, adlib.Ids.headline));
        assertEquals("Install", text(view, adlib.Ids.callToAction));
        assertEquals("", text(view, adlib.Ids.body));
        RatingBar ratingBar = view.findViewById(adlib.Ids.ratingBar);
        // RatingBar keeps a float, so 4.5 is compared with a 0.01 tolerance.
        assertEquals(4.5f, ratingBar.getRating(), 0.01);
        assertSame(ratingBar, adView.getStarRatingView());
        assertEquals(View.GONE, view.findViewById(adlib.Ids.icon).getVisibility());
        assertSame(view.findViewById(adlib.Ids.headline), adView.getHeadlineView());
        assertSame(view.findViewById(adlib.Ids.callToAction), adView.getCallToActionView());
        // In the rated case the body is not registered at all, not merely left blank.
        assertNull(adView.getBodyView());
    }

    @Test
    public void unratedAdShowsBodyAndIconWithoutRating() {
        TemplateView view = inflate();
        Drawable icon = new ColorDrawable(Color.BLUE);
        // A null rating selects the other case: the body is shown and registered, the rating bar
        // is GONE, and the icon shows the very drawable passed in.
        view.setNativeAd(ad(null, icon));

        assertEquals("Body", text(view, adlib.Ids.body));
        assertSame(view.findViewById(adlib.Ids.body), view.getNativeAdView().getBodyView());
        assertEquals(View.GONE, view.findViewById(adlib.Ids.ratingBar).getVisibility());
        assertSame(icon, ((ImageView) view.findViewById(adlib.Ids.icon)).getDrawable());
        assertEquals(View.VISIBLE, view.findViewById(adlib.Ids.icon).getVisibility());
    }

    @Test
    public void stylesApplyColoursSizesAndTypefaces() {
        TemplateView view = inflate();
        ColorDrawable ctaBackground = new ColorDrawable(Color.GREEN);
        // secondaryText gets a null typeface, zero colour, zero size and a null background. The
        // last assertion expects the body then to carry the main background's white.
        view.setStyles(new TemplateStyle()
                .mainBackground(new ColorDrawable(Color.WHITE))
                .primaryText(Typeface.DEFAULT_BOLD, Color.RED, 18, null)
                .secondaryText(null, 0, 0, null)
                .callToAction(Typeface.MONOSPACE, Color.YELLOW, 14, ctaBackground));

        TextView headline = view.findViewById(adlib.Ids.headline);
        TextView cta = view.findViewById(adlib.Ids.callToAction);
        TextView body = view.findViewById(adlib.Ids.body);
        assertEquals(Color.RED, headline.getCurrentTextColor());
        // getTextSize returns pixels; dividing by scaledDensity turns it back into the 18 scaled
        // pixels given to primaryText.
        assertEquals(18f, headline.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.01);
        assertSame(Typeface.DEFAULT_BOLD, headline.getTypeface());
        assertEquals(Color.YELLOW, cta.getCurrentTextColor());
        assertSame(Typeface.MONOSPACE, cta.getTypeface());
        // assertSame proves the exact drawable instance is used as the call-to-action background.
        assertSame(ctaBackground, cta.getBackground());
        // Checked by colour, not by instance, so the background view and the body only need to
        // show the same white.
        assertEquals(Color.WHITE, ((ColorDrawable) view.findViewById(adlib.Ids.background).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) body.getBackground()).getColor());
    }
}
