/*
 * Entry activity that the notification from NotificationHelper opens. It initializes the promo
 * helper before super.onCreate. Then, depending on PromoPrefs.shouldShowPromo over the default
 * preferences, it either shows a promo splash, handing over MainActivity's intent as a URI string,
 * or starts MainActivity directly and finishes.
 */
package nu.mellera.brightness;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import promo.AppPromoHelper;
import util.PromoPrefs;

public class SplashScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppPromoHelper.init(getApplicationContext(), getString(R.string.promo_stats_server_address_1), getString(R.string.promo_server_app_name), R.style.AppTheme);

        super.onCreate(savedInstanceState);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (PromoPrefs.shouldShowPromo(preferences, true, 200000)) {

            // toUri(0) turns the MainActivity intent into a string that the splash can pass on.
            // This branch does not finish the activity itself.
            AppPromoHelper.showSplash(this, R.layout.promo_logo, new Intent(SplashScreenActivity.this, MainActivity.class).toUri(0), getString(R.string.promo_server_app_name), getString(R.string.promo_splash_notification_text), getString(R.string.promo_splash_notification_button_txt), 8000);

        } else {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing here means back from MainActivity does not return to this screen.
            finish();
        }


    }
}
