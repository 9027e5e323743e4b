/*
 * A dialog built in code. onCreateView reads the AdInfo argument and creates the title, a 0 to 100
 * horizontal progress bar and a close label. FloatingDialogHandler later updates these views
 * through the public fields. The owner sets downloadPresenter, downloadHandler and callback;
 * release detaches the handler from the presenter and clears all three.
 */
package com.tapsdk.tapad;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The floating dialog of a feed download ad ("extra_ad_info"): the app's name, the download's
 * progress (kept up to date by its FloatingDialogHandler), and a close button.
 */
public class FloatingAdDialogFragment extends DialogFragment {
    public interface Callback {
        default void onClose() {
        }
    }

    public DownloadPresenter downloadPresenter;
    public FloatingDialogHandler downloadHandler;
    public Callback callback;
    public TextView titleView;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing arguments bundle or AdInfo leaves the title empty rather than failing.
        AdInfo adInfo = getArguments() == null ? null : (AdInfo) getArguments().getParcelable("extra_ad_info");
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setText(adInfo != null && adInfo.appInfo != null ? adInfo.appInfo.appName : "");
        root.addView(titleView);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        root.addView(progressBar);
        TextView close = new TextView(getActivity());
        close.setText("X");
        close.setOnClickListener(v -> {
            if (callback != null) {
                // The callback runs before dismissal, and dismissAllowingStateLoss lets closing
                // work even after the activity's state has been saved.
                callback.onClose();
            }
            dismissAllowingStateLoss();
        });
        root.addView(close);
        return root;
    }

    /** Leaves the download presenter; the download itself goes on. */
    public void release() {
        // Detaching happens only when both are set; the fields are then cleared, so a repeated
        // call does nothing.
        if (downloadPresenter != null && downloadHandler != null) {
            downloadPresenter.removeView(downloadHandler);
        }
        downloadPresenter = null;
        downloadHandler = null;
        callback = null;
    }
}
