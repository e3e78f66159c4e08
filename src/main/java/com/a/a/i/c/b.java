package com.a.a.i.c;

/**
 * A matrix of cells, row by row; d reads set cells as 1.
 */
public final class b {
    private final byte[][] bytes;
    private final int width;
    private final int height;

    public b(int width, int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int a() {
        return height;
    }

    public int b() {
        return width;
    }

    public byte[][] c() {
        return bytes;
    }
}
