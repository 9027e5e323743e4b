/*
 * A TimerTask that hides the accelerate-tip view of a Stub_Standard_Portrait_Activity by setting
 * it to GONE on the UI thread. It skips the work when the activity is already finishing.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

import java.util.TimerTask;

public final class AccelerateTipHideTask extends TimerTask {

    public final Stub_Standard_Portrait_Activity activity;

    public AccelerateTipHideTask(Stub_Standard_Portrait_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Finishing is checked a second time because the activity can start finishing
                // between posting this runnable and its run on the UI thread.
                if (activity.isFinishing()) {
                    return;
                }
                activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.GONE);

            }
        });
    }
}
