package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Exposes a width × height window at (left, top) of a row-major byte image that is dataWidth wide.
 */
public final class CroppedLuminanceSource extends LuminanceSource {

  public final byte[] data;
  public final int dataWidth;
  public final int dataHeight;
  public final int left;
  public final int top;

  public CroppedLuminanceSource(byte[] source, int dataWidth, int dataHeight, int left,
                                int top, int width, int height) {
    super(width, height);
    // Only the right and bottom edges are checked against the data size.
    if (left + width > dataWidth || top + height > dataHeight) {
      throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
    }

    // The array is kept by reference, so later writes to source show through.
    this.data = source;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.left = left;
    this.top = top;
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
    // With dataWidth 640, left 10 and top 20, row 0 starts at 20 * 640 + 10 = 12810.
    int offset = (y + top) * dataWidth + left;
    System.arraycopy(data, offset, row, 0, width);
    return row;
  }

  @Override
  public byte[] getMatrix() {
    int width = getWidth();
    int height = getHeight();

    // If the caller asks for the entire underlying image, save the copy and give them the
    // original data.
    if (width == dataWidth && height == dataHeight) {
      return data;
    }

    int area = width * height;
    byte[] matrix = new byte[area];
    int inputOffset = top * dataWidth + left;

    // If the width matches the full width of the underlying data, perform a single copy.
    if (width == dataWidth) {
      System.arraycopy(data, inputOffset, matrix, 0, area);
      return matrix;
    }

    // Otherwise copy one cropped row at a time.
    byte[] yuv = data;
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
      inputOffset += dataWidth;
    }
    return matrix;
  }

  public Bitmap renderBitmap() {
    int width = getWidth();
    int height = getHeight();
    int[] pixels = new int[width * height];
    byte[] yuv = data;
    int inputOffset = top * dataWidth + left;


    // Copy one cropped row at a time.
    for (int y = 0; y < height; y++) {
      int outputOffset = y * width;
      // Copy pixels into row array
      for (int x = 0; x < width; x++) {
        int grey = yuv[inputOffset + x] & 0xff;

        // Multiplying by 0x010101 copies the byte into R, G and B, so 0x80 becomes 0xFF808080.
        pixels[outputOffset + x] = 0xFF000000 | (((grey * 0x00010101)));
      }
      inputOffset += dataWidth;
    }

    Bitmap dstBitmap = Bitmap.createBitmap(width, height,
        Bitmap.Config.ARGB_8888);
    dstBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return dstBitmap;
  }
}
