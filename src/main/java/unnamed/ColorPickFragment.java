/*
 * Lets the user pick a colour from either the live camera preview or a gallery image, and sends it
 * to a mesh address as a control command. Once camera permission is granted, startPreview
 * registers a frame callback. Each frame goes to a FrameColorTask, which converts the centre pixel
 * from YUV to RGB on a background thread and writes it to mColor. In image mode the draggable
 * mCenter marker is mapped onto the shown bitmap by pickColorAtCenter. The add button, also
 * pressed by autoClick after resume, refreshes the RGB preview and sends the colour. mCameraMode,
 * mColor and mCamera are shared across these paths, and surfaceDestroyed releases the camera.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braralor.permissions.PermissionsListener;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.io.IOException;
import java.util.List;

public class ColorPickFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ColorPickFragment.class.getSimpleName();

    private PermissionsRequester helper;
    private String[] permissions = new String[]{Manifest.permission.CAMERA};

    private ImageView mCenter;
    private ImageView mPhotoView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera;
    /**
     * Latest frame task; onPreviewFrame reads its status to decide whether to start another, and
     * surfaceDestroyed cancels it.
     */
    private FrameColorTask task;

    private Bitmap bitmap;
    /**
     * True while the live preview is shown, false after a gallery image is loaded; it decides
     * whether the marker can be dragged and which source pickColorAtCenter reads.
     */
    private boolean mCameraMode = true;
    /**
     * Last picked colour as ARGB, starting as opaque white; written by FrameColorTask on a
     * background thread and by pickColorAtCenter on the UI thread.
     */
    private int mColor = 0xffffffff;

    private Button mPicPick;
    private Button mCamPick;
    private TextView mAdd;
    private TextView mCancel;

    private View mColorPreview;
    private TextView mRText;
    private TextView mGText;
    private TextView mBText;


    private int mCurrMeshAddress;


    /**
     * Shared end point of both permission-result paths. A denial shows the rationale dialog and
     * leaves mCamera null, so surfaceChanged starts no preview; a grant opens the camera and
     * starts the preview at once.
     */
    private void onCameraPermissionResult(int perCheck) {
        if (perCheck != PackageManager.PERMISSION_GRANTED) {
            String title = getString(R.string.no_camera_permission);
            String content = getString(R.string.tip_no_locate_permission);
            helper.showRationaleDialog(title, content);
            return;
        }
        mCamera = Camera.open();
        startPreview();
    }


    public int updateColorPreview() {
        mColorPreview.setBackgroundColor(mColor);
        int[] RGBs = new int[3];
        RGBs[0] = Color.red(mColor);
        RGBs[1] = Color.green(mColor);
        RGBs[2] = Color.blue(mColor);
        // Rebuilds mColor with full alpha, so for example 0x80FF0000 becomes 0xFFFF0000 and the
        // texts read 255, 0, 0, while the preview background above still used the original alpha.
        mColor = Color.rgb(RGBs[0], RGBs[1], RGBs[2]);
        mRText.setText(RGBs[0] + "");
        mGText.setText(RGBs[1] + "");
        mBText.setText(RGBs[2] + "");
        return mColor;
    }

    /**
     * Configures and starts the preview on mSurfaceHolder; needs mCamera open and runs again from
     * surfaceChanged whenever the surface changes.
     */
    private void startPreview() {

        Camera.Parameters params = mCamera.getParameters();
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        Camera.Size size;
        // Compares only the first two supported sizes to tell whether the list runs largest-first;
        // if so the first entry is taken, otherwise the last.
        if(supportedPreviewSizes.get(0).height >= supportedPreviewSizes.get(1).height){
            size = supportedPreviewSizes.get(0);
        }else {
            size = supportedPreviewSizes.get(supportedPreviewSizes.size() -1);
        }
        params.setPreviewSize(size.width, size.height);
        // Continuous-picture focus is set only if the device lists it; otherwise the default focus
        // mode stays.
        for(String focusMode : params.getSupportedFocusModes()){
            if(focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                break;
            }
        }
        mCamera.setParameters(params);
        mCamera.setDisplayOrientation(90);
        // This callback is what feeds frames to FrameColorTask.
        mCamera.setPreviewCallback(previewCallback);
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            mCamera.cancelAutoFocus();
        } catch (IOException e) {
            // On failure the camera is released and nulled, so surfaceChanged does not retry and
            // FrameColorTask returns early.
            mCamera.release();
            mCamera = null;
            Log.d(TAG, e.getMessage());
        }

        // Keeps the screen on while previewing; surfaceDestroyed clears this flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Gate shared by every FrameColorTask; a frame is converted only when tryAcquire returns true,
     * so many frames leave mColor unchanged.
     */
    private AlarmBitmaps.Throttle mThrottle = new AlarmBitmaps.Throttle(80L);
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null == camera) {
                return;
            }

            // At most one conversion runs at a time: while a task is running, this frame is
            // dropped; a pending task is cancelled and replaced; a finished one is simply
            // replaced.
            if (task != null) {
                switch (task.getStatus()) {
                    case RUNNING:
                        return;
                    case PENDING:
                        task.cancel(false);
                        break;
                    default:
                        break;
                }
            }

            task = new FrameColorTask(data);
            task.execute((Void) null);



        }

    };

    /**
     * Converts one preview frame off the UI thread; its only output is the write to mColor, and
     * nothing is posted back to the UI.
     */
    private class FrameColorTask extends AsyncTask<Void, Void, Void> {

        private byte[] frameData;

        public FrameColorTask(byte[] data) {
            this.frameData = data;
        }

        // Samples the centre pixel of the NV21 preview frame and converts it to RGB
        @Override
        protected Void doInBackground(Void... voids) {
            if (mThrottle.tryAcquire()) {
                if (null == mCamera) {
                    return null;
                }
                int r, g, b;
                // The preview size is read from the camera on each run, so it matches whatever
                // startPreview set.
                Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
                int width = previewSize.width;
                int height = previewSize.height;

                // Index of the centre pixel in the full-size Y plane; for 640x480 this is 320 +
                // 240*640 = 153920.
                int y = (width / 2 + (height / 2) * width);
                // Chroma follows the width*height luma bytes, with one interleaved row per two
                // luma rows. For 640x480: 307200 + 640*120 + 320 = 384320, where V is read and U
                // at the next byte.
                int uvIndex = (width * height) + width * ((height / 2) / 2) + (width / 2);
                int yValue = (frameData[y]) & 0xff;
                int uValue = (frameData[uvIndex + 1]) & 0xff;
                int vValue = (frameData[uvIndex]) & 0xff;

                // YUV-to-RGB with a luma offset of 16 and chroma centred on 128; Y=235 with
                // U=V=128 gives about 254 for each channel, and Y=16 gives 0.
                int r1 = (int) (1.164f * ((float) yValue - 16) + 1.596f * ((float) vValue - 128));
                int g1 = (int) (1.164f * ((float) yValue - 16) - 0.813f * ((float) vValue - 128) - (0.391f * ((float) uValue - 128)));
                int b1 = (int) (1.164f * ((float) yValue - 16) + (2.018f * ((float) uValue - 128)));

                // Each channel is clamped to 0..255, since strong chroma can push the float result
                // outside that range.
                if (r1 < 0)
                    r = 0;
                else if (r1 > 255)
                    r = 255;
                else
                    r = r1;
                if (g1 < 0)
                    g = 0;
                else if (g1 > 255)
                    g = 255;
                else
                    g = g1;
                if (b1 < 0)
                    b = 0;
                else if (b1 > 255)
                    b = 255;
                else
                    b = b1;

                // Packs the channels as opaque ARGB, the same layout that Color.rgb(r, g, b)
                // produces.
                int rgb = (b | (g << 8) | (r << 16) | 0xff000000);

                Log.i(TAG, "R: " + r + " G: " + g + " B:" + b);

                mColor = rgb;
            }
            return null;
        }
    }

    /**
     * Switches back to the live preview and swaps the two buttons' icons; the camera itself is not
     * reopened here.
     */
    private void showCameraView() {
        mPhotoView.setVisibility(View.INVISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        mCameraMode = true;
        mCamPick.setBackgroundResource(R.drawable.icon_camera_white);
        mPicPick.setBackgroundResource(R.drawable.icon_pic_light);
    }


    /**
     * Samples the colour under the centre of the mCenter marker and returns mColor. Camera mode
     * reads the bitmap field; image mode maps the marker centre onto the displayed image. With no
     * bitmap available, mColor comes back unchanged, which in camera mode is the value
     * FrameColorTask last wrote.
     */
    public int pickColorAtCenter() {
        int color = 0xffffffff;
        // Marker centre in its parent's coordinates, from getX/getY plus half its size.
        final int centerX = (int) mCenter.getX() + mCenter.getWidth() / 2;
        final int centerY = (int) mCenter.getY() + mCenter.getHeight() / 2;
        Bitmap currentPreviewBitmap = null;
        if (mCameraMode) {
            currentPreviewBitmap = bitmap;
        } else if (mPhotoView.getDrawable() != null) {
            try {
                currentPreviewBitmap = ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap();
            } catch (ClassCastException e) {
                // A drawable that is not a BitmapDrawable is replaced by the not_support image, so
                // the sampled colour then comes from that picture.
                currentPreviewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_support);
            }
        }
        if (null != currentPreviewBitmap) {
            if (mCameraMode) {
                color = currentPreviewBitmap.getPixel(centerX, centerY);
                mColor = color;
            } else {

                Rect newBounds = new Rect();
                Rect rect = new Rect();
                mPhotoView.getDrawingRect(rect);
                Rect bounds = mPhotoView.getDrawable().getBounds();
                Rect mCropRect;
                // Area of the view actually covered by the scaled image
                double widthPercent = ((double) bounds.width() / bounds.height()) / ((double) rect.width() / rect.height());
                // Above 1 the image is wider in aspect than the view, so it fills the width with
                // bands above and below; a 1000x1000 view and a 2000x1000 image give 2, top 250,
                // bottom 750.
                if (widthPercent > 1) {
                    int top = (int) (rect.height() - rect.width() * bounds.height() / bounds.width()) / 2;
                    int bottom = (int) (rect.height() + rect.width() * bounds.height() / bounds.width()) / 2;
                    mCropRect = new Rect(0, top, (int) rect.right, bottom);
                } else {
                    // Otherwise the image fills the height, with bands left and right computed the
                    // same way.
                    int left = (int) (rect.width() - rect.height() * bounds.width() / bounds.height()) / 2;
                    int right = (int) (rect.width() + rect.height() * bounds.width() / bounds.height()) / 2;
                    mCropRect = new Rect(left, 0, right, rect.height());
                }
                // Fractional position of the marker inside the image area; with crop rect
                // (0,250,1000,750) and centre (500,500) both values are 0.5, selecting the
                // bitmap's middle pixel.
                double bitmapX = (centerX - mCropRect.left) / (double) mCropRect.width();
                double bitmapY = (centerY - mCropRect.top) / (double) mCropRect.height();
                // Strict bounds keep bitmapX and bitmapY below 1, so getPixel stays inside the
                // bitmap; a marker over an empty band yields white.
                if (mCropRect.left < centerX && centerX < mCropRect.right && mCropRect.top < centerY && centerY < mCropRect.bottom) {
                    color = currentPreviewBitmap.getPixel(
                            (int) (bitmapX * currentPreviewBitmap.getWidth()),
                            (int) (bitmapY * currentPreviewBitmap.getHeight()));
                } else {
                    color = Color.rgb(255, 255, 255);
                }

                mColor = color;
            }

        } else {
            Log.d(TAG, "null ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap()" );


        }
        return mColor;
    }

    /**
     * Asks any app handling ACTION_GET_CONTENT for an image; the result returns through the
     * activity to onActivityResult under request code 666. The icons switch to image mode before
     * any result arrives.
     */
    private void openGallery() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 666);
        mCamPick.setBackgroundResource(R.drawable.icon_camera_light);
        mPicPick.setBackgroundResource(R.drawable.icon_pic_white);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 666) {
            // A cancelled or empty pick falls back to the live camera view with a toast.
            if (resultCode != Activity.RESULT_OK || data == null) {
                String failPromt = getResources().getString(R.string.take_pic_fail);
                showToast(failPromt, false);
                showCameraView();
                return;
            }
            // Leaving camera mode lets the marker be dragged and makes pickColorAtCenter sample
            // the loaded image.
            mCameraMode = false;
            Uri uri = data.getData();
            Log.d(TAG, "onActivityResult " + uri);
            mSurfaceView.setVisibility(View.INVISIBLE);
            mPhotoView.setImageURI(uri);
            mPhotoView.setVisibility(View.VISIBLE);
            mPhotoView.postInvalidate();
        }
        // Only on API 23 and later does request 101 re-run the permission handling with the value
        // from ContextCompat.checkSelfPermission.
        if ((requestCode == 101) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            int perCheck = ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
            onCameraPermissionResult(perCheck);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.take_photo, container, false);
        // Falls back to 0xffff when the intent carries no such extra.
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        mAdd = view.findViewById(R.id.photo_add);
        mCancel = view.findViewById(R.id.photo_cancel);
        mPicPick = view.findViewById(R.id.pic_pick);
        mCamPick = view.findViewById(R.id.cam_pick);

        mColorPreview = view.findViewById(R.id.color_preview);
        mRText = view.findViewById(R.id.tv_rgb_r);
        mGText = view.findViewById(R.id.tv_rgb_g);
        mBText = view.findViewById(R.id.tv_rgb_b);

        mAdd.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mPicPick.setOnClickListener(this);
        mCamPick.setOnClickListener(this);
        mCenter = view.findViewById(R.id.photo_center);
        mPhotoView = view.findViewById(R.id.photo_pic);
        mPhotoView.setVisibility(View.INVISIBLE);
        mSurfaceView = view.findViewById(R.id.photo_cam);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Drag handler for the marker; it works only in image mode, while camera-mode touches are
        // consumed without moving it.
        mCenter.setOnTouchListener(new View.OnTouchListener() {
            private int downX = 0;
            private int downY = 0;
            private int viewWidth = 0;
            private int viewHeight = 0;
            private AlarmBitmaps.Throttle throttle = new AlarmBitmaps.Throttle(80L);

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                view.performClick();
                if (mCameraMode) {
                    return true;
                }

                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch offset within the marker and the marker's size are saved at
                        // press time and reused on every move.
                        downX = (int) motionEvent.getX();
                        downY = (int) motionEvent.getY();
                        viewWidth = view.getWidth();
                        viewHeight = view.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Event coordinates are relative to the marker, so adding the shift since
                        // the press to its current left/top makes it follow the finger.
                        int left = view.getLeft() + (int) motionEvent.getX() - downX;
                        int top = view.getTop() + (int) motionEvent.getY() - downY;
                        View parent = mPhotoView;
                        // Clamps the marker so it stays fully inside mPhotoView's frame.
                        if (left < parent.getLeft()) {
                            left = parent.getLeft();
                        } else if (left > parent.getRight() - viewWidth) {
                            left = parent.getRight() - viewWidth;
                        }

                        if (top < parent.getTop()) {
                            top = parent.getTop();
                        } else if (top > parent.getBottom() - viewHeight) {
                            top = parent.getBottom() - viewHeight;
                        }
                        view.layout(left, top, left + viewWidth, top + viewHeight);
                        view.postInvalidate();
                        // Sampling while dragging passes through a separate throttle; the release
                        // below always samples once.
                        if (throttle.tryAcquire()) {
                            pickColorAtCenter();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(TAG, " ACTION_UP event ");
                        pickColorAtCenter();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Opening the camera waits for surface creation, which starts the permission request.
        mSurfaceHolder.addCallback(surfaceCallback);
        helper = new PermissionsRequester(getActivity(), permissions);
        return view;
    }


    @Override
    public void onPause() {
        // Removes the autoClick that onResume schedules.
        TaskExecutor.getInstance().remove(autoClick);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Every button except add gets the pulse animation.
        if (view.getId() != R.id.photo_add) {
            MeshUtils.pulseView(view);
        }
        switch (view.getId()) {
            case R.id.photo_cancel:
                getActivity().finish();
                break;
            case R.id.photo_add:
                // The colour is picked and normalised on the UI thread, then captured as a final
                // value for the sending thread.
                pickColorAtCenter();
                final int color = updateColorPreview();
                TaskExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        // Nine-byte payload: byte 0 is 9, bytes 1 to 3 carry red, green and blue,
                        // bytes 4 to 7 are zero, and byte 8 is 7.
                        byte RGB[] = new byte[9];
                        byte r, g, b;

                        r = (byte) (Color.red(color) & 0xFF);
                        g = (byte) (Color.green(color) & 0xFF);
                        b = (byte) (Color.blue(color) & 0xFF);

                        RGB[0] = 9;
                        RGB[1] = r;
                        RGB[2] = g;
                        RGB[3] = b;
                        RGB[4] = 0x00;
                        RGB[5] = 0x00;
                        RGB[6] = 0x00;
                        RGB[7] = 0x00;
                        RGB[8] = 7;
                        Log.i(TAG, "R: " + r + " G: " + g + " B:" + b + " -- ");
                        MeshCommands.sendCommand(mCurrMeshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), RGB);


                    }
                });

                break;
            case R.id.pic_pick:
                openGallery();
                break;
            case R.id.cam_pick:
                showCameraView();
                break;
        }
    }

    /**
     * Runs onClick(mAdd) on the UI thread, so the current colour is picked and sent without a tap.
     */
    Runnable autoClick = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClick(mAdd);
                }
            });
        }
    };


    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            // The preview starts or restarts only once the camera has been opened.
            if (null != mCamera) {
                startPreview();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // onPermissionsGranted() only opens the camera; the preview starts on the next surfaceChanged or through
            // onCameraPermissionResult. onSettingsCanceled() finishes the activity.
            helper.setListenerAndRequest(new PermissionsListener() {
                @Override
                public void onSettingsCanceled() {
                    getActivity().finish();
                }

                @Override
                public void onPermissionsNeeded(String... permissions) {

                    helper.requestPermissionsNow(permissions);
                }

                @Override
                public void onPermissionsGranted() {
                    mCamera = Camera.open();
                }
            });
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i(TAG, "surfaceDestroyed  ");
            // The frame task is cancelled with interruption before the camera it reads from is
            // released.
            if ((task != null) && (!task.isCancelled())) {
                task.cancel(true);
            }


            if (null != mCamera) {

                // The callback is removed before stopping and releasing, so no frame reaches a
                // released camera.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles request code 100 only, and only on API 23 and later.
        if ((requestCode == 100) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            // Stays PERMISSION_DENIED when CAMERA is not among the returned permissions, as when
            // the request is interrupted.
            int perCheck = PackageManager.PERMISSION_DENIED;
            for (int i = 0; i < permissions.length; i++) {
                if(permissions[i].equals(this.permissions[0])){
                    perCheck = grantResults[i];
                }
            }
            onCameraPermissionResult(perCheck);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TaskExecutor.getInstance().schedule(autoClick, 80L, 0L);
    }
}
