/*
 * Unlike the platform, any non-null result intent yields a projection, and its extras are never
 * read.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the capture device's consent: a RESULT_OK consent with its result intent gives a
 * projection, anything else none.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return Shadow.newInstance(MediaProjection.class, new Class<?>[]{Context.class, IMediaProjection.class},
                new Object[]{RuntimeEnvironment.getApplication(), null});
    }
}
