/*
 * Tests the lamp control page against virtual lamps. start() builds a three-lamp network and fills
 * the main page's device section, openLamp long-presses a lamp's tile to reach its
 * ContentActivity, and drag() lays out a view at a fixed size before sending one touch down and
 * up. Each test then reads the virtual lamps' fields to see which commands arrived. The assertions
 * treat lamps[0], [1] and [2] as the lamps at mesh addresses 1, 2 and 3, in the order their types
 * are given to network.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GroupListAdapter;
import unnamed.LightAppState;
import unnamed.LightInfo;
import unnamed.MeshCommands;
import unnamed.MeshWarmCoolFragment;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own driver, which
     * tearDown closes.
     */
    private final AppDriver driver = new AppDriver();
    private VirtualLamp[] lamps;
    private MainActivity main;

    @After
    public void tearDown() {
        driver.close();
    }

    private void start() {
        lamps = driver.network("Home", 0xA101, 0xA401, 0xA501);
        main = driver.mainPage();
        RecyclerView list = main.findViewById(R.id.device_list);
        // Binding the list's second row and then idling 2.1 s lets the device section's grid fill
        // before openLamp reads it.
        driver.itemAt(list, 1);
        driver.idle(2100);
    }

    /** Long-presses the lamp in the main page's device grid and opens the page it starts. */
    private ContentActivity openLamp(int address) {
        RecyclerView list = main.findViewById(R.id.device_list);
        RecyclerView grid = driver.itemAt(list, 1).findViewById(R.id.specific_data_recyclerView);
        GroupListAdapter adapter = (GroupListAdapter) list.getAdapter();
        // The tile position is the index of the first device whose meshAddress matches; if none
        // matches, position ends at the list size, one past the last tile.
        int position = 0;
        for (LightInfo light : adapter.deviceAdapter.devices) {
            if (light.meshAddress == address) break;
            position++;
        }
        // The long press goes to the tile's click area, which is the view that opens the lamp's
        // page.
        driver.itemAt(grid, position).findViewById(R.id.llayout_click_area).performLongClick();
        return driver.follow(main, ContentActivity.class);
    }

    private static Fragment page(ContentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_content);
    }

    /** Drags on a view laid out at the given size, from (x, y) and released there. */
    private void drag(View view, int width, int height, float x, float y) {
        // Measuring and laying out at an exact size fixes the view's bounds, so a coordinate maps
        // to a known spot. On a 200×200 picker, (200, 100) is the middle of the right edge.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        long now = SystemClock.uptimeMillis();
        // Down and up share one point and one time, so this is a tap with no movement; the 100 ms
        // idle lets posted sends run before the lamps are read.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        driver.idle(100);
    }

    @Test
    public void pickerAndBarChangeTheLampsColourAndLevel() {
        start();
        ContentActivity content = openLamp(1);
        drag(content.findViewById(R.id.custom_view_color_picker_view), 200, 200, 200, 100);
        // The right-edge middle of the picker gives pure red, 255, 0, 0.
        assertEquals(255, lamps[0].red);
        assertEquals(0, lamps[0].green);
        assertEquals(0, lamps[0].blue);
        // The bar's level is proportional to x: 60 of 200 px gives 30, and later 120 of 200 px
        // gives 60.
        drag(content.findViewById(R.id.csGrayLevel), 200, 40, 60, 20);
        assertEquals(30, lamps[0].level);
        // The second lamp still has a green of 255, so the commands for address 1 did not reach
        // it.
        assertEquals(255, lamps[1].green);

        ContentActivity warmCool = openLamp(2);
        // The same spot on a warm/cool lamp's picker sets warm 255 and cool 0 instead of an RGB
        // colour.
        drag(warmCool.findViewById(R.id.custom_view_color_picker_view), 200, 200, 200, 100);
        assertEquals(255, lamps[1].warm);
        assertEquals(0, lamps[1].cool);
        ContentActivity single = openLamp(3);
        drag(single.findViewById(R.id.csGrayLevel), 200, 40, 120, 20);
        assertEquals(60, lamps[2].level);
    }

    @Test
    public void presetTapSendsThePresetAndAnEditedPresetIsShownAfterReopening() {
        start();
        ContentActivity content = openLamp(1);
        content.findViewById(R.id.iv_ctrl_6).performClick();
        driver.idle(100);
        assertEquals(0, lamps[0].red);
        assertEquals(255, lamps[0].blue);

        // A long press opens the preset editor; the started intent is captured and launched by
        // hand so the editor can be driven.
        content.findViewById(R.id.iv_ctrl_1).performLongClick();
        Intent edit = shadowOf(content).getNextStartedActivity();
        InfoChangeActivity editor = driver.start(InfoChangeActivity.class, edit);
        ((EditText) editor.findViewById(R.id.color_lump_name)).setText("Mint");
        View picker = editor.findViewById(R.id.custom_view_color_picker_view);
        // The top middle of the picker sends a colour with no blue.
        drag(picker, 200, 200, 100, 0);
        assertEquals(0, lamps[0].blue);
        // A move right after a sent one waits for the throttle; the finger's lift is sent.
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 200, 0));
        driver.idle(0);
        assertEquals(0, lamps[0].blue);
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 0, 0));
        editor.findViewById(R.id.color_lump_set_done).performClick();
        assertTrue(editor.isFinishing());

        // The page is reopened so that the preset's name and colour are read back from where the
        // editor saved them.
        content = openLamp(1);
        driver.idle(100);
        assertEquals("Mint", ((TextView) content.findViewById(R.id.tv_ctrl_1)).getText().toString());
        content.findViewById(R.id.iv_ctrl_1).performClick();
        driver.idle(100);
        assertEquals(lamps[0].green, 255);
    }

    @Test
    public void warmCoolPageShowsTheReportedWarmLevel() {
        start();
        // The lamp's state is set before the page opens. powerOn(2) makes the lamp report it, and
        // the page shows a warm level of 204 of 255, which is 0.8.
        lamps[1].green = 0;
        lamps[1].warm = 204;
        lamps[1].cool = 51;
        ContentActivity warmCool = openLamp(2);
        MeshCommands.powerOn(2);
        driver.idle(100);
        assertEquals(0.8f, ((MeshWarmCoolFragment) page(warmCool)).hsvPoint[1], 0.01f);
    }

    @Test
    public void allLampsAndAGroupGetTheCommand() {
        start();
        // The group check below needs group 0x8011 to reach only the lamp at address 3 after this
        // call.
        MeshCommands.requestDeviceStatus(3, 0x8011);
        driver.idle(100);
        ContentActivity all = driver.start(ContentActivity.class,
                new Intent(main, ContentActivity.class).putExtra("mCurrMeshAddress", 0xFFFF));
        drag(all.findViewById(R.id.custom_view_color_picker_view), 200, 200, 200, 100);
        for (VirtualLamp lamp : lamps) assertEquals(0, lamp.blue);

        ContentActivity group = driver.start(ContentActivity.class,
                new Intent(main, ContentActivity.class).putExtra("mCurrMeshAddress", 0x8011));
        // The left-edge middle gives blue 255 on the group's lamp, while lamp 1 keeps the blue of
        // 0 it was given by the previous drag.
        drag(group.findViewById(R.id.custom_view_color_picker_view), 200, 200, 0, 100);
        assertEquals(255, lamps[2].blue);
        assertEquals(0, lamps[0].blue);

        // A page for a lamp that is no longer stored closes.
        ContentActivity gone = driver.start(ContentActivity.class,
                new Intent(main, ContentActivity.class).putExtra("mCurrMeshAddress", 9));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void sceneTabListsTheTypesScenesAndOpensTheirPage() {
        start();
        ContentActivity warm = openLamp(2);
        // The breath tab replaces the page fragment with a grid of the lamp type's scenes.
        warm.findViewById(R.id.tv_dev_ctrl_breath).performClick();
        driver.idle(100);
        GridView scenes = (GridView) page(warm).getView();
        assertEquals(2, scenes.getAdapter().getCount());
        // Tapping scene 1 starts MoreActivity with page_type 6 for the same lamp address.
        scenes.performItemClick(null, 1, 0);
        Intent scene = shadowOf(warm).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals(6, scene.getIntExtra("page_type", -1));
        assertEquals(2, scene.getIntExtra("mCurrMeshAddress", -1));

        ContentActivity colour = openLamp(1);
        colour.findViewById(R.id.tv_dev_ctrl_breath).performClick();
        driver.idle(100);
        // A colour lamp lists 8 scenes, while the warm/cool lamp above lists 2.
        assertEquals(8, ((GridView) page(colour).getView()).getAdapter().getCount());
    }
}
