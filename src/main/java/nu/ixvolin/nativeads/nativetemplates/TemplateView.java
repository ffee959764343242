/*
 * Renders a native ad inside a FrameLayout whose child layout is chosen by a styled attribute,
 * with the default template as fallback. The constructor inflates that layout into this view, and
 * onFinishInflate then caches the child views by id. setNativeAd copies the ad's headline, body,
 * call to action, rating and icon into those views and registers them with the NativeAdView.
 * setStyles stores a TemplateStyle and applies its colors, typefaces and sizes to the cached
 * views, and both public calls need onFinishInflate to have run.
 */
package nu.ixvolin.nativeads.nativetemplates;

import adlib.Ids;
import adlib.Layouts;
import adlib.Styleables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import styles.TemplateStyle;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class TemplateView extends FrameLayout {

    /**
     * Layout resource inflated in the constructor; setNativeAd compares it with
     * Layouts.defaultTemplate to decide how the rating is shown.
     */
    private int templateType;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    /**
     * Any of these views stays null if the inflated layout lacks its id; applyStyles checks for
     * that, but setNativeAd dereferences nativeAdView, primaryView, callToActionView and iconView
     * directly.
     */
    private TextView primaryView;
    private TextView secondaryView;
    private RatingBar ratingBar;
    private TextView callToActionView;
    private ImageView iconView;
    private MediaView mediaView;
    private TemplateStyle styles;
    private ViewGroup contentBackgroundLayout;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, attrs);
    }

    /**
     * Each setting is applied only when the style supplies it: a null drawable or typeface, a
     * color of 0 or a size of 0 or less leaves the view unchanged. The main background is set on
     * the headline and body first, so a specific primary or secondary background later overrides
     * it on that view.
     */
    private void applyStyles() {
        ColorDrawable contentBackgroundColor = styles.getMainBackgroundColor();
        if (contentBackgroundColor != null) {
            if (contentBackgroundLayout != null) {
                contentBackgroundLayout.setBackground(contentBackgroundColor);
            }
            if (primaryView != null) {
                primaryView.setBackground(contentBackgroundColor);
            }
            if (secondaryView != null) {
                secondaryView.setBackground(contentBackgroundColor);
            }
        }

        Typeface primaryViewTypeface = styles.getPrimaryTextTypeface();
        if (primaryViewTypeface != null && primaryView != null) {
            primaryView.setTypeface(primaryViewTypeface);
        }

        Typeface secondaryViewTypeface = styles.getSecondaryTextTypeface();
        if (secondaryViewTypeface != null && secondaryView != null) {
            secondaryView.setTypeface(secondaryViewTypeface);
        }

        Typeface callToActionTypeface = styles.getCallToActionTextTypeface();
        if (callToActionTypeface != null && callToActionView != null) {
            callToActionView.setTypeface(callToActionTypeface);
        }

        int primaryViewTextColor = styles.getPrimaryTextColor();
        if (primaryViewTextColor != 0 && primaryView != null) {
            primaryView.setTextColor(primaryViewTextColor);
        }

        int secondaryViewTextColor = styles.getSecondaryTextColor();
        if (secondaryViewTextColor != 0 && secondaryView != null) {
            secondaryView.setTextColor(secondaryViewTextColor);
        }

        int callToActionTextColor = styles.getCallToActionTextColor();
        if (callToActionTextColor != 0 && callToActionView != null) {
            callToActionView.setTextColor(callToActionTextColor);
        }

        float callToActionTextSize = styles.getCallToActionTextSize();
        if (callToActionTextSize > 0) {
            if (callToActionView != null) {
                // setTextSize with a plain float takes scaled pixels, so 14 means 14sp.
                callToActionView.setTextSize(callToActionTextSize);
            }
        }

        float primaryViewTextSize = styles.getPrimaryTextSize();
        if (primaryViewTextSize > 0) {
            if (primaryView != null) {
                primaryView.setTextSize(primaryViewTextSize);
            }
        }

        float secondaryViewTextSize = styles.getSecondaryTextSize();
        if (secondaryViewTextSize > 0) {
            if (secondaryView != null) {
                secondaryView.setTextSize(secondaryViewTextSize);
            }
        }

        ColorDrawable callToActionBackgroundColor = styles.getCallToActionBackgroundColor();
        if (callToActionBackgroundColor != null && callToActionView != null) {
            callToActionView.setBackground(callToActionBackgroundColor);
        }

        ColorDrawable primaryViewBackgroundColor = styles.getPrimaryTextBackgroundColor();
        if (primaryViewBackgroundColor != null && primaryView != null) {
            primaryView.setBackground(primaryViewBackgroundColor);
        }

        ColorDrawable secondaryViewBackgroundColor = styles.getSecondaryTextBackgroundColor();
        if (secondaryViewBackgroundColor != null && secondaryView != null) {
            secondaryView.setBackground(secondaryViewBackgroundColor);
        }

        // Typeface and size changes alter measurements, so the view is both redrawn and laid out
        // again.
        invalidate();
        requestLayout();
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Styleables.templateView, 0, 0);
        try {
            // With no templateType attribute, the default template is used.
            templateType = attributes.getResourceId(Styleables.templateViewTemplateType, Layouts.defaultTemplate);
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            attributes.recycle();
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views as children, so the lookups in
        // onFinishInflate find them.
        inflater.inflate(templateType, this);
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        nativeAdView = findViewById(Ids.nativeAdView);
        primaryView = findViewById(Ids.headline);
        secondaryView = findViewById(Ids.body);
        ratingBar = findViewById(Ids.ratingBar);
        callToActionView = findViewById(Ids.callToAction);
        iconView = findViewById(Ids.icon);
        mediaView = findViewById(Ids.mediaView);
        contentBackgroundLayout = findViewById(Ids.background);
    }

    public void setNativeAd(NativeAd nativeAd) {

        this.nativeAd = nativeAd;

        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        Double starRating = nativeAd.getStarRating();
        NativeAd.Image icon = nativeAd.getIcon();
        // An ad without an icon uses its first image instead, if it has one.
        if (icon == null ) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images != null && images.size() > 0) {
                icon =  images.get(0);
            }

        }


        // Views registered with the NativeAdView are the ones the ad SDK treats as its asset
        // views.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);

        nativeAdView.setMediaView(mediaView);

        primaryView.setText(headline);
        callToActionView.setText(cta);

        // Local copy of the body view; setting it to null below hides the body without losing the
        // field.
        TextView bodyView = secondaryView;
        if (null != ratingBar) {
            if (templateType == Layouts.defaultTemplate) {
                // The default template shows either the rating (without body) or the icon.
                if ((starRating == null) || !(starRating > 0)) {
                    ratingBar.setVisibility(GONE);
                } else {
                    ratingBar.setVisibility(VISIBLE);
                    nativeAdView.setStarRatingView(ratingBar);
                    ratingBar.setRating(starRating.floatValue());
                    icon = null;
                    bodyView = null;
                }
            } else {
                if ((starRating == null) || !(starRating > 0)) {
                    ratingBar.setVisibility(GONE);
                } else {
                    ratingBar.setVisibility(VISIBLE);
                    nativeAdView.setStarRatingView(ratingBar);
                    ratingBar.setRating(starRating.floatValue());
                }
            }
        }


        if (icon != null) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageDrawable(icon.getDrawable());
        } else {
            iconView.setVisibility(GONE);
        }

        if (bodyView != null) {
            bodyView.setText(body);
            bodyView.setVisibility(VISIBLE);
            nativeAdView.setBodyView(bodyView);
        } else if (secondaryView != null) {
            secondaryView.setVisibility(GONE);
        }

        // Binding the ad last, after every asset view is registered, ties it to the complete set
        // of views.
        nativeAdView.setNativeAd(nativeAd);
    }

    public void setStyles(TemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }
}
