/*
 * The base activity adds two things: transition animations for entering and leaving, and one
 * blocking waiting dialog. The dialog's show and dismiss may be called from worker threads. Both
 * are posted to the UI thread, which is the only thread that touches the dialog field.
 */
package com.pelrelio.base;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    /**
     * Null while no dialog shows; read and written only inside runOnUiThread.
     */
    private ProgressDialog waitingDialog;

    public void playEnterAnim() {
        // Call right after startActivity so that the new screen slides in.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public void playExitAnim() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    /**
     * May be called from any thread; shows at most one waiting dialog.
     */
    public void showWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(BaseActivity.this);
                    // Not cancelable, so the back key can't close it; only dismissWaitingDialog
                    // does.
                    waitingDialog.setCancelable(false);
                    waitingDialog.show();
                }
            }
        });
    }

    /**
     * May be called from any thread.
     */
    public void dismissWaitingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                    // Resetting to null lets the next showWaitingDialog build and show a new
                    // dialog.
                    waitingDialog = null;
                }
            }
        });
    }
}
