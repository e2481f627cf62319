/*
 * Drives a two-section main list. Each title becomes one row inflated from the same layout:
 * position 0 hosts the group list backed by GroupGridAdapter, and position 1 hosts a three-column
 * device grid backed by DeviceAdapter. The nested adapters, the divider and both count labels are
 * created or captured during binding and kept in fields. Because of that, updateDevice, setDevices
 * and refreshAll return early until the matching section has been bound. Group creation writes to
 * LightAppState's group table and map, then posts the list and header refresh to the main handler.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.ui.adapter.GroupGridAdapter;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the main list: position 0 shows the groups, position 1 the devices.
 */
public class GroupListAdapter extends RecyclerView.Adapter {
    /**
     * Section titles
     */
    public List<String> titles;

    /**
     * Supplies the context for layouts, nested adapters, strings and the divider.
     */
    public Activity activity;
    /**
     * Name of the group being created
     */
    public String newGroupName = "";
    /**
     * Id of the group being created
     */
    public int newGroupId = 0;

    /**
     * Devices shown in the device section
     */
    public SparseArray<LightInfo> selectedDevices;
    /**
     * Count labels of the group section and the device section
     */
    public TextView headerCountView, countView;

    /**
     * The titles list decides how many sections are shown. Only positions 0 and 1 are given
     * content.
     */
    public GroupListAdapter(List<String> titles, Activity activity) {
        this.titles = titles;
        this.activity = activity;
    }

    /**
     * Both sections use this one holder, and the device section hides the controls it does not
     * use.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        /**
         * Toggled each time the more icon is clicked
         */
        public boolean expanded = false;

        public TextView titleView, countView, reminderView;

        public RecyclerView recyclerView;

        public ImageView moreIcon;

        public View addButton;

