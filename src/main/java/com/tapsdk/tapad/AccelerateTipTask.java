/*
 * A TimerTask that hides the tapad_accelerate_tip view of a landscape ad activity. The view change
 * itself is posted to the UI thread.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import java.util.TimerTask;

public final class AccelerateTipTask extends TimerTask {
    public final Stub_Standard_Landscape_Activity activity;

    public AccelerateTipTask(Stub_Standard_Landscape_Activity activity) {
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
                // Checked again on the UI thread, because the activity may start finishing between
                // the timer firing and this Runnable running.
                if (activity.isFinishing()) {
                    return;
                }
                activity.findViewById(R.id.tapad_accelerate_tip).setVisibility(View.GONE);
            }
        });
    }
}
