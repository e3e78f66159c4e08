package com.a.a.i.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;

public class MaskPenaltyTest {

    private static ByteMatrix matrix(String... rows) {
        ByteMatrix m = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m.getArray()[y][x] = (byte) (rows[y].charAt(x) - '0');
            }
        }
        return m;
    }

    @Test
    public void penaltyRules() {
        // Runs of five or more: seven in a row score 5; rows and columns both count.
        assertEquals(5, MaskUtil.applyMaskPenaltyRule1(matrix("1111111")));
        assertEquals(30, MaskUtil.applyMaskPenaltyRule1(matrix("00000", "00000", "00000", "00000", "00000")));
        // 2x2 blocks: a solid 3x3 holds four.
        assertEquals(12, MaskUtil.applyMaskPenaltyRule2(matrix("111", "111", "111")));
        assertEquals(0, MaskUtil.applyMaskPenaltyRule2(matrix("10", "01")));
        // Finder-like 1:1:3:1:1 with four light cells on one side (the edge counts as light), in a
        // row and in a column; dark cells on both sides score nothing.
        assertEquals(40, MaskUtil.applyMaskPenaltyRule3(matrix("10111010000")));
        assertEquals(40, MaskUtil.applyMaskPenaltyRule3(matrix("1", "0", "1", "1", "1", "0", "1", "0", "0", "0", "0")));
        assertEquals(0, MaskUtil.applyMaskPenaltyRule3(matrix("110111011")));
        // Dark share: 250 of 441 gives 10, 200 of 441 gives 0.
        assertEquals(10, MaskUtil.applyMaskPenaltyRule4(darkCells(21, 250)));
        assertEquals(0, MaskUtil.applyMaskPenaltyRule4(darkCells(21, 200)));
        // Mask patterns.
        assertTrue(MaskUtil.getDataMaskBit(0, 1, 1));
        assertFalse(MaskUtil.getDataMaskBit(0, 1, 2));
        assertTrue(MaskUtil.getDataMaskBit(2, 3, 5));
        assertFalse(MaskUtil.getDataMaskBit(4, 3, 0));
        assertTrue(MaskUtil.getDataMaskBit(5, 2, 3));
        assertFalse(MaskUtil.getDataMaskBit(5, 1, 1));
        assertTrue(MaskUtil.getDataMaskBit(7, 0, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownMaskPatternIsRefused() {
        MaskUtil.getDataMaskBit(8, 0, 0);
    }

    private static ByteMatrix darkCells(int side, int dark) {
        ByteMatrix m = new ByteMatrix(side, side);
        for (int i = 0; i < dark; i++) {
            m.getArray()[i / side][i % side] = 1;
        }
        return m;
    }
}
