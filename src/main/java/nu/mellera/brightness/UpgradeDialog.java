package nu.mellera.brightness;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells that the app reopens in a moment to apply the overlay permission.
 */
class UpgradeDialog extends Dialog {

    public UpgradeDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);

        setContentView(R.layout.upgrade_dialog);
    }
}
