/*
 * Shows the privacy consent screen in portrait and blocks progress until the user makes a choice.
 * The layout, text and buttons are looked up by resource name at runtime. The phrase 《隐私政策》 inside
 * the text becomes a link that opens the policy page in a viewer, and the two buttons lead to
 * agree or refuse. Agreeing stores a flag under the same preference file and key that
 * PrivacyGateActivity reads, then starts AppActivity; refusing, or pressing back, closes the app's
 * activities.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 隐私弹窗：用户未同意前展示，必须同意后才能进入 AppActivity。
 */
public class PrivacyActivity extends Activity {

    /**
     * These two names must match the ones in PrivacyGateActivity exactly, or an agreement saved
     * here will not be seen on the next launch.
     */
    private static final String PREFS_NAME = "privacy_prefs";
    private static final String KEY_AGREED = "privacy_agreed";
    private static final String PRIVACY_URL = "https://privacy.example/static/app_privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 禁止点击空白区域关闭弹窗
        setFinishOnTouchOutside(false);

        // Resources are found by name rather than through generated ids, so renaming the layout or
        // any id or string used here breaks the lookup; the view results below are null-checked,
        // so a missing view is skipped.
        int layoutId = getResources().getIdentifier("activity_privacy", "layout", getPackageName());
        setContentView(layoutId);

        // 设置隐私政策内容
        TextView tvPrivacyContent = findViewById(getResources().getIdentifier("tv_privacy_content", "id", getPackageName()));
        if (tvPrivacyContent != null) {
            String content = getResources().getString(getResources().getIdentifier("privacy_content", "string", getPackageName()));

            // 将《隐私政策》变成可点击链接
            SpannableString spannable = new SpannableString(content);
            String targetText = "《隐私政策》";
            // Only the first occurrence of the phrase is linked; if the phrase is absent, start is
            // -1 and the text is shown without a link.
            int start = content.indexOf(targetText);
            if (start >= 0) {
                int end = start + targetText.length();
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL));
                        startActivity(intent);
                    }
                }, start, end, 0);
            }

            tvPrivacyContent.setText(spannable);
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            tvPrivacyContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        int btnAgreeId = getResources().getIdentifier("btn_agree", "id", getPackageName());
        Button btnAgree = findViewById(btnAgreeId);
        if (btnAgree != null) {
            btnAgree.setOnClickListener(v -> agree());
        }

        int btnRefuseId = getResources().getIdentifier("btn_refuse", "id", getPackageName());
        Button btnRefuse = findViewById(btnRefuseId);
        if (btnRefuse != null) {
            btnRefuse.setOnClickListener(v -> refuse());
        }
    }

    private void agree() {
        // apply() writes the flag in the background, so the click does not wait on storage and the
        // gate reads the flag on the next launch.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
        startActivity(new Intent(this, AppActivity.class));
        // Finishing removes this screen, so back from AppActivity does not return to the consent
        // dialog.
        finish();
    }

    private void refuse() {
        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity, so refusing exits instead of continuing.
        finishAffinity();
    }

    /**
     * Back counts as refusal, so the dialog cannot be dismissed without a choice.
     */
    @Override
    public void onBackPressed() {
        refuse();
    }
}
