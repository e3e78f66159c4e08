/*
 * Pins two formatters. Durations in milliseconds become zero-padded minutes and seconds with the
 * remainder dropped, so 1999 ms gives 00:01 and minutes grow past two digits, as in 100:00. Sizes
 * use 1024-based units with one decimal above bytes, so 1536 gives 1.5 KB.
 */
package com.brinetix.sender.player;

import static org.junit.Assert.assertEquals;

import com.peldazo.eshowmedia.util.FormatUtils;

import org.junit.Test;

public class FormatTest {

    @Test
    public void durationsAsMinutesAndSeconds() {
        assertEquals("00:00", FragmentAduio.formatDuration(0));
        assertEquals("00:01", FragmentAduio.formatDuration(1999));
        assertEquals("02:05", FragmentAduio.formatDuration(125000));
        assertEquals("100:00", FragmentAduio.formatDuration(6000000));
    }

    @Test
    public void sizesInBinaryUnits() {
        assertEquals("1023 B", FormatUtils.formatSize(1023));
        assertEquals("1.5 KB", FormatUtils.formatSize(1536));
        assertEquals("5.0 MB", FormatUtils.formatSize(5L << 20));
        assertEquals("2.0 GB", FormatUtils.formatSize(2L << 30));
    }
}
