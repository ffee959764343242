/*
 * A dialog shown while an app update downloads; it displays the whole-number percentage that
 * MainActivity passes in and can be closed only with its close button.
 */
package nu.mellera.brightness;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

class BrightnessProgressDialog extends Dialog {

    TextView progressText = null;

    public BrightnessProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);

        setContentView(R.layout.update_progress_dialog);

        // Together with the empty onBackPressed, this makes back presses and outside touches do
        // nothing, so close_btn is the only way to dismiss it.
        setCancelable(false);

        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View d) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * The text view is looked up on the first call, so this must run after show() has run onCreate
     * and set the layout. A value of 25 shows "25%".
     */
    public void setProgress(long progress) {

        if (progressText == null) {
            progressText = findViewById(R.id.progress_text);
        }

        String progText = progress + "%";
        progressText.setText(progText);
    }
}
