package adlib;

/**
 * The attributes that TemplateView reads.
 */
public abstract class Styleables {
    public static final int[] templateView = R.styleable.TemplateView;
    public static final int templateViewTemplateType = R.styleable.TemplateView_templateType;
}
