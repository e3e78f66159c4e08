package com.a.a.i.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MaskPenaltyTest {

    private static b matrix(String... rows) {
        b m = new b(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m.c()[y][x] = (byte) (rows[y].charAt(x) - '0');
            }
        }
        return m;
    }

    @Test
    public void penaltyRules() {
        // Runs of five or more: seven in a row score 5; rows and columns both count.
        assertEquals(5, d.a(matrix("1111111")));
        assertEquals(30, d.a(matrix("00000", "00000", "00000", "00000", "00000")));
        // 2x2 blocks: a solid 3x3 holds four.
        assertEquals(12, d.b(matrix("111", "111", "111")));
        assertEquals(0, d.b(matrix("10", "01")));
        // Finder-like 1:1:3:1:1 with four light cells on one side (the edge counts as light), in a
        // row and in a column; dark cells on both sides score nothing.
        assertEquals(40, d.c(matrix("10111010000")));
        assertEquals(40, d.c(matrix("1", "0", "1", "1", "1", "0", "1", "0", "0", "0", "0")));
        assertEquals(0, d.c(matrix("110111011")));
        // Dark share: 250 of 441 gives 10, 200 of 441 gives 0.
        assertEquals(10, d.d(darkCells(21, 250)));
        assertEquals(0, d.d(darkCells(21, 200)));
        // Mask patterns.
        assertTrue(d.a(0, 1, 1));
        assertFalse(d.a(0, 1, 2));
        assertTrue(d.a(2, 3, 5));
        assertFalse(d.a(4, 3, 0));
        assertTrue(d.a(5, 2, 3));
        assertFalse(d.a(5, 1, 1));
        assertTrue(d.a(7, 0, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownMaskPatternIsRefused() {
        d.a(8, 0, 0);
    }

    private static b darkCells(int side, int dark) {
        b m = new b(side, side);
        for (int i = 0; i < dark; i++) {
            m.c()[i / side][i % side] = 1;
        }
        return m;
    }
}
