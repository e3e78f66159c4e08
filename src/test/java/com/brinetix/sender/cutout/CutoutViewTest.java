/*
 * Checks the blink of the view's update element by stepping the paused main looper by exact
 * amounts and reading the background colour after each step. After 200 ms the background is the
 * accent colour, and each further 33 ms flips it between accent and primary. After stopping, a
 * whole second of looper time leaves it on primary.
 */
package com.brinetix.sender.cutout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import com.example.MR.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CutoutViewTest {

    @Test
    public void blinksBetweenTwoColoursAndKeepsTheLastAfterStop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutView view = new CutoutView(activity);
        int accent = ContextCompat.getColor(activity, R.color.colorAccent);
        int primary = ContextCompat.getColor(activity, R.color.colorPrimary);

        view.startBlinking();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(accent, colour(view));
        ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        assertEquals(primary, colour(view));
        ShadowLooper.idleMainLooper(33, TimeUnit.MILLISECONDS);
        assertEquals(accent, colour(view));

        view.stopBlinking();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(primary, colour(view));
    }

    private static int colour(CutoutView view) {
        return ((ColorDrawable) view.findViewById(R.id.update).getBackground()).getColor();
    }
}
