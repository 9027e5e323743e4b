/*
 * Exercises small helpers on their own, outside the ad flow: OAID source lists, the strike-through
 * price span, circle outline clipping, ArrayLuaValue, ElapsedHolder and the screenshot failure
 * report. Each test builds one object directly and inspects the result through Robolectric shadows
 * or ShadowLog, with no state shared between tests.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.tapsdk.tapad.group.ads.AdScreenshotReporter;
import com.tapsdk.tapad.group.ads.DirichletAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** OAID sources, the strike-through span, outline clipping, the Lua array value, the elapsed holder and the failed-screenshot report. */
@RunWith(RobolectricTestRunner.class)
public class TapAdSmallPartsTest {

    @Test
    public void oaidSourcesBuildsAListAndRefusesAnEmptyOne() {
        // Anonymous subclasses give distinct instances, so the list check compares identities.
        OaidSource first = new OaidSource() { };
        OaidSource second = new OaidSource() { };
        OaidSources.Builder builder = new OaidSources.Builder().addSource(first).addSource(second);
        OaidSources built = builder.build();
        // Adding after build must leave the built list unchanged, so build does not hand out the
        // builder's live list.
        builder.addSource(new OaidSource() { });
        assertEquals(Arrays.asList(first, second), built.sources);
        try {
            // The built list must reject changes with UnsupportedOperationException.
            built.sources.add(first);
            fail("the built list can be changed");
        } catch (UnsupportedOperationException expected) {
        }
        try {
            // Building with no source must throw IllegalStateException.
            new OaidSources.Builder().build();
            fail("built with no source");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void strikeThroughSpanMeasuresAndDrawsAndRestoresThePaint() {
        StrikeThroughSpan span = new StrikeThroughSpan(12, 0xFF112233, 2, 4, RuntimeEnvironment.getApplication());
        // The span's own density is read back so the expectations scale with it.
        float density = span.density;
        Paint paint = new Paint();
        paint.setColor(0xFF000000);
        paint.setTextSize(10);
        Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();

        // Measures characters 4 to 6 of "was 30", that is "30". The width is that text at size 12
        // × density plus 8 × density; at density 1 it is measureText("30") at size 12, plus 8.
        int width = span.getSize(paint, "was 30", 4, 6, metrics);
        Paint big = new Paint();
        big.setTextSize(12 * density);
        assertEquals((int) (big.measureText("30") + 8 * density), width);
        // Measuring must leave the caller's paint at size 10.
        assertEquals(10f, paint.getTextSize(), 0f);

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888));
        // Drawn at x = 5; exactly one line, starting at 5 + 4 × density, and one text run "30" are
        // expected.
        span.draw(canvas, "was 30", 4, 6, 5, 0, 30, 40, paint);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals(1, drawn.getLinePaintHistoryCount());
        assertEquals(5 + 4 * density, drawn.getDrawnLine(0).startX, 0.01f);
        assertEquals(1, drawn.getTextHistoryCount());
        assertEquals("30", drawn.getDrawnTextEvent(0).text);
        // Colour, size and style of the caller's paint come back as they were.
        assertEquals(0xFF000000, paint.getColor());
        assertEquals(10f, paint.getTextSize(), 0f);
        assertEquals(Paint.Style.FILL, paint.getStyle());
    }

    @Test
    public void outlineHelperClipsAViewToACircle() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 200, 100);
        // For a 200×100 view, the circle takes the shorter side: a diameter of 100 centred
        // horizontally gives the rect 50,0,150,100 and radius 50.
        new OutlineHelper().applyCircleClip(view);
        assertTrue(view.getClipToOutline());
        Outline outline = new Outline();
        view.getOutlineProvider().getOutline(view, outline);
        Rect bounds = new Rect();
        assertTrue(outline.getRect(bounds));
        assertEquals(new Rect(50, 0, 150, 100), bounds);
        assertEquals(50f, outline.getRadius(), 0f);
    }

    @Test
    public void arrayLuaValueReadsWritesAndMeasuresAJavaArray() {
        int[] array = {10, 20, 30};
        ArrayLuaValue value = new ArrayLuaValue(array);
        // Lua keys are 1-based: key 1 reads array[0], and LENGTH_KEY gives 3.
        assertEquals(LuaIntValue.of(10), value.get(LuaIntValue.of(1)));
        assertEquals(LuaIntValue.of(3), value.get(ArrayLuaValue.LENGTH_KEY));
        // A key past the end reads as NIL instead of throwing.
        assertSame(LuaObject.NIL, value.get(LuaIntValue.of(4)));

        value.set(LuaIntValue.of(2), LuaIntValue.of(99));
        // Writes go through to the Java array: key 2 lands in array[1].
        assertEquals(99, array[1]);
        // The metatable's LEN function reports the same length as LENGTH_KEY.
        LuaObject length = ((LuaUnaryFunction) value.metatable.get(LuaObject.LEN)).call(value);
        assertEquals(LuaIntValue.of(3), length);
        try {
            // Key 0 lies outside the 1-based range, so the write throws LuaScriptException.
            value.set(LuaIntValue.of(0), LuaIntValue.of(1));
            fail("wrote outside the array");
        } catch (LuaScriptException expected) {
        }

        String[] names = {"a"};
        // Object arrays work too, with the Lua string converted to a Java String.
        new ArrayLuaValue(names).set(LuaIntValue.of(1), LuaStringValue.of("b"));
        assertEquals("b", names[0]);
    }

    @Test
    public void elapsedHolderResets() {
        ElapsedHolder holder = new ElapsedHolder();
        holder.elapsedTime = 1500;
        // reset brings elapsedTime back to 0.
        holder.reset();
        assertEquals(0, holder.elapsedTime);
    }

    @Test
    public void aFailedScreenshotIsReportedAsEvent23() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        View view = new View(activity);
        AdScreenshotReporter.CaptureTask task = new AdScreenshotReporter.CaptureTask(new AdScreenshotReporter(), new DirichletAd() { });
        // Cleared so get(0) below is this task's event.
        ShadowLog.clear();
        // The 2 comes back as image_type=2 in the event and the message as error_msg, on an event
        // starting "23 ".
        new ScreenshotFailureTask(2, new AdScreenshotReporter.CaptureTask.CaptureCallback(task, activity, view),
                "no window", new IllegalStateException("no window")).run();
        String event = ShadowLog.getLogsForTag("TapADEvent").get(0).msg;
        assertTrue(event, event.startsWith("23 ") && event.contains("image_type=2") && event.contains("error_msg=no window"));
    }
}
