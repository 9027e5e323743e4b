package com.tapsdk.tapad.h8scratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H8ScratchTest {
    @Test
    public void t() {
        Application app = RuntimeEnvironment.getApplication();
        String PKG = "com.example.advertised";
        ComponentName target = new ComponentName(PKG, PKG + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("advertised");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open/level1"));
        System.out.println("H8 resolve " + app.getPackageManager().resolveActivity(i, 0));
        System.out.println("H8 query " + app.getPackageManager().queryIntentActivities(i, 0));
        shadowOf(app).checkActivities(true);
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        try { a.getBaseContext().startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); System.out.println("H8 started " + shadowOf(a).getNextStartedActivity()+ " app " + shadowOf(app).getNextStartedActivity()); } catch (Exception e) { System.out.println("H8 ex " + e); }
    }
}
