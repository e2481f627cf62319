/*
 * A singleton wrapper around the legacy android.hardware.Camera for the QR scanner. openDriver
 * must come before startPreview, and requestPreviewFrame works only while a preview is running.
 * Each request delivers one frame to a Handler, and buildLuminanceSource crops that frame to the
 * framing square for decoding. closeDriver stops the preview and releases the camera so that it
 * can be opened again.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera of the QR scanner: preview and single frames for the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    /**
     * Tracks the preview state so start and stop can be called repeatedly, and frame requests are
     * ignored when no preview runs.
     */
    private boolean previewing;

    public static CameraManager get() {
        return INSTANCE;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, and the next
            // line turns that into an IOException.
            camera = Camera.open();
            if (camera == null) throw new IOException("No camera");
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback so that no frame is delivered after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message what (arg1 width, arg2 height, obj data). */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) return;
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** The centred square, three quarters of the shorter side, that the decoder reads. */
    public Rect getFramingRect(int width, int height) {
        // For a 640x480 frame the side is 360, left is 140 and top is 60, giving Rect(140, 60,
        // 500, 420).
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2, top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public CroppedLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRect(width, height);
        return new CroppedLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
    }
}
