/*
 * Shows every lamp of the network as a checkable row and edits one group's membership. The group
 * comes from LightAppState.groupStates by the address in the intent extra; a missing group closes
 * the page at once. lamps and names are filled in the same loop, so a list position maps to the
 * same lamp in both. Each tap sends a MeshCommands request for that lamp and group, updates the
 * group's deviceIds map, and writes the whole membership to the group table.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupInfo;
import unnamed.LightAppState;
import unnamed.LightInfo;
import unnamed.MeshCommands;
import unnamed.StatusBarUtil;

/**
 * The members of a group: every lamp of the network, checked when it is in the group. A tap adds
 * the lamp to the group or removes it, on the lamp and in the group table.
 */
public class GroupEditDevActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_dev);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.main_item_content_color));
        // With no extra the address defaults to 0, which is looked up like any other group
        // address.
        final int groupAddress = getIntent().getIntExtra("mCurrMeshAddress", 0);
        final GroupInfo group = LightAppState.groupStates.get(groupAddress);
        if (group == null) {
            finish();
            return;
        }
        final List<LightInfo> lamps = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Both lists are filled in one pass over lightStates, so a row position indexes the same
        // lamp in lamps and in the adapter's names.
        for (int i = 0; i < LightAppState.lightStates.size(); i++) {
            lamps.add(LightAppState.lightStates.valueAt(i));
            names.add(LightAppState.lightStates.valueAt(i).name);
        }
        final ListView list = findViewById(R.id.group_member_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < lamps.size(); i++) {
            // A lamp counts as a member when its mesh address is a key in deviceIds.
            list.setItemChecked(i, group.deviceIds.get(lamps.get(i).meshAddress) != null);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int address = lamps.get(position).meshAddress;
                // The row's checked state has already been toggled by the tap, so checked here
                // means the lamp is being added.
                if (list.isItemChecked(position)) {
                    MeshCommands.requestDeviceStatus(address, groupAddress);
                    group.deviceIds.put(address, address);
                } else {
                    MeshCommands.requestDeviceInfo(address, groupAddress);
                    group.deviceIds.remove(address);
                }
                // The full membership set is saved after every tap, keyed by the group address as
                // text, so the table always matches the in-memory map.
                LightAppState.getGroupInfoHelper().updateGroupMembers(group.deviceIds, Integer.toString(groupAddress));
            }
        });
        findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
