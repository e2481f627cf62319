/*
 * Turns an Android Bitmap into a ZXing luminance source. The constructor reads every pixel once
 * and stores one grey byte per pixel in row-major order. getMatrix and getRow then serve that
 * array with no further conversion.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

  public final byte[] luminances;

  public BitmapLuminanceSource(Bitmap bitmap) {
    super(bitmap.getWidth(), bitmap.getHeight());
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixel = new int[width * height];
    bitmap.getPixels(pixel, 0, width, 0, 0, width, height);
    luminances = new byte[width * height];

    for (int y = 0; y < height; y++) {
        int offset = y * width;

      for (int x = 0; x < width; x++) {
          int grb = pixel[offset + x];

          // The top eight alpha bits are dropped; only the three colour channels feed the grey
          // value.
          int red = (grb >> 16) & 0xff;
          int green = (grb >> 8) & 0xff;
          int blue = grb & 0xff;

          if((red == green) && (green == blue)) {
              luminances[offset+x] = (byte) red;
          } else {
              // Green counts twice, so grey = (R + 2G + B) / 4. For red 100, green 200 and blue 40
              // that is 540 >> 2 = 135. Grey pixels take the branch above, which gives the same
              // value.
              luminances[offset + x] = (byte) ((red + green + green + blue) >> 2);
          }

      }
    }
  }

  @Override
  public byte[] getMatrix() {
    return luminances;
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    if (y < 0 || y >= getHeight()) {
      throw new IllegalArgumentException("Requested row is outside the image: " + y);
    }
    int width = getWidth();
    // A caller's row is reused when it is long enough; otherwise a new array of width bytes is
    // returned.
    if (row == null || row.length < width) {
      row = new byte[width];
    }
    System.arraycopy(luminances, y * width, row, 0, width);
    return row;
  }
}
