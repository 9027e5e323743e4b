/*
 * Launches the app under Robolectric the way a home screen would and reports where it ends up. It
 * first points the ad SDK at the local AdServer through a system property. It then resolves the
 * package's MAIN/LAUNCHER activity, builds each activity in turn, and follows the next activity it
 * starts for as long as each one finishes itself. The last activity built is printed along with
 * the text of every visible TextView in its window, which collectText gathers depth first.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app here, as a launcher would: the manifest's launcher activity is opened, each
 * screen it hands on to is followed, and the screen it lands on is printed with what it shows.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        // The ad servers' stand-in, and the setting that points the SDK at it.
        System.setProperty("tapad.server", com.tapsdk.tapad.stub.server.AdServer.start());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first resolved launcher is used; a package with none makes get(0) throw before
        // anything is built.
        Intent intent = main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Activity screen = null;
        while (intent != null) {
            System.out.println("start: " + intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
            // A screen that starts another but stays open ends the walk, so screen remains the one
            // that did the starting; a screen that finishes itself hands on to the next.
            if (intent != null && !screen.isFinishing()) {
                break;
            }
        }
        System.out.println("landed on: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectText(root, shown);
        System.out.println("shows: " + (shown.length() == 0 ? "(no views: the game is drawn by the engine)" : shown));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component class that cannot be loaded ends the launch with IllegalStateException
            // wrapping the lookup failure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pre-order walk: a TextView (buttons included, as TextView subclasses) is added before its
     * children, and only its own visibility is checked, not that of its parents.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append("\n  [").append(view.getClass().getSimpleName()).append("] ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
