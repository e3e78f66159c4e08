/*
 * Unlike the platform class, callbacks registered here are dropped, and createVirtualDisplay wraps
 * the default display, ignoring the requested name, size, density, flags, callback and handler.
 */
package standin;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the capture device's screen projection: its virtual display shows the screen and
 * draws into the surface it is given.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl) {
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        DisplayManagerGlobal global = DisplayManagerGlobal.getInstance();
        return ReflectionHelpers.callConstructor(VirtualDisplay.class,
                ClassParameter.from(DisplayManagerGlobal.class, global),
                ClassParameter.from(Display.class, global.getRealDisplay(Display.DEFAULT_DISPLAY)),
                ClassParameter.from(IVirtualDisplayCallback.class, null),
                ClassParameter.from(Surface.class, surface));
    }
}
