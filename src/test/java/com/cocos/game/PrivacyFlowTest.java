/*
 * Checks the first-run privacy flow: PrivacyGateActivity always finishes and routes to
 * PrivacyActivity until agreement is stored, and to AppActivity after that. Agreement is kept as
 * the boolean privacy_agreed in the privacy_prefs preferences. The first test reads that flag
 * back; the second expects the preferences to stay empty when the user backs out.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyFlowTest {

    private static Intent launch(Class<? extends Activity> type) {
        Activity gate = Robolectric.buildActivity(type).setup().get();
        // The condition holds for any other type; for the gate it requires that the gate closes
        // itself rather than staying on screen.
        assertTrue(gate.isFinishing() || type != PrivacyGateActivity.class);
        return shadowOf(gate).getNextStartedActivity();
    }

    @Test
    public void gateOpensPrivacyFirstAndGameAfterAgreeing() {
        Intent first = launch(PrivacyGateActivity.class);
        assertEquals(PrivacyActivity.class.getName(), first.getComponent().getClassName());

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Button agree = privacy.findViewById(R.id.btn_agree);
        assertFalse(agree.getText().toString().isEmpty());
        agree.performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
                .getBoolean("privacy_agreed", false));

        // The same gate, launched again within this test after agreeing, now skips the policy
        // screen because the flag written above is still in preferences.
        assertEquals(AppActivity.class.getName(), launch(PrivacyGateActivity.class).getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensPolicyAndRefusingSavesNothing() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        TextView content = privacy.findViewById(R.id.tv_privacy_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // There must be exactly one clickable span, and it covers just the bracketed policy title,
        // not the text around it.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        Intent view = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(view.getData());

        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        // getNextStartedActivity removes what it returns, so the view intent taken above is gone,
        // and null here shows that backing out started nothing.
        assertEquals(null, shadowOf(privacy).getNextStartedActivity());
    }
}
