/*
 * Base activity that adds an in-app review prompt and an in-app update check. onCreate counts a
 * launch and, once the count passes the threshold, requests review details; a later Back press
 * launches the review flow if those details arrived, and leaves the activity only after the flow
 * completes. onCreate also calls checkForAppUpdate, whose result may start an update flow with
 * request code 1103. When that result returns OK, onActivityResult shows a progress dialog and
 * feeds install states into onInstallStateUpdated.
 */
package nu.ixvolin.mylibrary.activity;

import appupdate.UpdateClient;
import appupdate.UpdateClientFactory;
import appupdate.UpdateDetails;

import dialogs.UpdateProgressDialog;

import helpers.LaunchCounter;

import install.InstallStateUpdatedListener;

import review.ReviewClient;
import review.ReviewClientFactory;
import review.ReviewDetails;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;

public abstract class NuKobAppCompatActivity extends AppCompatActivity {

    /**
     * Static, so turning it off affects every subclass; it is read each time checkForAppUpdate
     * runs.
     */
    static protected boolean inAppUpdateEnabled = true;
    /**
     * The launch count must exceed this value, not equal it: with the default 10, a count of 11 is
     * the first to qualify. Subclasses may override it.
     */
    protected int getLaunchCountThreshold() {
        return 10;
    }

    /**
     * Stays null until requestReview succeeds; onBackPressed needs both this and reviewManager.
     */
    private ReviewDetails reviewInfo = null;
    private ReviewClient reviewManager = null;

    /**
     * Created only by checkForAppUpdate; onActivityResult and completeUpdate use it later, so both
     * rely on that call having run.
     */
    UpdateClient appUpdateManager = null;

    /**
     * Does nothing without a manager; any exception is printed and swallowed.
     */
    private void completeUpdate() {
        if (appUpdateManager != null) {
            try {
                appUpdateManager.completeUpdate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts the flow only for availability 2 with update type 0 allowed; its outcome returns to
     * onActivityResult under request code 1103.
     */
    private void startUpdateFlow(UpdateDetails appUpdateInfo) {
        if (appUpdateInfo.getAvailability() == 2) {
            // Request the update.
            if (appUpdateInfo.isTypeAllowed(0)) {
                try {
                    appUpdateManager.startUpdateForResult(
                            appUpdateInfo,
                            0,
                            this,
                            1103);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onInstallStateUpdated(UpdateProgressDialog progressDialog, InstallState state) {
        if (state.installStatus() == 2) {
            // Get download progress
            long bytesDownloaded = state.bytesDownloaded();
            long totalBytes = state.totalBytesToDownload();

            // Update the progress bar with the percentage of the update downloaded
            if (progressDialog != null && progressDialog.isShowing() && totalBytes > 0) {
                // Multiplies before dividing so integer division keeps the percentage: 3,000,000
                // of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25; the totalBytes > 0
                // check above prevents division by zero.
                long progress = (bytesDownloaded * 100) / totalBytes;
                progressDialog.updateProgress(progress);
            }
        } else if (state.installStatus() == 11) {
            // Status 11 completes the update only while the dialog is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                // Call completeUpdate to start the installation
                completeUpdate();
            }
        } else if (state.installStatus() == 6 || state.installStatus() == 5) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each call creates a new client and replaces appUpdateManager.
     */
    protected void checkForAppUpdate() {
        if (!inAppUpdateEnabled) return;

        // Creates instance of the manager.
        appUpdateManager = UpdateClientFactory.create(this);

        appUpdateManager.fetchUpdateDetails().addOnSuccessListener(
                appUpdateInfo -> {
                    startUpdateFlow(appUpdateInfo);
                });
    }

    /**
     * On failure reviewInfo stays null, so Back presses keep their normal behaviour.
     */
    private void onReviewInfoReady(Task<ReviewDetails> reviewInfoTask) {
        if (reviewInfoTask.isSuccessful()) {
            Log.d("golf", "task.isSuccessful");
            // Keep the review info for the review flow
            reviewInfo = reviewInfoTask.getResult();
        } else {
            // There was some problem, continue regardless of the result.
            Log.d("golf", "error = " + reviewInfoTask.getException());
        }
    }

    private void onReviewFlowComplete(Task<Void> flowTask) {
        // The flow has finished; no matter the result, we continue our app flow.
        Log.d("golf", "flow.addOnCompleteListener");
        LaunchCounter.onReviewFlowFinished(this);
        // Calls the superclass directly, because this class's onBackPressed would launch the
        // review again.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update request is handled; a result other than RESULT_OK shows no dialog.
        if (requestCode == 1103) {
            if (resultCode == RESULT_OK) {
                // User has confirmed the update.
                try {
                    final UpdateProgressDialog progressDialog = new UpdateProgressDialog(this);
                    progressDialog.show();
                    // The listener holds this dialog, so each install state update reaches the
                    // dialog shown for this result.
                    InstallStateUpdatedListener globalListener = state -> onInstallStateUpdated(progressDialog, state);

                    // Register a listener for install state updates.
                    appUpdateManager.registerListener(globalListener);
                } catch (Exception ignore) {

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        long launch_count = LaunchCounter.getLaunchCount(this);
        // All three conditions must hold; otherwise Back behaves as usual right away.
        if (launch_count > getLaunchCountThreshold() && reviewManager != null && reviewInfo != null) {
            // Show the review flow; leaving the activity happens once it completes.
            Task<Void> flow = reviewManager.launchReview(this, reviewInfo);
            flow.addOnCompleteListener(task -> onReviewFlowComplete(task));
        } else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        long launchCount = LaunchCounter.countLaunch(this);
        Log.d("golf", "super.onCreate launch_count = " + launchCount + ", " + "APP_LAUNCH_COUNT_TO_SHOW_REVIEW =" + getLaunchCountThreshold());
        // Review details are requested only past the threshold, so on earlier launches
        // reviewManager stays null.
        if (launchCount > getLaunchCountThreshold()) {
            reviewManager = ReviewClientFactory.create(this);
            Task<ReviewDetails> request = reviewManager.requestReview();
            request.addOnCompleteListener(task -> onReviewInfoReady(task));
        }
        checkForAppUpdate();
    }

}
