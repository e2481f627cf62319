package com.braralor.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.ws.mesh.custom.kewazi.R;

import java.io.IOException;

import unnamed.CameraManager;
import unnamed.DecodeThread;

/**
 * Scans a QR code with the camera and returns its text as the extra "res_text".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private DecodeThread decodeThread;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 102) {
                Intent data = new Intent();
                data.putExtra("res_text", ((Result) message.obj).getText());
                setResult(RESULT_OK, data);
                finish();
            } else if (message.what == 103) {
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 201);
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        setResult(RESULT_CANCELED);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            finish();
            return;
        }
        decodeThread = new DecodeThread(this, null, null, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
            }
        });
        decodeThread.start();
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), 201);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (decodeThread != null) {
            Message.obtain(decodeThread.getHandler(), 202).sendToTarget();
            decodeThread = null;
        }
        CameraManager.get().closeDriver();
    }
}
