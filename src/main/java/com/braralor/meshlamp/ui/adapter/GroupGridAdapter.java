/*
 * Fills a RecyclerView grid of light groups, where position 0 is a fixed "all devices" row
 * addressed as 0xFFFF and every later position i shows groups.get(i - 1). loadGroups copies the
 * non-null entries of the shared LightAppState.groupStates into the local list, and
 * notifyGroupChange and deleteGroup keep that list, the shared map and the group helper store in
 * step. Tapping a row toggles selectedPosition and writes LightAppState.selectedGroupAddress. The
 * enter, long-press and on/off actions first check TelinkLightService login and show an offline
 * toast when it fails. Deleting posts per-device requests to LightAppState.workHandler and then
 * removes the group.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AutoConnectConfigFactory;
import unnamed.AutoRefreshConfig;
import unnamed.GroupInfo;
import unnamed.GroupViewHolder;
import unnamed.IconLoader;
import unnamed.LightAppState;
import unnamed.MeshCommands;
import unnamed.MeshUtils;

public class GroupGridAdapter extends RecyclerView.Adapter {
    /**
     * Optional callback that deleteGroup fires after a group is removed; when it is null, no
     * callback is made.
     */
    public GroupRemoveListener removeListener;
    /**
     * Adapter position whose selectedIndicator is visible; -1 means no row is selected.
     */
    public int selectedPosition = -1;
    public Activity activity;
    /**
     * When false, getItemCount returns 1, so only the "all devices" row is shown.
     */
    public boolean showGroups = true;
    /**
     * Local copy of the groups, where index k is shown at adapter position k + 1 because of the
     * leading "all devices" row.
     */
    public List<GroupInfo> groups = new ArrayList<>();

    public GroupGridAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * type: 1 = added, 2 = changed, 3 = deleted, 4 = reload all, 5 = refresh the item at the given position.
     */
    public void notifyGroupChange(GroupInfo target, int meshAddress, int type) {
        if (groups == null)
            return;
        switch (type) {
            // A removal shifts every later position, so the whole list is rebound instead of
            // notifying a single item.
            case 3:
                groups.remove(target);
                notifyDataSetChanged();
                break;
            case 4:
                notifyDataSetChanged();
                break;
            // One is added because position 0 is the "all devices" row; appending to two groups
            // gives index 2, which is notified at position 3.
            case 1:
                groups.add(target);
                notifyItemInserted(groups.indexOf(target) + 1);
                break;
            case 2:
                notifyItemChanged(groups.indexOf(target) + 1);
                break;
            // Here meshAddress is used directly as an adapter position, not as an address.
            case 5:
                notifyItemChanged(meshAddress);
        }
    }

    /**
     * Rebuilds the list in the shared map's index order and skips null values; if the shared map
     * is null, the current list stays unchanged and nothing is notified.
     */
    public synchronized void loadGroups() {
        if (LightAppState.groupStates == null) {
            return;
        }
        groups.clear();
        for (int i = 0; i < LightAppState.groupStates.size(); i++) {
            GroupInfo groupInfo = LightAppState.groupStates.valueAt(i);
            if (groupInfo != null) {
                groups.add(groupInfo);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A full rebind is needed because the item count changes between 1 and groups.size() + 1.
     */
    public void setShowGroups(boolean showGroups) {
        this.showGroups = showGroups;
        notifyDataSetChanged();
    }

    public void setRemoveListener(GroupRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * For example, three groups with showGroups true give 4 rows, an empty list gives 1, and
     * showGroups false always gives 1.
     */
    @Override
    public int getItemCount() {
        // position 0 is the "all devices" entry
        return showGroups ? MeshUtils.isNullOrEmpty(groups) ? 1 : groups.size() + 1 : 1;
    }

    /**
     * The listeners below capture the bind-time position i and are replaced on every bind, so they
     * always match the row's current data.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int i) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) holder;

        if (selectedPosition == i) {
            groupViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.selectedIndicator.setVisibility(View.GONE);
        }

        // Tapping the selected row again clears selectedPosition, but the address update and
        // command below still run.
        groupViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (i == selectedPosition) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = i;
                }
                // The "all devices" row resets the selected group address to 0 and sends an
                // auto-refresh request with mode 1.
                if (i == 0) {
                    LightAppState.selectedGroupAddress = 0;
                    AutoRefreshConfig config = AutoConnectConfigFactory.createAutoRefreshConfig();
                    config.setRefreshMode(1);
                    TelinkLightService.Instance().autoRefreshNotify(config);
                }else {
                    int groupId = groups.get(i - 1).meshAddress;
                    // The assignment runs first, so the shared selected address holds groupId
                    // before it is passed to powerOff.
                    MeshCommands.powerOff(LightAppState.selectedGroupAddress = groupId);
                }
                Log.i("test_data","groupId=="+LightAppState.selectedGroupAddress);
                // Rebinds every row so the previously selected row hides its indicator.
                notifyDataSetChanged();
            }
        });

        // The "all devices" row hides its settings and delete buttons, and its actions target the
        // broadcast address 0xFFFF.
        if (i == 0) {
            groupViewHolder.iconView.setImageResource(R.drawable.icon_all_light);
            groupViewHolder.settingButton.setVisibility(View.GONE);
            groupViewHolder.deleteButton.setVisibility(View.GONE);
            groupViewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    Intent mainIntent = new Intent(activity, ContentActivity.class);
                    mainIntent.putExtra("mCurrMeshAddress", 0xFFFF);
                    mainIntent.putExtra("name", activity.getString(R.string.all_device));
                    mainIntent.putExtra("page_type", false);
                    activity.startActivity(mainIntent);
                }
            });

            groupViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        // Returning false when offline leaves the long press unconsumed.
                        return false;
                    }
                    Intent mainIntent = new Intent(activity, ContentActivity.class);
                    mainIntent.putExtra("mCurrMeshAddress", 0xFFFF);
                    mainIntent.putExtra("name", activity.getString(R.string.all_device));
                    mainIntent.putExtra("page_type", false);
                    activity.startActivity(mainIntent);
                    return true;
                }
            });

            groupViewHolder.nameView.setText(activity.getString(R.string.all_device));

            groupViewHolder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    // Sends the power flag to every device through the broadcast address 0xFFFF.
                    MeshCommands.setPowerFlag(0xFFFF, true);
                }
            });


            groupViewHolder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommands.setPowerFlag(0xFFFF, false);
                }
            });

        } else {
            // Adapter position i maps to list index i - 1, so position 1 is the first group.
            final GroupInfo group = groups.get(i - 1);

            groupViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return false;
                    }
                    Intent mainIntent = new Intent(activity, ContentActivity.class);
                    mainIntent.putExtra("mCurrMeshAddress", group.meshAddress);
                    mainIntent.putExtra("name", group.name);
                    mainIntent.putExtra("page_type", false);
                    activity.startActivity(mainIntent);
                    return true;
                }
            });

            // The icon file name comes from iconIndex; for example, iconIndex 3 loads "3.png".
            groupViewHolder.iconView.setImageBitmap(IconLoader.loadGroupIcon(activity, group.iconIndex + ".png"));
            // Opening the group manager has no login check, unlike the enter and power actions.
            groupViewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent mainIntent = new Intent(activity, GroupManagerActivity.class);
                    mainIntent.putExtra("mCurrMeshAddress", group.meshAddress);
                    activity.startActivity(mainIntent);
                }
            });
            // Clears the selection only if this row held it, so a selection on another row is
            // kept.
            groupViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (i == selectedPosition) {
                        selectedPosition = -1;
                    }
                    // The per-device loop runs on the worker handler so that its sleeps do not
                    // block the UI thread, and deleteGroup below runs right away without waiting
                    // for it.
                    LightAppState.workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (group.deviceIds != null && group.deviceIds.size() > 0)
                                for (int k = 0; k < group.deviceIds.size(); k++) {
                                    int deviceId = group.deviceIds.valueAt(k);
                                    MeshCommands.requestDeviceInfo(deviceId, group.meshAddress);
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                        }
                    });
                    deleteGroup(group.meshAddress);
                }
            });

            groupViewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    Intent mainIntent = new Intent(activity, ContentActivity.class);
                    mainIntent.putExtra("mCurrMeshAddress", group.meshAddress);
                    mainIntent.putExtra("name", group.name);
                    mainIntent.putExtra("page_type", false);
                    activity.startActivity(mainIntent);
                }
            });

            groupViewHolder.nameView.setText(group.name);
            groupViewHolder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    // On/off commands go to the group's own mesh address, so only its members
                    // respond.
                    MeshCommands.setPowerFlag(group.meshAddress, true);
                }
            });

            groupViewHolder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin()) {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return;
                    }
                    MeshCommands.setPowerFlag(group.meshAddress, false);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so the view type argument is not used.
        View v = LayoutInflater.from(activity).inflate(R.layout.view_group_details_item, viewGroup, false);
        return new GroupViewHolder(v);
    }

    /**
     * Looks up the group by mesh address in the shared map and does nothing if it is not found. It
     * then queries online status, removes the group from the local list and refreshes, deletes it
     * from the shared map and from the helper store, and finally notifies the listener.
     */
    public final void deleteGroup(int groupId) {
        GroupInfo group = LightAppState.groupStates.get(groupId);
        if (group != null) {
            MeshCommands.queryOnlineStatus(groupId);
            // Type 3 takes the removal path, which ignores the meshAddress argument.
            notifyGroupChange(group, -1, 3);
            LightAppState.groupStates.delete(groupId);
            // The helper store is keyed by the decimal string of the address; for example, 32769
            // becomes "32769".
            LightAppState.getGroupInfoHelper().removeGroup(Integer.toString(groupId));
            if (removeListener != null)
                removeListener.remove();
        }
    }

    /**
     * Takes no arguments; it only signals that deleteGroup finished removing a group.
     */
    public interface GroupRemoveListener {
        void remove();
    }
}
