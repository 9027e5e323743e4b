package com.taptap.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stand-in for TapTap sharing (the post is made by the TapTap app, another program). share hands
 * the post to that app: -1 when it is not installed, -2 when it has no screen that takes a share,
 * 0 once it was handed over.
 */
public final class TapTapShareBuilder {
    static final String TAPTAP_PACKAGE = "com.taptap";

    private String title = "";
    private String contents = "";
    private String hashtagIds = "";
    private String groupLabelId = "";
    private String failUrl = "";
    private final ArrayList<Uri> footerImageUrls = new ArrayList<>();

    public TapTapShareBuilder addTitle(String value) {
        title = value;
        return this;
    }

    public TapTapShareBuilder addContents(String value) {
        contents = value;
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String value) {
        hashtagIds = value;
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String value) {
        groupLabelId = value;
        return this;
    }

    public TapTapShareBuilder addFailUrl(String value) {
        failUrl = value;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> value) {
        footerImageUrls.addAll(value);
        return this;
    }

    public Share build() {
        Intent intent = new Intent(footerImageUrls.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(TAPTAP_PACKAGE);
        intent.setType(footerImageUrls.isEmpty() ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, contents);
        intent.putExtra("hashtag_ids", hashtagIds);
        intent.putExtra("group_label_id", groupLabelId);
        intent.putExtra("fail_url", failUrl);
        if (!footerImageUrls.isEmpty()) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(footerImageUrls));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return new Share(intent);
    }

    public static final class Share {
        private final Intent intent;

        Share(Intent intent) {
            this.intent = intent;
        }

        public int share(Activity activity) {
            PackageManager packageManager = activity.getPackageManager();
            try {
                packageManager.getPackageInfo(TAPTAP_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                return -1;
            }
            if (intent.resolveActivity(packageManager) == null) {
                return -2;
            }
            activity.startActivity(intent);
            return 0;
        }
    }
}
