/*
 * Exercises three custom widgets inside a Robolectric activity: ColorFilterImageView's tint from
 * its filterColor attribute, RobotoTextView's default typeface, and AutoHorizontalScroller's
 * timing. The scroller test advances the main looper's clock in whole seconds to follow its cycle
 * of scrolling, holding, fading and restarting. It then checks that after the view is detached and
 * reattached, the cycle restarts at the same pace.
 */
package com.garrobex.mobile.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.garrobex.mobile.uicore.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void colorFilterImageViewTintsWithItsFilterColor() {
        // The attribute value is an ARGB hex color.
        ColorFilterImageView tinted = new ColorFilterImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.filterColor, "#ff808080").build());
        ColorFilterImageView plain = new ColorFilterImageView(activity, Robolectric.buildAttributeSet().build());
        for (ColorFilterImageView view : new ColorFilterImageView[] {tinted, plain}) {
            view.setImageDrawable(new ColorDrawable(Color.RED));
            view.layout(0, 0, 10, 10);
            // The filter is read from the drawable only after drawing, for both views.
            view.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(0xff808080, ((LightingColorFilter) tinted.getDrawable().getColorFilter()).getColorMultiply());
        // Without filterColor, white is used, a multiply that leaves colors unchanged.
        assertEquals(Color.WHITE, ((LightingColorFilter) plain.getDrawable().getColorFilter()).getColorMultiply());
    }

    @Test
    public void robotoTextViewUsesTheMediumFontByDefault() {
        RobotoTextView text = new RobotoTextView(activity, Robolectric.buildAttributeSet().build());
        // The shadow reports the font asset's file name as the family name.
        assertEquals("Roboto-Medium.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void autoHorizontalScrollerScrollsToTheEndThenStartsOver() {
        // The pace is measured below rather than derived from the two int arguments.
        AutoHorizontalScroller scroller = new AutoHorizontalScroller(activity, 100, 20);
        View content = new View(activity);
        content.setMinimumWidth(600);
        // 600 px of content in a 100 px wide parent gives a maximum scroll of 500.
        scroller.addView(content, new LayoutParams(600, 10));
        FrameLayout root = new FrameLayout(activity);
        root.addView(scroller, new FrameLayout.LayoutParams(100, 10));
        activity.setContentView(root);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // it stops at the end and holds it for 5 s, fades out for 1 s, then starts over
        int end = -1;
        // Polls once per simulated second until the position stops changing, capped at 200 steps.
        // end then holds the position where it came to rest.
        for (int i = 0; i < 200 && scroller.getScrollX() != end; i++) {
            end = scroller.getScrollX();
            looper.idleFor(Duration.ofSeconds(1));
        }
        // The resting position is 500 (600 minus 100), within one pixel.
        assertEquals(500, end, 1);
        // 8 s covers the 5 s hold and the 1 s fade. By then the scroller has restarted near the
        // start and is back at full alpha.
        looper.idleFor(Duration.ofSeconds(8));
        assertTrue(scroller.getScrollX() < end / 2);
        assertEquals(1f, scroller.getAlpha(), 0f);
        int from = scroller.getScrollX();
        looper.idleFor(Duration.ofSeconds(2));
        // The pixels covered in 2 s serve as the reference pace.
        int pace = scroller.getScrollX() - from;

        // taken off the screen while it holds the end and put back, it starts over once, at the same pace
        while (scroller.getScrollX() < end) looper.idleFor(Duration.ofSeconds(1));
        root.removeView(scroller);
        looper.idleFor(Duration.ofSeconds(8));
        root.addView(scroller);
        looper.idleFor(Duration.ofSeconds(8));
        from = scroller.getScrollX();
        looper.idleFor(Duration.ofSeconds(2));
        // The same pace, within 2 px, shows that reattaching restarted the scroll only once rather
        // than running two loops together.
        assertEquals(pace, scroller.getScrollX() - from, 2);
    }
}
