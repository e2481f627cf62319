package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.experience.ExMainActivity;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceAdapter;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void demoShowsThreeLampsTapFlipsOneAndLongPressOpensItsPage() {
        ExMainActivity demo = driver.start(ExMainActivity.class, new Intent(driver.app(), ExMainActivity.class));
        driver.idle(100);
        RecyclerView devices = demo.findViewById(R.id.demo_device_list);
        DeviceAdapter adapter = (DeviceAdapter) devices.getAdapter();
        assertEquals(3, adapter.getItemCount());

        View first = driver.itemAt(devices, 0);
        View icon = first.findViewById(R.id.iv_device_icon);
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.icon_device_table_lamp_off, adapter.devices.get(0).statusCode);
        icon = driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon);
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.icon_device_table_lamp_on, adapter.devices.get(0).statusCode);

        driver.itemAt(devices, 0).findViewById(R.id.llayout_click_area).performLongClick();
        Intent page = shadowOf(demo).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(-3, page.getIntExtra("mCurrMeshAddress", 0));
    }
}
