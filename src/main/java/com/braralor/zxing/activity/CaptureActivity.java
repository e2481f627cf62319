/*
 * Scans a QR code and returns its text to the caller in the "res_text" extra. When the preview
 * surface exists, the camera permission is requested, and only after it is granted does startScan
 * open the camera through CameraManager. startScan then starts a DecodeThread and asks for a
 * preview frame to be delivered to that thread's handler. The decode side replies through this
 * activity's main-thread handler: message 102 carries a decoded Result and ends the page, and 103
 * asks for another frame. Destroying the surface sends 202 to the decode thread and closes the
 * camera.
 */
package com.braralor.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.permissions.PermissionsListener;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.ws.mesh.custom.kewazi.R;

import java.io.IOException;

import unnamed.CameraManager;
import unnamed.DecodeThread;
import unnamed.PermissionsRequester;

/**
 * Scans a QR code with the camera and returns its text as the extra "res_text".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private DecodeThread decodeThread;
    private PermissionsRequester permissionsRequester;
    /**
     * Runs on the main thread, so finishing the activity and setting its result happen on the UI
     * thread whatever thread posts here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 102) {
                Intent data = new Intent();
                // The Result in obj is required here; any other payload would throw the cast.
                data.putExtra("res_text", ((Result) message.obj).getText());
                setResult(RESULT_OK, data);
                finish();
            } else if (message.what == 103) {
                // Requests the next frame for the decode thread, keeping the scan loop going until
                // a code is found.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 201);
            }
        }
    };

    /**
     * Exposed so the decode side can post its 102 and 103 messages back here.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Set early so leaving by Back or after any failure reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        permissionsRequester = new PermissionsRequester(this, Manifest.permission.CAMERA);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    /** The camera is opened only once its permission is granted; a refusal closes the page. */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        permissionsRequester.setListenerAndRequest(new PermissionsListener() {
            @Override
            public void onPermissionsNeeded(String... permissions) {
                // The requester only signals which permissions are missing; the system dialog is
                // shown by this call.
                permissionsRequester.requestPermissionsNow(permissions);
            }

            @Override
            public void onPermissionsGranted() {
                startScan(holder);
            }

            @Override
            public void onSettingsCanceled() {
                // Declining the settings prompt means there is no camera to use, so the page
                // closes.
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since CAMERA is the only permission asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The holder is fetched again from the view because the one from surfaceCreated isn't
            // kept.
            startScan(((SurfaceView) findViewById(R.id.capture_preview)).getHolder());
        } else {
            // A refusal leads to the rationale dialog; its cancel path reaches onSettingsCanceled,
            // which closes the page.
            permissionsRequester.showRationaleDialog(getString(R.string.no_camera_permission), getString(R.string.tip_no_locate_permission));
        }
    }

    private void startScan(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // If the camera can't be opened the page closes with the cancel result set in
            // onCreate.
            finish();
            return;
        }
        // The result-point callback does nothing, so candidate points aren't drawn.
        decodeThread = new DecodeThread(this, null, null, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
            }
        });
        decodeThread.start();
        CameraManager.get().startPreview();
        // Only one frame is requested here; further frames come from 103 messages.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 201);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (decodeThread != null) {
            // Message 202 goes to the decode thread's handler, and the field is cleared so a later
            // surface event doesn't message that thread again.
            Message.obtain(decodeThread.getHandler(), 202).sendToTarget();
            decodeThread = null;
        }
        // Runs even when scanning never started, for example when the permission was refused.
        CameraManager.get().closeDriver();
    }
}
