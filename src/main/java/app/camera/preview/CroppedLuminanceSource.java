/*
 * Exposes a rectangle of a row-major luminance byte buffer to ZXing as a LuminanceSource, keeping
 * a reference to the caller's array rather than a copy. Rows and the matrix are read by offset
 * arithmetic from top, left and dataWidth. Optional mirroring reverses each cropped row in that
 * array at construction. A half-size grey ARGB thumbnail can also be rendered from the crop.
 */
package app.camera.preview;

import com.google.zxing.LuminanceSource;

public final class CroppedLuminanceSource extends LuminanceSource {
    private final byte[] data;
    private final int dataHeight;
    private final int dataWidth;
    private final int left;
    private final int top;

    public CroppedLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean mirror) {
        super(width, height);
        // The crop must end inside the buffer: left + width may not exceed dataWidth, nor may top
        // + height exceed dataHeight.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }
        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
        if (mirror) {
            mirrorRows(width, height);
        }
    }

    // Reverses every row of the cropped area in place.
    private void mirrorRows(int width, int height) {
        byte[] matrix = this.data;
        // Example with width 5: mid is start + 2 and right is start + 4, so offsets 0↔4 and 1↔3
        // are swapped and the centre pixel stays. start then moves down one buffer row.
        int start = (this.top * this.dataWidth) + this.left;
        for (int y = 0; y < height; y++) {
            int mid = (width / 2) + start;
            int right = (start + width) - 1;
            for (int x = start; x < mid; x++) {
                byte temp = matrix[x];
                matrix[x] = matrix[right];
                matrix[right] = temp;
                right--;
            }
            start += this.dataWidth;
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
        // The source offset is the crop's top-left corner plus y buffer rows. A caller's row array
        // is reused only when it is long enough.
        System.arraycopy(this.data, ((this.top + y) * this.dataWidth) + this.left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        // An uncropped source hands out its backing array itself, so writes by the caller change
        // the source.
        if (width == this.dataWidth && height == this.dataHeight) {
            return this.data;
        }
        int area = width * height;
        byte[] matrix = new byte[area];
        int inputOffset = (this.top * this.dataWidth) + this.left;
        // A full-width crop is contiguous and copied in one call; narrower crops are copied row by
        // row, stepping dataWidth each time.
        if (width == this.dataWidth) {
            System.arraycopy(this.data, inputOffset, matrix, 0, area);
            return matrix;
        }
        byte[] yuv = this.data;
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuv, inputOffset, matrix, y * width, width);
            inputOffset += this.dataWidth;
        }
        return matrix;
    }

    public int getHalfHeight() {
        return getHeight() / 2;
    }

    /**
     * Integer division rounds down, matching the thumbnail's size: a width of 5 gives 2.
     */
    public int getHalfWidth() {
        return getWidth() / 2;
    }

    // Samples every second pixel of every second row as an opaque grey ARGB value.
    public int[] renderThumbnail() {
        int width = getWidth() / 2;
        int height = getHeight() / 2;
        int[] pixels = new int[width * height];
        byte[] yuv = this.data;
        int inputOffset = (this.top * this.dataWidth) + this.left;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            for (int x = 0; x < width; x++) {
                // Multiplying the unsigned luma by 65793 (0x010101) repeats it in the red, green
                // and blue bytes, and OR-ing in 0xff000000 makes the pixel opaque: 0x80 becomes
                // 0xFF808080.
                pixels[outputOffset + x] = ((yuv[(x * 2) + inputOffset] & 255) * 65793) | 0xff000000;
            }
            // Advances two buffer rows per output row.
            inputOffset += this.dataWidth * 2;
        }
        return pixels;
    }
}
