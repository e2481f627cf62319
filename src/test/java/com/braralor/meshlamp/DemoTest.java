/*
 * Tests the demo pages. The first test goes from the main page to settings and then to the demo:
 * it checks three demo lamps, flips one lamp's icon with taps, opens the lamp's control page by
 * long press and closes the demo with its back view. The second test adds a group from the main
 * page, opens the demo directly, and rebinds the group list's header holder at position 1 to check
 * that a reused holder shows the group's buttons.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.experience.ExMainActivity;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DeviceAdapter;
import unnamed.DeviceCtrlFragment;
import unnamed.GroupViewHolder;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.close();
    }

    @Test
    public void settingsDemoShowsThreeLampsTapFlipsOneLongPressOpensItsPageAndBackCloses() {
        // A one-lamp network is built only so that the main page can be reached; the demo lamps
        // are separate from it.
        driver.network("Home", 0xA101);
        MainActivity main = driver.mainPage();
        main.findViewById(R.id.enter_setting).performClick();
        SettingActivity settings = driver.follow(main, SettingActivity.class);
        settings.findViewById(R.id.set_demo).performClick();
        ExMainActivity demo = driver.follow(settings, ExMainActivity.class);
        driver.idle(100);
        RecyclerView devices = demo.findViewById(R.id.demo_device_list);
        DeviceAdapter adapter = (DeviceAdapter) devices.getAdapter();
        assertEquals(3, adapter.getItemCount());

        // Each tap on the icon flips the lamp; its state is read from statusCode, which holds the
        // drawable id for off or on.
        driver.tap(driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon));
        assertEquals(R.drawable.icon_device_table_lamp_off, adapter.devices.get(0).statusCode);
        driver.tap(driver.itemAt(devices, 0).findViewById(R.id.iv_device_icon));
        assertEquals(R.drawable.icon_device_table_lamp_on, adapter.devices.get(0).statusCode);

        driver.itemAt(devices, 0).findViewById(R.id.llayout_click_area).performLongClick();
        ContentActivity page = driver.follow(demo, ContentActivity.class);
        // The first demo lamp's page is opened with address -3 and shows DeviceCtrlFragment.
        assertEquals(-3, page.getIntent().getIntExtra("mCurrMeshAddress", 0));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.activity_content) instanceof DeviceCtrlFragment);
        // The back view finishes the demo page itself, not the control page it started.
        demo.findViewById(R.id.ll_back_view).performClick();
        assertTrue(demo.isFinishing());
    }

    @Test
    public void aGroupTileOnARecycledHeaderTileHasItsButtons() {
        driver.network("Home", 0xA101);
        MainActivity main = driver.mainPage();
        // The header row's add-group button creates a group, and the 2.1 s idle lets the creation
        // finish.
        driver.itemAt(main.findViewById(R.id.device_list), 0).findViewById(R.id.main_item_add_group).performClick();
        driver.idle(2100);
        ExMainActivity demo = driver.start(ExMainActivity.class, new Intent(main, ExMainActivity.class));
        driver.idle(100);
        RecyclerView groups = demo.findViewById(R.id.demo_group_list);
        GroupViewHolder header = (GroupViewHolder) groups.getChildViewHolder(driver.itemAt(groups, 0));
        // Binding the header's holder to position 1 copies what RecyclerView does when it reuses a
        // holder, so the group buttons must be made visible again during binding.
        groups.getAdapter().bindViewHolder(header, 1);
        assertEquals(View.VISIBLE, header.settingButton.getVisibility());
        assertEquals(View.VISIBLE, header.deleteButton.getVisibility());
    }
}
