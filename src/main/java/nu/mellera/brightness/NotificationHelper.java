/*
 * Builds the ongoing, minimum-priority notification for a foreground service. On Android O and
 * later it first creates the channel "<package>.one", and tapping the notification opens
 * SplashScreenActivity. buildNotification returns null when the context is null or the status icon
 * drawable is missing, so callers must handle null. getBannerHeight returns the smart-banner
 * height in pixels for the given context.
 */
package nu.mellera.brightness;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdSize;

class NotificationHelper {

    public static void setNotificationLabel(Notification notification, String label) {
    }

    public Notification buildNotification(Context context, boolean isPro) {
        if (context == null) {
            return null;
        }

        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String packageName = context.getPackageName();
        // For this package the id is "nu.mellera.brightness.one". Creating a channel that already
        // exists with that id does not create a second one.
        String NOTIFI_CHANNEL_ID = packageName + ".one";
        // On O and later the channel's IMPORTANCE_MIN sets how the notification shows; the
        // builder's PRIORITY_MIN below covers older versions.
        int importance = NotificationManager.IMPORTANCE_MIN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(NOTIFI_CHANNEL_ID,
                    context.getString(R.string.channel_name), importance);
            mChannel.enableLights(false);
            mChannel.setShowBadge(true);
            if (nm != null) {
                nm.createNotificationChannel(mChannel);
            }
        }


        // getIdentifier returns 0 when no such drawable exists, and the method then returns null.
        int notificationIconId = context.getResources().getIdentifier("ic_stat_image_brightness_7", "drawable",
                packageName);

        if (notificationIconId != 0) {

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, NOTIFI_CHANNEL_ID)
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_MIN)
                            .setSmallIcon(notificationIconId)
                            .setContentTitle(context.getString(R.string.simple_title));

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                builder.setContentText(context.getString(R.string.simple_slogan));
            }

            int iflags;
            // From Android S a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used
            // there and no flags before it.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                iflags = 0;
            } else {
                iflags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashScreenActivity.class), iflags);

            builder.setContentIntent(resultPendingIntent);
            if (resultPendingIntent != null) {
                builder.setContentIntent(resultPendingIntent);
            }
            Notification notification = builder.build();


            // FLAG_NO_CLEAR keeps a clear-all action from removing the notification.
            notification.flags = Notification.FLAG_NO_CLEAR;
            return notification;
        }

        return null;
    }

    public static int getBannerHeight(Context context) {
        return AdSize.SMART_BANNER.getHeightInPixels(context);
    }

}
