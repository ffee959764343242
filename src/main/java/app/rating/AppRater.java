/*
 * Counts launches in the apprater preferences and shows a rating dialog once at least ten have
 * been recorded. After that, either button stores dontshowagain, so shouldShowRater returns false
 * from then on. Showing the dialog zeroes the count and the first-launch time, so cancelling it
 * starts a new run of ten launches. openStorePage opens the store listing through a market: URI
 * and falls back to the Play web page, and every dialog path ends by finishing the context when it
 * is an Activity.
 */
package app.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import util.AppRegular;

public abstract class AppRater {

  /**
   * Failures while finishing are caught and passed to AppRegular.logException, so callers continue.
   */
  private static void finishIfActivity(Context context) {
    try {
      if (context instanceof Activity) {
        ((Activity) context).finish();
      }
    } catch (Exception e) {
      AppRegular.logException(e);
    }

  }

  public static void openStorePage(Context context) {
    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    // The store page is kept out of the back stack and opens in a task separate from the app.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      // Reached only when nothing handles market: URIs; a failure of this web fallback is logged,
      // not thrown.
      try {
        context.startActivity(
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
      } catch (Exception e1) {
        AppRegular.logException(e1);
      }
    }

  }

  /**
   * Returns true only on the call that shows the dialog; every other call just records a launch,
   * unless dontshowagain is set.
   */
  public static boolean shouldShowRater(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    if (prefs.getBoolean("dontshowagain", false)) {
      return false;
    } else {
      SharedPreferences.Editor editor = prefs.edit();
      // Example: with nine launches stored, this call makes 10 and the threshold below is met.
      long launch_count = prefs.getLong("launch_count", 0L) + 1L;
      editor.putLong("launch_count", launch_count);
      long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
      // Zero means unset, so the first call stores the current time, which stays until
      // showRatingDialog zeroes it.
      if (date_firstLaunch == 0L) {
        date_firstLaunch = System.currentTimeMillis();
        editor.putLong("date_firstlaunch", date_firstLaunch);
      }

      editor.apply();
      if (launch_count >= 10L && System.currentTimeMillis() >= date_firstLaunch) {
        showRatingDialog(context);
        return true;
      } else {
        return false;
      }
    }
  }

  static void closeActivity(Context context) {
    finishIfActivity(context);
  }

  private static void showRatingDialog(Context context) {
    SharedPreferences.Editor prefsEditor = context.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit();
    if (prefsEditor != null) {
      prefsEditor.putLong("launch_count", 0L);
      prefsEditor.putLong("date_firstlaunch", 0L);
      prefsEditor.apply();
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(context.getString(R.string.rater_message));
    builder.setPositiveButton(
        context.getString(R.string.rater_okbutton),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (prefsEditor != null) {
              // commit writes synchronously, so the flag is stored before closeActivity can finish
              // the Activity.
              prefsEditor.putBoolean("dontshowagain", true);
              prefsEditor.commit();
            }

            // Store failures are logged so that the dialog is still dismissed and the activity
            // closed.
            try {
              AppRater.openStorePage(context);
            } catch (Exception e) {
              AppRegular.logException(e);
            }

            dialog.dismiss();
            AppRater.closeActivity(context);
          }
        });
    builder.setNeutralButton(
        context.getString(R.string.rater_nobutton),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            if (prefsEditor != null) {
              prefsEditor.putBoolean("dontshowagain", true);
              prefsEditor.commit();
            }

            AppRater.closeActivity(context);
          }
        });
    builder.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            AppRater.closeActivity(context);
          }
        });
    AlertDialog dialog = builder.create();
    dialog.show();
  }
}
