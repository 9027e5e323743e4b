/*
 * A DownloadView that writes download updates into its dialog's progress bar and title. A failure
 * shows the Chinese text for download failed, a finished install shows the text for install
 * complete, and package changes are ignored.
 */
package com.tapsdk.tapad;

/** Moves the floating dialog's progress bar and text with the download. */
public final class FloatingDialogHandler implements DownloadPresenter.DownloadView {
    public final FloatingAdDialogFragment dialog;

    public FloatingDialogHandler(FloatingAdDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onProgress(int progress) {
        if (dialog.progressBar != null) {
            dialog.progressBar.setProgress(progress);
        }
    }

    @Override
    public void onFailed() {
        setText("下载失败");
    }

    @Override
    public void onPackageChanged() {
    }

    @Override
    public void onInstallSuccess() {
        setText("安装完成");
    }

    @Override
    public void onDownloadFailed() {
        setText("下载失败");
    }

    private void setText(String text) {
        // The views exist only after onCreateView, so updates that arrive earlier are dropped.
        if (dialog.titleView != null) {
            dialog.titleView.setText(text);
        }
    }
}
