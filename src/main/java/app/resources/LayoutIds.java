/*
 * Exposes the starting_activity_view layout resource ID as a constant.
 */
package app.resources;

public abstract class LayoutIds {

  public static final int ID = R.layout.starting_activity_view;

}
