/*
 * Exposes the defaultimg drawable resource ID as a constant.
 */
package app.resources;

public abstract class DrawableIds {
  public static final int ID = R.drawable.defaultimg;
}
