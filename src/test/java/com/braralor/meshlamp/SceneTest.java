/*
 * Exercises the effect pages of MoreActivity against one virtual lamp and checks the colour and
 * level each effect writes to it. The effects covered are breathing from a picked colour, camera
 * and gallery colour picking, shake and dance from accelerometer events, and a swipe on the bomb
 * view. setUp builds a one-lamp "Home" network, opens the main page and idles before any page
 * starts. Camera, sensors, media and gallery are Robolectric shadows fed by hand.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import unnamed.ColorPickFragment;
import unnamed.ShakeDanceFragment;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    private final AppDriver driver = new AppDriver();
    private VirtualLamp lamp;

    @Before
    public void setUp() {
        lamp = driver.network("Home", 0xA101)[0];
        driver.mainPage();
        driver.idle(2100);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    /**
     * Every page targets mesh address 1; page_type selects which effect fragment the page hosts.
     */
    private MoreActivity page(int type) {
        return driver.start(MoreActivity.class, new Intent(driver.app(), MoreActivity.class)
                .putExtra("page_type", type).putExtra("mCurrMeshAddress", 1));
    }

    /**
     * A grid item click with a null view and the position reused as the id, which the page's item
     * listener accepts as a colour choice.
     */
    private void pick(MoreActivity page, int position) {
        GridView colours = page.findViewById(R.id.color_grid);
        colours.performItemClick(null, position, position);
    }

    /**
     * Robolectric creates no real surface, so each callback registered on the fake holder is told
     * the surface exists and then that it measures 640x480.
     */
    private static void surfaceUp(MoreActivity page, int id) {
        SurfaceView preview = page.findViewById(id);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 640, 480);
        }
    }

    @Test
    public void breathingColoursTheLampAndMovesItsLevel() throws Exception {
        MoreActivity page = page(0);
        pick(page, 5);
        // The colour arrives asynchronously, so the test polls for it; the level is then sampled
        // and must move, showing the brightness keeps changing.
        driver.idleUntil(() -> lamp.red == 0);
        assertEquals(255, lamp.blue);
        assertEquals(0, lamp.red);
        int level = lamp.level;
        driver.idleUntil(() -> lamp.level != level);
        assertNotEquals(level, lamp.level);
    }

    @Test
    public void cameraFrameColourGoesToTheLamp() throws Exception {
        shadowOf(driver.app()).grantPermissions(Manifest.permission.CAMERA);
        MoreActivity page = page(1);
        surfaceUp(page, R.id.photo_cam);
        // mCamera is private to ColorPickFragment, so reflection reads it from the fragment hosted
        // in more_function.
        Field field = ColorPickFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(page.getSupportFragmentManager().findFragmentById(R.id.more_function));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A red frame: NV21 with Y 82 and V/U 240/90.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 82);
        // The chroma pairs start right after the luminance plane, so each step of 2 fills one V/U
        // pair.
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        driver.idleUntil(() -> lamp.green == 0 && lamp.blue == 0);
        assertEquals(255, lamp.red);
        assertEquals(0, lamp.green);
        assertEquals(0, lamp.blue);

        // A gallery picture, white with a teal middle: the marker in the middle picks teal.
        Bitmap picture = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // Only the square from 30 to 59 on each axis is teal, so the centre pixel at 45,45 is teal
        // while the edges stay white.
        for (int x = 30; x < 60; x++) {
            for (int y = 30; y < 60; y++) picture.setPixel(x, y, Color.rgb(0, 128, 128));
        }
        Uri uri = Uri.parse("content://gallery/pictures/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are registered for the URI, so when the page opens that URI through the
        // content resolver it decodes this picture.
        shadowOf(driver.app().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        page.findViewById(R.id.pic_pick).performClick();
        // The picker intent started for result is answered with RESULT_OK and the URI as its data,
        // as a gallery app would answer.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        driver.idle(100);
        // After the picture loads, a tap on photo_center and a click on photo_add send the picked
        // colour, which should be 0, 128, 128.
        driver.tap(page.findViewById(R.id.photo_center));
        page.findViewById(R.id.photo_add).performClick();
        driver.idleUntil(() -> lamp.red == 0);
        assertEquals(0, lamp.red);
        assertEquals(128, lamp.green);
        assertEquals(128, lamp.blue);

        // A gallery answer without a picture leaves the picked colour as it was.
        page.findViewById(R.id.pic_pick).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent());
        // Nothing should change here, so there is no condition to wait for; after a fixed wait,
        // blue must still be 128.
        driver.idleReal(300);
        assertEquals(128, lamp.blue);
    }

    @Test
    public void deniedCameraClosesThePage() throws Exception {
        MoreActivity page = page(1);
        surfaceUp(page, R.id.photo_cam);
        // An interrupted request answers with no permissions: no camera is opened.
        page.onRequestPermissionsResult(100, new String[0], new int[0]);
        // After the empty answer mCamera is still null. The explicit denial that follows shows the
        // rationale dialog, and its negative button finishes the page once the looper runs.
        Field field = ColorPickFragment.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        assertNull(field.get(page.getSupportFragmentManager().findFragmentById(R.id.more_function)));
        page.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        driver.idle(0);
        assertTrue(page.isFinishing());
    }

    @Test
    public void shakeAndDanceColourTheLamp() throws Exception {
        SensorManager sensors = (SensorManager) driver.app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow sensor manager before the page starts, so it is
        // present when the page looks for one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MoreActivity page = page(3);
        page.findViewById(R.id.btn_dance).performClick();
        // In dance mode, a single reading at rest with gravity along y turns the lamp pure green.
        motion(sensors, 0, 9.8f, 0);
        driver.idleUntil(() -> lamp.red == 0);
        assertEquals(0, lamp.red);
        assertEquals(255, lamp.green);
        assertEquals(0, lamp.blue);

        page.findViewById(R.id.btn_shake).performClick();
        // After hue 1/3 (green) a shake picks a hue away from green.
        ((ShakeDanceFragment) page.getSupportFragmentManager().findFragmentById(R.id.more_function)).lastRandom = 1 / 3.0;
        // Two readings are sent: one at rest, then one with 12 on x and 8 on z added, a jolt
        // relative to the first.
        motion(sensors, 0, 9.8f, 0);
        motion(sensors, 12f, 9.8f, 8f);
        driver.idleUntil(() -> lamp.red != 0 || lamp.blue != 0);
        assertTrue(lamp.red != 0 || lamp.blue != 0);
    }

    private static void motion(SensorManager sensors, float x, float y, float z) throws InterruptedException {
        // The test sleeps in real time, not on the looper clock, so consecutive readings are at
        // least 100 ms apart by the wall clock.
        Thread.sleep(100);
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, z}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void bombHitColoursTheLamp() throws Exception {
        // Every media source is reported as 200 ms long with no preparation delay, so any sound
        // the page prepares has a known, short length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MoreActivity page = page(5);
        View bomb = page.findViewById(R.id.deng3);
        long now = SystemClock.uptimeMillis();
        // A down event at y 600 and an up event at y 200, 100 ms later on the same x, make an
        // upward swipe of 400 px on the bomb view.
        bomb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 600, 0));
        bomb.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
        // A fixed idle is followed by polling, because the colour lands some time after the swipe;
        // the final colour is 0, 255, 255.
        driver.idle(3000);
        driver.idleUntil(() -> lamp.red == 0);
        assertEquals(0, lamp.red);
        assertEquals(255, lamp.green);
        assertEquals(255, lamp.blue);
    }
}
