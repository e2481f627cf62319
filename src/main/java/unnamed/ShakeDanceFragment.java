/*
 * Drives a lamp from the accelerometer in one of two modes. onStart registers the sensor listener
 * and onDestroy removes it. In shake mode the listener watches for a large change in acceleration
 * magnitude, and onShake then vibrates, animates the center image and sends a random hue. In dance
 * mode each accepted reading is turned into a color by updateColorFromAcceleration. Color commands
 * go through TaskExecutor to the mesh address from the activity's intent, which is 65535 when none
 * is given. onClick switches shakeMode and swaps the tab images, backgrounds and title to match.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

public class ShakeDanceFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = ShakeDanceFragment.class.getSimpleName();
    /**
     * Target of every color command; onCreateView reads it from the hosting activity's intent.
     */
    public int meshAddress;

    public ImageView
            shakeMiniImage,
            danceMiniImage,
            centerImage;

    public Button
            shakeButton,
            danceButton;

    public TextView titleText;

    public SensorManager sensorManager;
    public Vibrator vibrator;

    /**
     * true means shake mode and false means dance mode; only onClick changes it, and the sensor
     * listener reads it.
     */
    public boolean shakeMode = true;

    public SensorEventListener shakeListener = new SensorEventListener() {
        // Throttle(80) gates every reading, while Throttle(500) spaces out shakes and is only
        // tried once the magnitude change is large enough.
        AlarmBitmaps.Throttle slowThrottle = new AlarmBitmaps.Throttle(500);
        AlarmBitmaps.Throttle fastThrottle = new AlarmBitmaps.Throttle(80);
        // -100 marks that no reading has arrived yet; a square-root magnitude is never negative,
        // so it cannot match a real value.
        double lastMagnitude = -100;

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!fastThrottle.tryAcquire()) return;
            float x = event.values[0];  // 将手机在各个轴上的受力分状况重新存储
            float y = event.values[1];
            float z = event.values[2];

            if (shakeMode) {
                double value = Math.pow((x * x + y * y + z * z), 0.5); // 三轴平方求和开根号
                // Set only from the first accepted reading and not updated afterwards, so each
                // later reading is compared with that first magnitude.
                if (lastMagnitude == -100) lastMagnitude = value;
                Log.i(TAG, "MedumValue / value / delta: 17.64 / " + value + "/" + (lastMagnitude - value));
                // A shake needs a change of at least 6 m/s²; for example, a baseline near 9.8 at
                // rest and a reading of 16 triggers onShake if the slow throttle allows it.
                if (Math.abs(lastMagnitude - value) >= 6 && slowThrottle.tryAcquire()) onShake();  //阈值判定
            } else {
                updateColorFromAcceleration(event.values);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    public double lastRandom = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_shake_dance, container, false);

        centerImage = (ImageView) view.findViewById(R.id.center_image);
        shakeMiniImage = (ImageView) view.findViewById(R.id.img_shake_mini);
        shakeMiniImage.setOnClickListener(this);
        danceMiniImage = (ImageView) view.findViewById(R.id.img_dance_mini);
        danceMiniImage.setOnClickListener(this);
        shakeButton = (Button) view.findViewById(R.id.btn_shake);
        danceButton = (Button) view.findViewById(R.id.btn_dance);
        shakeButton.setOnClickListener(this);
        danceButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.action_title);

        // Fetched here, before onStart registers the listener; onStart and onDestroy check for
        // null in case this never ran.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        return view;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Stop shake...");
        if (this.sensorManager != null) sensorManager.unregisterListener(shakeListener);
        if (this.vibrator != null) vibrator.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.img_shake_mini:
            case R.id.btn_shake:
                // The guard makes a tap on the tab that is already active do nothing.
                if (!shakeMode) {
                    shakeMiniImage.setImageResource(R.drawable.shake_mini_pic_enable);
                    danceMiniImage.setImageResource(R.drawable.dance_mini_pic_disable);
                    danceButton.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                    shakeButton.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                    shakeButton.setTextColor(getResources().getColor(R.color.status_bar));
                    danceButton.setTextColor(getResources().getColor(R.color.white));

                    centerImage.setImageResource(R.drawable.shake_main_pic);
                    titleText.setText(getResources().getString(R.string.shake_string));

                    shakeMode = true;
                }
                break;
            case R.id.img_dance_mini:
            case R.id.btn_dance:
                if (shakeMode) {
                    shakeMiniImage.setImageResource(R.drawable.shake_mini_pic_disable);
                    danceMiniImage.setImageResource(R.drawable.dance_mini_pic_enable);
                    danceButton.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                    shakeButton.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                    shakeButton.setTextColor(getResources().getColor(R.color.white));
                    danceButton.setTextColor(getResources().getColor(R.color.status_bar));

                    centerImage.setImageResource(R.drawable.dance_main_pic);
                    titleText.setText(getResources().getString(R.string.dance_string));

                    shakeMode = false;
                }
                break;
        }
    }

    public void onShake() {
        Log.i(TAG, "Shaked!");

        // Vibrates for 200 ms.
        if (vibrator != null) vibrator.vibrate(200);
        MeshUtils.AnimHelper.AnimConfig config = new MeshUtils.AnimHelper.AnimConfig();
        config.setDurationScale(0.382f);
        MeshUtils.AnimHelper.buildAnimatorSet(centerImage, 35, config).start();

        // Pick a hue clearly different from the previous one
        double random;
        // Draws again until the hue differs from the last one by 0.3 to 0.7. After 0.1 only values
        // from 0.4 to 0.8 pass; the first shake compares with 0 and accepts 0.3 to 0.7.
        for (random = Math.random(); Math.abs(lastRandom - random) < 0.3 || Math.abs(lastRandom - random) > 0.7; random = Math.random()) {
        }
        lastRandom = random;
        final double hue = random;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The hue argument is the random value in [0,1), with the other two arguments
                // fixed at 1.
                AlarmBitmaps.HsvColor color = new AlarmBitmaps.HsvColor(hue, 1, 1);
                MeshCommands.sendColorCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), color);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "Start shake...");
        if (this.sensorManager != null) {
            // Readings that arrive faster than the fast throttle allows are dropped at the top of
            // onSensorChanged.
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void updateColorFromAcceleration(float[] values) {

        final float absX, absY, absZ;
        // The sign is discarded, so tilting either way along an axis gives the same color.
        absX = Math.abs(values[0]);
        absY = Math.abs(values[1]);
        absZ = Math.abs(values[2]);
        Log.i(TAG, "Acceleration of Gravity, X = " + absX + "" + absY + "" + absZ);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Each axis is divided by the largest one, with a floor of 3, then scaled to
                // 0-255. For example, x=9.8, y=0, z=2 gives (255, 0, 52), and the floor keeps
                // readings below 3 from reaching full intensity.
                float max = absX > absY ? absX : absY;
                max = max < absZ ? absZ : max;
                if (max < 3f) {
                    max = 3f;
                }
                AlarmBitmaps.HsvColor color = new AlarmBitmaps.HsvColor((int) (absX / max * 255), (int) (absY / max * 255), (int) (absZ / max * 255));
                MeshCommands.sendColorCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), color);
            }
        });

    }
}
