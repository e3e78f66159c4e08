package com.peldazo.eshowmedia.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.MR.R;
import com.peldazo.eshowmedia.state.MediaRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {

    @Test
    public void versionFromTheManifestAndNotEnabledBeforeACast() {
        MediaManager.getInstance().init(RuntimeEnvironment.getApplication(), R.mipmap.ic_launcher, MediaRegistry.mediaTimeout);
        assertEquals(9, MediaManager.getInstance().getAppVersionCode());
        assertFalse(MediaManager.getInstance().isEnabled());
    }
}
