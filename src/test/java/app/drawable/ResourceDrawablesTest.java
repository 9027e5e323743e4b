/*
 * Loads drawables through ResourceDrawables under Robolectric: an app drawable and a framework one
 * both load, and the private static useAppCompat flag is still true afterwards. A SizedDrawable
 * wrapper, once initialized, hands out a new Drawable on each get. A missing resource id ends in
 * the framework's NotFoundException.
 */
package app.drawable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceDrawablesTest {

    @Test
    public void loadsADrawableByIdThroughAppCompatAndWrapsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Drawable drawable = ResourceDrawables.getDrawable(context, com.cocos.game.R.drawable.tapad_reward_close, null);
        assertNotNull(drawable);
        assertNotNull(ResourceDrawables.getDrawableForContext(context, context, android.R.drawable.ic_menu_add));
        // Read by reflection with a null receiver because the field is private and static.
        Field useAppCompat = ResourceDrawables.class.getDeclaredField("useAppCompat");
        useAppCompat.setAccessible(true);
        assertTrue("AppCompat stays on: its classes and resources are all there", useAppCompat.getBoolean(null));
        engine.Resource<Drawable> resource = SizedDrawable.wrap(drawable);
        ((engine.Initializable) resource).initialize();
        // Two gets must give two objects, not one shared Drawable.
        assertNotSame(resource.get(), resource.get());
    }

    @Test
    public void aMissingResourceFallsBackToTheFrameworkWhichReportsIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(Resources.NotFoundException.class, () -> ResourceDrawables.getDrawable(context, 0x7f0fffff, null));
    }
}
