/*
 * Holds three independent helpers: turning a ZXing BitMatrix into an opaque black-and-white
 * ARGB_8888 bitmap, a synchronized gate that lets a call through at most once per time gap, and a
 * color value kept both as HSVA fractions and as packed ARGB. None of them shares state with the
 * others.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import java.util.Locale;

public class AlarmBitmaps {
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are laid out row by row with stride width, so pixel (x, y) sits at y * width + x.
        // Set bits become opaque black and the rest opaque white.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ?
                        0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Time gate: tryAcquire passes only when at least intervalMillis have elapsed since the last
     * call that passed.
     */
    public static class Throttle {

        public long lastTimeMillis = 0;
        public long intervalMillis = 0;

        public Throttle(long msGap) {
            if (msGap < 0) {
                throw new IllegalArgumentException(Throttle.class.getSimpleName() +
                        " Must init with a msGap >= 0");
            }
            intervalMillis = msGap;
            // Backdating by one interval lets the very first tryAcquire pass at once; for example,
            // a gap of 500 ms created at time T starts with lastTimeMillis at T - 500.
            lastTimeMillis = System.currentTimeMillis() - intervalMillis;
        }


        // returns true when the gap has passed and records the time
        public synchronized boolean tryAcquire() {
            // The method is synchronized, so checking and updating the time happen as one step and
            // only one of two simultaneous callers can pass. The gap is measured from the last
            // passing call, not from refused ones.
            long now = System.currentTimeMillis();
            if (now - lastTimeMillis >= intervalMillis) {
                lastTimeMillis = now;
                return true;
            }
            // not allowed.
            return false;
        }
    }

    public static class HsvColor {
        /**
         * Hue, saturation, value and alpha, each stored as a fraction from 0 to 1. Hue is
         * converted to degrees only when talking to Color.
         */
        public double[] hsva = new double[4];
        /**
         * Packed ARGB held in a long; each getter casts it back to int before reading a channel.
         */
        public long argb = 0;

        public int getArgb() {
            return (int) argb;
        }

        public double getAlpha() {
            return this.hsva[3];
        }

        public int getBlue() {
            return Color.blue((int) argb);
        }

        public int getGreen() {
            return Color.green((int) argb);
        }

        public int getRed() {
            return Color.red((int) argb);
        }

        public double getValue() {
            return this.hsva[2];
        }

        public HsvColor(double h, double s, double brightness) {
            this(h, s, brightness, 1.0d);
        }

        public HsvColor(double h, double s, double brightness, double alpha) {
            setHsva(h, s, brightness, alpha);
        }

        public void setHsva(double h, double s, double v, double a) {
            this.hsva[0] = h;
            this.hsva[1] = s;
            this.hsva[2] = v;
            this.hsva[3] = a;
            // Each stored component is clamped to the range 0 to 1; for example, 1.7 becomes 1.0
            // and -0.2 becomes 0.0.
            for (int i = 0; i < this.hsva.length; i++) {
                if (this.hsva[i] > 1.0d) {
                    this.hsva[i] = 1.0d;
                } else if (this.hsva[i] < 0.0d) {
                    this.hsva[i] = 0.0d;
                }
            }
            // Alpha for the packed color comes from the clamped value scaled by 255 and truncated:
            // 0.5 gives (int) 127.5 = 127, and 1.0 gives 255.
            this.argb = (long) Color.HSVToColor((int) (255.0d * this.hsva[3]), new float[]{(float) (h * 360.0d), (float) s, (float) v});
        }

        public HsvColor(int r, int g, int b) {
            this(r, g, b, 255);
        }

        public HsvColor(int r, int g, int b, int alpha) {
            this.argb = (long) Color.argb(alpha, r, g, b);
            float[] hsv = new float[4];
            Color.colorToHSV((int) this.argb, hsv);
            // Color.colorToHSV gives hue in degrees from 0 to 360, and dividing by 360 stores it
            // as a fraction, so 180 becomes 0.5. Only the first three entries are copied into
            // hsva.
            hsv[0] = (float) (hsv[0] / 360.0d);
            for (int i = 0; i < this.hsva.length - 1; i++) {
                this.hsva[i] = (double) hsv[i];
            }
            double[] dArr = this.hsva;
            // Alpha is stored as a fraction: 255 gives 1.0 and 128 gives about 0.502. Anything
            // outside 0 to 255 ends up clamped to 0 to 1 below.
            dArr[3] = alpha / 255.0f;
            if (this.hsva[3] > 1.0d) {
                this.hsva[3] = 1.0d;
            } else if (this.hsva[3] < 0.0d) {
                this.hsva[3] = 0.0d;
            }
        }

        public double getHue() {
            return this.hsva[0];
        }

        public double getSaturation() {
            return this.hsva[1];
        }

        @Override
        public String toString() {
            // Formats with the device locale, printing alpha and HSV as decimals and the red,
            // green and blue channels in hex.
            return String.format(Locale.getDefault(), "A:%4f / R: %x G:%x B:%x / H:%4f S:%4f B:%4f", new Object[]{Double.valueOf(getAlpha()), Integer.valueOf(getRed()), Integer.valueOf(getGreen()), Integer.valueOf(getBlue()), Double.valueOf(getHue()), Double.valueOf(getSaturation()), Double.valueOf(getValue())});
        }
    }
}
