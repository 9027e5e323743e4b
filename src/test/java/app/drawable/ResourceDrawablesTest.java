package app.drawable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDrawablesTest {

    @Test
    public void loadsADrawableByIdAndWrapsIt() {
        Context context = RuntimeEnvironment.getApplication();
        Drawable drawable = ResourceDrawables.getDrawable(context, android.R.drawable.ic_menu_add, null);
        assertNotNull(drawable);
        assertNotNull(ResourceDrawables.getDrawableForContext(context, context, android.R.drawable.ic_menu_add));
        engine.Resource<Drawable> resource = SizedDrawable.wrap(drawable);
        ((engine.Initializable) resource).initialize();
        assertNotSame(resource.get(), resource.get());
    }
}
