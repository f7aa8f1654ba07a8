/*
 * Converts packed ARGB pixels into a ZXing LuminanceSource by computing one grey byte per pixel up
 * front. left and top are fixed at 0, so the source covers the whole image. Rows and the matrix
 * are served from that luminance array.
 */
package app.camera.preview;

import com.google.zxing.LuminanceSource;

public final class GrayscaleLuminanceSource extends LuminanceSource {
    private final byte[] luminance;
    private final int width;
    private final int height;
    private final int left;
    private final int top;

    public GrayscaleLuminanceSource(int width, int height, int[] pixels) {
        super(width, height);
        this.width = width;
        this.height = height;
        this.left = 0;
        this.top = 0;
        this.luminance = new byte[width * height];
        // The pixels array must hold at least width*height entries, and the loop walks it flat
        // rather than row by row.
        for (int y = 0; y < width * height; y++) {
            // Green comes out already doubled, since shifting right by 7 and masking with 510
            // yields 2G. Example: 0xFF102030 gives (16 + 64 + 48) / 4 = 32. Results above 127 wrap
            // to negative bytes with the same bit pattern.
            int pixel = pixels[y];
            // (R + 2G + B) / 4
            this.luminance[y] = (byte) (((((pixel >> 16) & 255) + ((pixel >> 7) & 510)) + (pixel & 255)) / 4);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(this.luminance, ((this.top + y) * this.width) + this.left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        if (width == this.width && height == this.height) {
            // The full-image case returns the internal array itself, not a copy.
            return this.luminance;
        }
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = (this.top * this.width) + this.left;
        if (width == this.width) {
            System.arraycopy(this.luminance, inputOffset, matrix, 0, area);
            return matrix;
        }
        for (int y = 0; y < height; y++) {
            System.arraycopy(this.luminance, inputOffset, matrix, y * width, width);
            inputOffset += this.width;
        }
        return matrix;
    }
}
