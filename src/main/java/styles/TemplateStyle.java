/*
 * Holds optional overrides for a native ad template, set through chained calls. Each of the four
 * setters fills one group of fields and returns the same object. The getters hand the values back
 * exactly as stored, for the template to apply.
 */
package styles;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

/**
 * Colours, sizes and typefaces for a TemplateView. A null, a zero colour or a zero size leaves the
 * template's own value.
 */
public class TemplateStyle {
    /**
     * Every field stays null or 0 until its setter runs, which by the class rule means the
     * template keeps its own value.
     */
    private ColorDrawable mainBackgroundColor;
    private Typeface primaryTextTypeface;
    private Typeface secondaryTextTypeface;
    private Typeface callToActionTextTypeface;
    /**
     * Colours are packed ARGB ints. Because 0 means no override, fully transparent black
     * (0x00000000) can never be applied as a colour.
     */
    private int primaryTextColor;
    private int secondaryTextColor;
    private int callToActionTextColor;
    /**
     * A size of 0f, the default, also means no override, so only positive or negative values
     * change the template.
     */
    private float primaryTextSize;
    private float secondaryTextSize;
    private float callToActionTextSize;
    private ColorDrawable primaryTextBackgroundColor;
    private ColorDrawable secondaryTextBackgroundColor;
    private ColorDrawable callToActionBackgroundColor;

    /**
     * Returns this so calls can be chained, as in new
     * TemplateStyle().mainBackground(bg).primaryText(tf, c, 14f, null).
     */
    public TemplateStyle mainBackground(ColorDrawable color) {
        mainBackgroundColor = color;
        return this;
    }

    /**
     * Replaces all four primary-text values together. Passing null or 0 for one of them clears an
     * earlier override of that value instead of keeping it.
     */
    public TemplateStyle primaryText(Typeface typeface, int color, float size, ColorDrawable background) {
        primaryTextTypeface = typeface;
        primaryTextColor = color;
        primaryTextSize = size;
        primaryTextBackgroundColor = background;
        return this;
    }

    /**
     * Same all-or-nothing rule as primaryText, for the secondary text group.
     */
    public TemplateStyle secondaryText(Typeface typeface, int color, float size, ColorDrawable background) {
        secondaryTextTypeface = typeface;
        secondaryTextColor = color;
        secondaryTextSize = size;
        secondaryTextBackgroundColor = background;
        return this;
    }

    /**
     * Same all-or-nothing rule for the call-to-action group. Its background is stored in
     * callToActionBackgroundColor.
     */
    public TemplateStyle callToAction(Typeface typeface, int color, float size, ColorDrawable background) {
        callToActionTextTypeface = typeface;
        callToActionTextColor = color;
        callToActionTextSize = size;
        callToActionBackgroundColor = background;
        return this;
    }

    /**
     * The getters return the stored objects themselves. Changing a returned ColorDrawable also
     * changes what this style holds.
     */
    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public Typeface getPrimaryTextTypeface() {
        return primaryTextTypeface;
    }

    public Typeface getSecondaryTextTypeface() {
        return secondaryTextTypeface;
    }

    public Typeface getCallToActionTextTypeface() {
        return callToActionTextTypeface;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public int getCallToActionTextColor() {
        return callToActionTextColor;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public float getCallToActionTextSize() {
        return callToActionTextSize;
    }

    public ColorDrawable getPrimaryTextBackgroundColor() {
        return primaryTextBackgroundColor;
    }

    public ColorDrawable getSecondaryTextBackgroundColor() {
        return secondaryTextBackgroundColor;
    }

    public ColorDrawable getCallToActionBackgroundColor() {
        return callToActionBackgroundColor;
    }
}