        public GroupViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.specific_data_recyclerView);
            moreIcon = itemView.findViewById(R.id.iv_more_room);
            addButton = itemView.findViewById(R.id.main_item_add_group);
            titleView = itemView.findViewById(R.id.tv_main_item_title);
            countView = itemView.findViewById(R.id.tv_current_num);
            reminderView=itemView.findViewById(R.id.item_reminder_text);
        }
    }


    /**
     * Passes a device update to the device section and refreshes its count.
     *
     * @param lightInfo the device
     * @param type      the update type; 1 also adds the device to the selection
     */
    public void updateDevice(LightInfo lightInfo, int type) {
        // Created before the early return, so the selection exists after the first call even when
        // nothing else happens.
        if (selectedDevices == null)
            selectedDevices = new SparseArray<>();

        // deviceAdapter and countView are only set when position 1 binds, so updates that arrive
        // before that are dropped.
        if (deviceAdapter == null || lightInfo == null)
            return;
        if (type == 1) {
            // Keyed by LightInfo.meshAddress, so a repeated key replaces the entry and the count stays
            // the same. Other types never remove from the selection.
            selectedDevices.put(lightInfo.meshAddress, lightInfo);
        }

        deviceAdapter.updateDevice(lightInfo, type);
        // The label reads "— " plus the selection size and is hidden when the selection is empty.
        countView.setText("— " + selectedDevices.size());
        countView.setVisibility(selectedDevices.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing until the group section has been bound once. notifyDataSetChanged rebinds both
     * sections, and the group data is then reloaded.
     */
    public void refreshAll() {

        if (gridAdapter == null)
            return;
        notifyDataSetChanged();
        gridAdapter.loadGroups();
    }

    /**
     * Adapter of the group section
     */
    public GroupGridAdapter gridAdapter;

    /**
     * Adapter of the device section
     */
    public DeviceAdapter deviceAdapter;

    /**
     * Divider of the group list
     */
    public GridDividerDecoration itemDecoration;

    @Override
    public int getItemCount() {
        // One row per title, and none when titles is null or empty.
        return MeshUtils.isNullOrEmpty(titles) ? 0 : titles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String title = titles.get(position);
        switch (position) {
            // group section
            case 0: {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.titleView.setText(title);

                // A fresh layout manager is set on every bind.
                groupViewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
                // The nested adapters are created once and reused across rebinds, so their
                // contents survive notifyDataSetChanged.
                if (gridAdapter == null) {
                    gridAdapter = new GroupGridAdapter(this.activity);
                }

                groupViewHolder.reminderView.setVisibility(View.GONE);
                // The divider is added only once, so later binds do not stack extra spacing.
                if (itemDecoration == null) {
                    itemDecoration = new GridDividerDecoration(this.activity, (int) MeshUtils.dpToPx(5.0), 0, false);
                    groupViewHolder.recyclerView.addItemDecoration(itemDecoration);
                }

                // Must be captured before updateHeaderCount runs, because that method dereferences
                // it. The remove listener and the task posted by createGroup rely on it as well.
                headerCountView = groupViewHolder.countView;
                updateHeaderCount();
                groupViewHolder.recyclerView.setAdapter(gridAdapter);
                if (gridAdapter != null) {
                    gridAdapter.loadGroups();
                }
                // Replaced on every bind, so removing a group refreshes the header count.
                gridAdapter.setRemoveListener(new GroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void remove() {
                        updateHeaderCount();
                    }
                });

                // After creating a group while expanded is true, clicks the more icon. That click
                // calls setShowGroups(true) and resets expanded to false, so the new group is
                // shown.
                groupViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createGroup();

                        if (((GroupViewHolder) holder).expanded)
                            ((GroupViewHolder) holder).moreIcon.performClick();
                    }
                });

                // From the initial state (false), the first click sets rotation 0, calls
                // setShowGroups(false) and sets expanded to true. The next click rotates the icon
                // 180, calls setShowGroups(true) and sets it back to false.
                groupViewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((GroupViewHolder) holder).expanded) {
                            v.setRotation(180);
                            if (gridAdapter != null) {
                                gridAdapter.setShowGroups(true);
                            }

                        } else {
                            v.setRotation(0);
                            if (gridAdapter != null) {
                                gridAdapter.setShowGroups(false);
                            }
                        }
                        ((GroupViewHolder) holder).expanded = !((GroupViewHolder) holder).expanded;
                    }
                });
            }
            break;
            // device section
            case 1: {
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.titleView.setText(title);
                // The layout is shared with the group section, so the group-only controls are
                // hidden here.
                groupViewHolder.moreIcon.setVisibility(View.GONE);
                groupViewHolder.addButton.setVisibility(View.GONE);
                groupViewHolder.reminderView.setVisibility(View.VISIBLE);
                // Captured together with the creation of deviceAdapter below, so updateDevice and
                // setDevices never see a deviceAdapter without a countView.
                countView = groupViewHolder.countView;
                // Before any selection exists, the label keeps whatever the layout or an earlier
                // bind gave it.
                if (selectedDevices != null) {
                    groupViewHolder.countView.setText("— " + selectedDevices.size());
                    groupViewHolder.countView.setVisibility(selectedDevices.size() == 0 ? View.GONE : View.VISIBLE);
                }
                groupViewHolder.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, 3));


                // With all item animation durations at zero and change animations off, device
                // updates redraw in place.
                groupViewHolder.recyclerView.getItemAnimator().setAddDuration(0);
                groupViewHolder.recyclerView.getItemAnimator().setChangeDuration(0);
                groupViewHolder.recyclerView.getItemAnimator().setMoveDuration(0);
                groupViewHolder.recyclerView.getItemAnimator().setRemoveDuration(0);
                ((SimpleItemAnimator) groupViewHolder.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                if (deviceAdapter == null) {
                    deviceAdapter = new DeviceAdapter(this.activity);
                }
                groupViewHolder.recyclerView.setAdapter(deviceAdapter);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and each section inflates the same layout.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.view_linear_item, parent, false);
        return new GroupViewHolder(view);
    }

    /**
     * Creates a group with the first free id, stores it and adds it to the group section.
     */
    public final void createGroup() {
        // Reset so that the check after the loop can tell whether a free id was found.
        newGroupName = "";
        newGroupId = 0;

        // Scans the 200 ids from 32785 to 32984 and takes the first one missing from groupStates.
        // The name suffix is counter minus 32784, so 32785 gives "…1" and 32984 gives "…200".
        for (int counter = 32785; counter < 32985; counter++) {
            GroupInfo group = LightAppState.groupStates.get(counter);
            if (group == null) {
                newGroupId = counter;
                newGroupName = activity.getString(R.string.single_group) + (counter - 32784);
                break;
            }
        }

        // When all 200 ids are taken, only a toast is shown and nothing is stored.
        if (TextUtils.isEmpty(newGroupName) || newGroupId == 0) {
            MeshUtils.showToast("sorry, your groups number too much!!!");
            return;
        }

        final GroupInfo group = new GroupInfo();
        group.meshAddress = newGroupId;
        group.name = newGroupName;
        group.status = 0;
        group.deviceIds = new SparseArray<>();
        group.memberIds = new ArrayList<>();

        // The table name is set before addGroup so that the row goes into the current mesh's group
        // table. The address is passed as a decimal string.
        LightAppState.getGroupInfoHelper().setTableName(LightAppState.getInstance().getMesh().groupTable);
        LightAppState.getGroupInfoHelper().addGroup(group.name, Integer.toString(group.meshAddress), "", "", "", "0", "", "");
        // Added to the map before the posted task runs, so the header count already includes the
        // new group.
        LightAppState.groupStates.put(group.meshAddress, group);

        // The adapter change and the label update run on the main handler.
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gridAdapter != null) {
                    gridAdapter.notifyGroupChange(group, -1, 1);
                }
                updateHeaderCount();
            }
        });
    }

    /**
     * Shows the given devices, or the online members of the current group.
     *
     * @param lightInfos devices to show
     */
    public synchronized void setDevices(SparseArray<LightInfo> lightInfos) {
        // synchronized on this adapter. Returns early while the device section is unbound or when
        // no devices are given.
        if (deviceAdapter == null || lightInfos == null) {
            Log.i("test_data", "4");
            return;
        }

        // When no group is selected, the passed array becomes the selection itself, not a copy, so
        // later puts from updateDevice go into the caller's array.
        if (LightAppState.selectedGroupAddress == 0) {
            selectedDevices = lightInfos;
            deviceAdapter.setDevices(lightInfos);
            countView.setText("— " + selectedDevices.size());
            countView.setVisibility(selectedDevices.size() == 0 ? View.GONE : View.VISIBLE);
            Log.i("test_data", "0");
            return;
        }

        // A selected address that is missing from groupStates is treated as if no group were
        // selected.
        GroupInfo groupInfo = LightAppState.groupStates.get(LightAppState.selectedGroupAddress);
        if (groupInfo == null) {
            selectedDevices = lightInfos;
            deviceAdapter.setDevices(lightInfos);
            countView.setText("— " + selectedDevices.size());
            countView.setVisibility(selectedDevices.size() == 0 ? View.GONE : View.VISIBLE);
            Log.i("test_data", "1");
            return;
        }

        if (selectedDevices == null)
            selectedDevices = new SparseArray<>();
        // For a group with no members, the adapter gets an empty list and selectedDevices is
        // emptied.
        if (groupInfo.deviceIds == null || groupInfo.deviceIds.size() == 0) {
            selectedDevices.clear();
            countView.setVisibility(View.GONE);
            deviceAdapter.setDevices(new SparseArray<LightInfo>());
            Log.i("test_data", "2");
            return;
        }
        if (selectedDevices != null)
            selectedDevices.clear();
        // Keeps only members found in lightStates whose status is not OFFLINE.
        for (int i = 0; i < groupInfo.deviceIds.size(); i++) {
            // deviceIds values are light ids looked up in lightStates; the selection is keyed by
            // LightInfo.meshAddress.
            int lightId = groupInfo.deviceIds.valueAt(i);
            LightInfo lightInfo = LightAppState.lightStates.get(lightId);

            if (lightInfo != null && lightInfo.connectionStatus != ConnectionStatus.OFFLINE) {
                selectedDevices.put(lightInfo.meshAddress, lightInfo);
            }

            // Runs once per member, so the adapter receives the same growing array on each pass,
            // and the last pass leaves the final count.
            deviceAdapter.setDevices(selectedDevices);
            countView.setText("— " + selectedDevices.size());
            countView.setVisibility(selectedDevices.size() == 0 ? View.GONE : View.VISIBLE);
            Log.i("test_data", "3");
        }
    }

    /**
     * Shows the number of entries in groupStates. headerCountView must already be captured by
     * binding position 0, because it is used without a check.
     */
    public final void updateHeaderCount() {
        if (LightAppState.groupStates != null) {
            headerCountView.setText("— " + LightAppState.groupStates.size());
            headerCountView.setVisibility(LightAppState.groupStates.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
