package org.videolan.libvlc;

/**
 * Stand-in for libVLC's event: its type and one number (for TimeChanged the time in ms).
 */
public class VLCEvent {
    public final int type;
    public final long arg1;

    protected VLCEvent(int type, long arg1) {
        this.type = type;
        this.arg1 = arg1;
    }
}
