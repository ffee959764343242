/*
 * Keeps a list of promo apps from Firebase Realtime Database in the moreapp2 preferences and
 * preloads their images through Glide. start skips the network when the last check is under 48
 * hours old. Otherwise it reads the lastUpdateVersion node, and if that differs from the stored
 * marker it clears Glide's caches and reads the node named by the country code, whose children
 * AppListListener writes as numbered keys such as imgUrl1. Preloading waits for readyToShow, which
 * a background thread sets once the disk cache is cleared, and each successful image load stores
 * its longer side as maxWidth for its index.
 */
package app.rating;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class PromoAppsManager {

  /**
   * Multiplied by 24 in isCheckedRecently, giving a 48-hour window.
   */
  private static final Integer CHECK_INTERVAL_DAYS = 2;
  private static final String DATABASE_VERSION_LABEL = "lastUpdateVersion";
  private static PromoAppsManager instance = null;
  /**
   * Set from the lastUpdateVersion node, and saved to preferences only once AppListListener has
   * stored a new list.
   */
  private String versionMarker = "0";
  private SharedPreferences prefs = null;
  private FirebaseDatabase database = null;

  private String country = "EN";
  /**
   * Volatile because the cache-clearing thread writes it while database callbacks and the delayed
   * retry read it.
   */
  private volatile boolean readyToShow = false;

  /**
   * Static accessors through which the listener classes reach this instance's private state.
   */
  static boolean isReadyToShow(PromoAppsManager manager) {
    return manager.readyToShow;
  }

  static String getVersionMarker(PromoAppsManager manager) {
    return manager.versionMarker;
  }

  static SharedPreferences getPrefs(PromoAppsManager manager) {
    return manager.prefs;
  }

  static void setReadyToShow(PromoAppsManager manager, boolean readyToShow) {
    manager.readyToShow = readyToShow;
  }

  static void setVersionMarker(PromoAppsManager manager, String versionMarker) {
    manager.versionMarker = versionMarker;
  }

  static void loadCachedImagesFor(PromoAppsManager manager, Context context) {
    manager.loadCachedImages(context);
  }

  static int getScreenWidth(PromoAppsManager manager, Context context) {
    return manager.computeScreenWidth(context);
  }

  static void fetchAndCacheImages(PromoAppsManager manager, Context context) {
    manager.fetchAppList(context);
  }

  static void showCachedImagesFor(PromoAppsManager manager, Context context) {
    manager.showCachedImages(context);
  }

  static int toInt(long value) {
    return clampToInt(value);
  }

  private void loadCachedImages(Context context) {
    // Falls back to 30 when no list has ever been stored.
    int imgCount = prefs.getInt("appCount", 30);

    for (int i = 1; i <= imgCount; ++i) {
      // Skips indices without a URL and those whose image already loaded, since maxWidth is
      // written only by a successful load and is removed when a new list rewrites that index.
      if (!prefs.contains("maxWidth" + i) && prefs.contains("imgUrl" + i)) {
        String url = prefs.getString("imgUrl" + i, "");
        cacheImage(context, url, i);
      }
    }

  }

  // -----------------------------------------------
  // get the last update mark and compare to local
  // if they differ, fetch the app list and get the images
  // otherwise, load the cached images
  // -----------------------------------------------
  private void checkUpdateVersion(Context context) {
    database.getReference(DATABASE_VERSION_LABEL)
        .addListenerForSingleValueEvent(
            new ValueEventListener() {
              @Override
              public void onCancelled(DatabaseError error) {
              }

              @Override
              public void onDataChange(DataSnapshot snapshot) {
                // A missing node leaves lastChecked untouched, so the next start queries again.
                if (snapshot.getValue() == null) {
                  return;
                }
                PromoAppsManager.setVersionMarker(PromoAppsManager.this, snapshot.getValue().toString());
                String cachedMarker = getPrefs(PromoAppsManager.this).getString(DATABASE_VERSION_LABEL, "0");
                // Matching markers only renew lastChecked and retry images not yet loaded; a new
                // marker refetches the whole list.
                if (PromoAppsManager.getVersionMarker(PromoAppsManager.this).equals(cachedMarker)) {
                  getPrefs(PromoAppsManager.this).edit().putLong("lastChecked", (new Date()).getTime()).apply();
                  PromoAppsManager.loadCachedImagesFor(PromoAppsManager.this, context);
                } else {
                  PromoAppsManager.fetchAndCacheImages(PromoAppsManager.this, context);
                }

              }
            });
  }

  public static PromoAppsManager getInstance() {
    // Created on the first call and reused afterwards.
    if (instance == null) {
      instance = new PromoAppsManager();
    }

    return instance;
  }

  // ------------------------------------------
  // width of the default display, 512 if unavailable
  // ------------------------------------------
  private int computeScreenWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      Display display = wm.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      return size.x;
    }
    return 512;
  }

  // ----------------------------------------
  // check if the images have been checked within
  // the last CHECK_INTERVAL_DAYS days, return true if they were
  // ----------------------------------------
  private boolean isCheckedRecently() {
    long lastCheckedTime = prefs.getLong("lastChecked", 0L);
    // Example: a check 47 h 59 min ago gives toHours 47, which is under 48, so the result is true;
    // exactly 48 h gives false, as does a stored time at or after now.
    if (lastCheckedTime == 0L) {
      return false;
    } else {
      long now = new Date().getTime();
      return !(lastCheckedTime >= now) && TimeUnit.MILLISECONDS.toHours(now - lastCheckedTime) < 24 * CHECK_INTERVAL_DAYS;
    }
  }

  private void fetchAppList(Context context) {
    (new Thread(
        new Runnable() {
          // Glide's disk cache has to be cleared off the main thread; readyToShow is set only
          // after that finishes, and it gates any preload in AppListListener.
          public void run() {
            Glide.get(context).clearDiskCache();
            setReadyToShow(PromoAppsManager.this, true);
          }
        }))
        .start();
    Glide.get(context).clearMemory();
    database.getReference(country).addListenerForSingleValueEvent(new AppListListener(this, context));
  }

  private void cacheImage(Context context, String url, final int index) {
    BaseRequestOptions options = new RequestOptions();
    options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    try {
      Glide.with(context).load(url).listener(
          new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
              // Returning false keeps Glide's default handling; a failed load stores no maxWidth,
              // so loadCachedImages tries that index again.
              return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
              return this.storeMaxWidth((Drawable) resource, model, target, dataSource, isFirstResource);
            }

            public boolean storeMaxWidth(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
              if (drawable == null) {
                return false;
              } else {
                // Example: a 300 by 500 drawable stores 500 as maxWidth.
                int maxWidth = drawable.getIntrinsicWidth();
                if (maxWidth < drawable.getIntrinsicHeight()) {
                  maxWidth = drawable.getIntrinsicHeight();
                }

                getPrefs(PromoAppsManager.this).edit().putInt("maxWidth" + index, maxWidth).apply();
                return false;
              }
            }
          }
      ).apply(options).preload();
    } catch (Exception e) {
    }

  }

  // ----------------------------------------
  // preload the images of all stored promo apps
  // ----------------------------------------
  private void showCachedImages(Context context) {
    int appCount = prefs.getInt("appCount", 30);

    // Stops at the first index without imgUrl. With appCount 5 and imgUrl3 absent, only 1 and 2
    // are preloaded, while loadCachedImages would skip the gap and go on.
    for (int i = 1; i <= appCount && prefs.contains("imgUrl" + i); ++i) {
      String bitmapPngPath = prefs.getString("imgUrl" + i, "");
      cacheImage(context, bitmapPngPath, i);
    }

  }

  private static int clampToInt(long value) {
    // Out-of-range values become 0, not the nearest bound: 3 stays 3, but 2147483648 gives 0.
    return !(value < Integer.MIN_VALUE) && !(value > Integer.MAX_VALUE) ? (int) value : 0;
  }

  public void start(Context context, String country) {
    try {
      // Opened first because every other method reads prefs; any exception thrown within start is
      // swallowed.
      prefs = context.getSharedPreferences("moreapp2", Context.MODE_PRIVATE);
      // A recent check returns before country is stored or the database is touched.
      if (isCheckedRecently()) {
        loadCachedImages(context);
        return;
      }

      this.country = country;
      database = FirebaseDatabase.getInstance();
      checkUpdateVersion(context);
    } catch (Exception e) {
    }
  }

  // stores the fetched promo app entries in the preferences
  static class AppListListener implements ValueEventListener {
    final PromoAppsManager manager;
    final Context context;

    AppListListener(PromoAppsManager manager, Context context) {
      this.manager = manager;
      this.context = context;
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
      SharedPreferences.Editor editor = getPrefs(manager).edit();
      // appCount is the number of app children, passed through toInt.
      editor.putInt("appCount", toInt(snapshot.getChildrenCount()));
      int screenWidth = getScreenWidth(manager, context);
      // 1-based, to match the loops that read imgUrl1, imgUrl2 and so on.
      int index = 1;

      for (Iterator<DataSnapshot> i = snapshot.getChildren().iterator();
           i.hasNext();
           ++index) {
        DataSnapshot appSnapshot = i.next();
        Iterator<DataSnapshot> i1 = appSnapshot.getChildren().iterator();

        while (i1.hasNext()) {
          DataSnapshot currentValue = i1.next();
          String child = currentValue.getKey();
          Object rawValue = currentValue.getValue();
          // A child with a null value is stored as the string 512.
          String value = rawValue == null ? "512" : rawValue.toString();
          if (child != null && child.equals("imgUrl")) {
            // Example: at a screen width of 1080, the second app's imgUrl U is saved under imgUrl2
            // as U=w1080.
            value = value + "=w" + screenWidth;
            if (PromoAppsManager.getPrefs(manager).contains("maxWidth" + index)) {
              editor.remove("maxWidth" + index);
            }
          }

          editor.putString(child + index, value);
        }
      }

      // The marker is saved only after the list, so a cancelled read leaves the old marker and the
      // next version check fetches again.
      editor.putString("lastUpdateVersion", PromoAppsManager.getVersionMarker(manager));
      editor.putLong("lastChecked", new Date().getTime());
      editor.apply();

      // If the disk cache is already cleared, preloading happens now. Otherwise readiness is
      // checked once more after 3000 ms, and if it is still not ready then, nothing is preloaded.
      if (isReadyToShow(manager)) {
        PromoAppsManager.showCachedImagesFor(manager, context);
        return;
      }

      // new Handler() binds to the looper of the thread running this callback.
      Handler handler = new Handler();
      handler.postDelayed(new ScheduledRefresh(this), 3000L);
    }

    static class ScheduledRefresh implements Runnable {
      final AppListListener listener;

      ScheduledRefresh(AppListListener listener) {
        this.listener = listener;
      }

      public void run() {
        if (PromoAppsManager.isReadyToShow(listener.manager)) {
          PromoAppsManager.showCachedImagesFor(listener.manager, listener.context);
        }

      }
    }
  }
}
