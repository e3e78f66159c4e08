/*
 * Scores a QR code matrix for mask selection, using ZXing's ByteMatrix where a cell value of 1 is
 * a dark module. Four independent penalty rules each scan the matrix array and return a weighted
 * count. The weights come from the constants N1 to N4. getDataMaskBit tells whether one of the
 * eight standard mask patterns flips a given cell. No state is shared between calls; each method
 * reads only its arguments.
 */
package com.a.a.i.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskUtil {
    /**
     * Rule 1 adds N1 for each run of five equal cells, plus one for each cell beyond five.
     */
    private static final int N1 = 3;
    private static final int N2 = 3;
    private static final int N3 = 40;
    private static final int N4 = 10;

    private MaskUtil() {
    }

    // Sum of the horizontal and vertical run penalties
    static int applyMaskPenaltyRule1(ByteMatrix matrix) {
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    // Penalty for every 2x2 block of cells with the same value
    static int applyMaskPenaltyRule2(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Rows stop at height - 1 and columns at width - 1 because each block also reads the next
        // row and column. Overlapping blocks each count, so a uniform 3x3 area gives 4 blocks, or
        // 12 points.
        for (int i = 0; i < height - 1; i++) {
            byte[] arrayI = array[i];
            int j = 0;
            while (j < width - 1) {
                byte val = arrayI[j];
                if (val == arrayI[j + 1] && val == array[i + 1][j] && val == array[i + 1][j + 1]) {
                    penalty++;
                }
                j++;
            }
        }
        return penalty * N2;
    }

    // Penalty for finder-like 1:1:3:1:1 patterns next to four light cells, in rows and columns
    static int applyMaskPenaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] arrayY = array[y];
                // The x + 6 guard keeps the seven-cell pattern inside the row. The vertical check
                // below applies the same guard with y.
                if (x + 6 < width && arrayY[x] == (byte) 1 && arrayY[x + 1] == (byte) 0 && arrayY[x + 2] == (byte) 1 && arrayY[x + 3] == (byte) 1 && arrayY[x + 4] == (byte) 1 && arrayY[x + 5] == (byte) 0 && arrayY[x + 6] == (byte) 1) {
                    // The light margin may sit on either side of the pattern. Indices such as x -
                    // 4 can be negative; the helper clamps them.
                    if (isWhiteHorizontal(arrayY, x - 4, x) || isWhiteHorizontal(arrayY, x + 7, x + 11)) {
                        penalty++;
                    }
                }
                if (y + 6 < height && array[y][x] == (byte) 1 && array[y + 1][x] == (byte) 0 && array[y + 2][x] == (byte) 1 && array[y + 3][x] == (byte) 1 && array[y + 4][x] == (byte) 1 && array[y + 5][x] == (byte) 0 && array[y + 6][x] == (byte) 1) {
                    if (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11)) {
                        penalty++;
                    }
                }
            }
        }
        return penalty * N3;
    }

    // True when no cell of the row in [start, end) is set
    private static boolean isWhiteHorizontal(byte[] it, int start, int end) {
        // Clamping makes cells beyond the edge count as light. For example, start -4 and end 0
        // check no cells at all and return true.
        int realStart = Math.max(start, 0);
        int realEnd = Math.min(end, it.length);
        for (int i = realStart; i < realEnd; i++) {
            if (it[i] == (byte) 1) {
                return false;
            }
        }
        return true;
    }

    // True when no cell of the column in rows [start, end) is set
    private static boolean isWhiteVertical(byte[][] it, int column, int start, int end) {
        int realStart = Math.max(start, 0);
        // The clamp uses it.length, the row count, because this range runs down a column.
        int realEnd = Math.min(end, it.length);
        for (int i = realStart; i < realEnd; i++) {
            if (it[i][column] == (byte) 1) {
                return false;
            }
        }
        return true;
    }

    // Penalty for how far the share of set cells is from one half
    static int applyMaskPenaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int arrayIndex = 0;
        int darkCells = 0;
        while (arrayIndex < height) {
            byte[] row = array[arrayIndex];
            int intervalStart = 0;
            while (intervalStart < width) {
                if (row[intervalStart] == (byte) 1) {
                    darkCells++;
                }
                intervalStart++;
            }
            arrayIndex++;
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // Integer division rounds down to whole 10% steps of imbalance. For example, on 21x21 =
        // 441 cells with 260 dark: |520 - 441| = 79, then 79 * 10 / 441 = 1, then 1 * 10 = 10.
        return (Math.abs((darkCells << 1) - total) * 10) / total * N4;
    }

    // True when the given mask pattern flips the cell at (x, y)
    static boolean getDataMaskBit(int maskPattern, int x, int y) {
        int intermediate;
        // Each case reduces the standard mask formula to a value that is zero exactly where the
        // mask applies. Any pattern outside 0 to 7 throws.
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 1;
                break;
            case 1:
                intermediate = y & 1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = ((y / 2) + (x / 3)) & 1;
                break;
            case 5: {
                int product = y * x;
                // Both terms are non-negative for non-negative coordinates, so the sum is zero
                // only when x * y is divisible by 6.
                intermediate = (product & 1) + (product % 3);
                break;
            }
            case 6: {
                int product = y * x;
                intermediate = ((product & 1) + (product % 3)) & 1;
                break;
            }
            case 7:
                intermediate = ((y * x % 3) + ((y + x) & 1)) & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    // Penalty for runs of five or more equal cells along rows or columns
    private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
        int penalty = 0;
        int firstDim = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        int secondDim = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getArray();
        for (int i = 0; i < firstDim; i++) {
            int numSameBitCells = 0;
            // The sentinel -1 makes the first cell of each line start a new run with a count of 1.
            int prevBit = -1;
            for (int j = 0; j < secondDim; j++) {
                byte bit = isHorizontal ? array[i][j] : array[j][i];
                if (bit == prevBit) {
                    numSameBitCells++;
                } else {
                    if (numSameBitCells >= 5) {
                        // The run ending here is scored when the value changes. For example, a run
                        // of 7 adds 7 - 5 + 3 = 5.
                        penalty += numSameBitCells - 5 + N1;
                    }
                    numSameBitCells = 1;
                    prevBit = bit;
                }
            }
            // A run that reaches the end of the line has no change after it, so it is scored here.
            if (numSameBitCells >= 5) {
                penalty += numSameBitCells - 5 + N1;
            }
        }
        return penalty;
    }
}
