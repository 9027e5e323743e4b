package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The download button's state and text: the presenter's status (1 idle, 2 downloading, 3 paused,
 * 4 downloaded, 5 failed), or 6 when the app is installed.
 */
public final class ButtonTextResolver {
    public final Context context;
    public final DownloadPresenter presenter;
    public final AdInfo adInfo;

    public ButtonTextResolver(Context context, DownloadPresenter presenter, AdInfo adInfo) {
        this.context = context;
        this.presenter = presenter;
        this.adInfo = adInfo;
    }

    public int resolveState() {
        if (presenter == null) {
            return 1;
        }
        return presenter.isAppInstalled() ? 6 : presenter.getDownloadStatus();
    }

    public String resolveText() {
        switch (resolveState()) {
            case 2:
                return presenter.getDownloadProgress() + "%";
            case 3:
                return "继续";
            case 4:
                return "安装";
            case 5:
                return "重试";
            case 6:
                return "打开";
            default:
                return "下载";
        }
    }
}
