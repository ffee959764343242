/*
 * Exposes the app_name string resource ID as a constant.
 */
package app.resources;

public abstract class StringIds {
  public static final int ID = R.string.app_name;
}
