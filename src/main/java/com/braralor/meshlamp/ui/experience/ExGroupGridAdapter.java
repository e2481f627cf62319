/*
 * Shows mesh light groups in a RecyclerView grid, with a fixed "all devices" row at adapter
 * position 0 and one row per group after it, so list index i appears at position i+1. loadGroups
 * fills the list from LightAppState.groupStates, applyGroupChange edits it and sends the matching
 * notify call, and deleteGroupByAddress updates both stores before calling the
 * GroupRemoveListener. Tapping a row toggles selectedPosition, which each bind reads to show or
 * hide the selection indicator. Row buttons open ContentActivity or send power commands only while
 * TelinkLightService reports a login; otherwise they show an offline toast.
 */
package com.braralor.meshlamp.ui.experience;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LightAppState;
import unnamed.GroupInfo;
import unnamed.GroupViewHolder;
import unnamed.IconLoader;
import unnamed.MeshCommands;
import unnamed.MeshUtils;

public class ExGroupGridAdapter extends RecyclerView.Adapter {

    /**
     * When false, getItemCount reports 1, so only the "all devices" row is shown.
     */
    public boolean expanded = true;
    /**
     * Holds an adapter position, not an index into groups; -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * Index i in this list is drawn at adapter position i + 1 because position 0 is the fixed row.
     */
    public List<GroupInfo> groups;

    public Activity activity;
    public GroupRemoveListener removeListener;


    public ExGroupGridAdapter(Activity activity) {
        this.groups = new ArrayList<>();
        this.activity = activity;
    }

    /**
     * For add, the group is appended and its row is indexOf + 1; with two groups already present
     * the new one is index 2 and position 3. For update, a group not found by indexOf gives -1, so
     * position 0 is refreshed. Only type 5 uses index, as a raw adapter position; type values
     * outside 1 to 5 do nothing.
     */
    public void applyGroupChange(GroupInfo group, int index, int type) {
        if (this.groups != null) {
            // 1 add, 2 update, 3 remove, 4 refresh all, 5 refresh one position
            switch (type) {
                case 1:
                    this.groups.add(group);
                    notifyItemInserted(this.groups.indexOf(group) + 1);
                    break;
                case 2:
                    notifyItemChanged(this.groups.indexOf(group) + 1);
                    break;
                case 3:
                    // Rows after the removed one all shift up, and a full refresh rebinds every
                    // row so their click listeners capture the new positions.
                    this.groups.remove(group);
                    notifyDataSetChanged();
                    break;
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(index);
                    break;

            }
        }
    }

    /**
     * A null LightAppState.groupStates returns before clear(), so the current list stays. Null values are
     * skipped, and items come in SparseArray key order, which is ascending.
     */
    public synchronized void loadGroups() {
        if (LightAppState.groupStates == null) {
            return;
        }
        this.groups.clear();

        for (int i = 0; i < LightAppState.groupStates.size(); i++) {
            GroupInfo data = LightAppState.groupStates.valueAt(i);
            if(data != null){
                this.groups.add(data);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * The item count jumps between 1 and size + 1, so a full refresh is used.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public void setRemoveListener(GroupRemoveListener removeListener) {
        this.removeListener = removeListener;
    }


    @Override
    public int getItemCount() {
        // With three groups and expanded set, the count is 4; an empty list or collapsed state
        // gives 1, the fixed row alone.
        if(expanded){
            if(MeshUtils.isNullOrEmpty(this.groups)) {
                return 1;
            } else {
                return this.groups.size() + 1;
            }
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only GroupViewHolder instances.
        GroupViewHolder groupViewHolder = (GroupViewHolder)holder;

        if(selectedPosition == position) {
            groupViewHolder.selectedIndicator.setVisibility(ViewGroup.VISIBLE);
        }else{
            groupViewHolder.selectedIndicator.setVisibility(ViewGroup.GONE);
        }

        // Tapping the selected row again clears the selection; the full refresh lets the
        // previously selected row hide its indicator too.
        groupViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == selectedPosition) {
                    selectedPosition = -1;
                } else {
                    selectedPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        // The fixed row targets mesh address 0xffff, paired with the all_device name, for both
        // navigation and power commands.
        if(position == 0){
            groupViewHolder.iconView.setImageResource(R.drawable.icon_all_light);
            groupViewHolder.settingButton.setVisibility(View.GONE);
            groupViewHolder.deleteButton.setVisibility(View.GONE);
            // Listeners are set again on every bind because holders are recycled. Each branch sets
            // its own enter, long-press and on/off handlers, so none keep a handler from another row.
            groupViewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        // ContentActivity receives the address, a display name and page_type
                        // false; the group rows below send the same three extras.
                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", 0xffff);
                        intent.putExtra("name",activity.getString(R.string.all_device));
                        intent.putExtra("page_type", false);
                        activity.startActivity(intent);
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                    }
                }
            });

            // Long press opens the same screen as the enter button; returning false while offline
            // leaves the long press unconsumed.
            groupViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", 0xffff);
                        intent.putExtra("name",activity.getString(R.string.all_device));
                        intent.putExtra("page_type", false);
                        activity.startActivity(intent);
                        return true;
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return false;
                    }

                }
            });
            groupViewHolder.nameView.setText(activity.getString(R.string.all_device));
            groupViewHolder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        // Powers on every device via address 0xffff; the off button below sends
                        // false to the same address.
                        MeshCommands.setPowerFlag(0xffff, true);
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                    }
                }
            });
            groupViewHolder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        MeshCommands.setPowerFlag(0xffff, false);
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                    }
                }
            });
        } else {
            // Position 1 maps to groups.get(0), skipping the fixed row.
            final GroupInfo groupData = this.groups.get(position - 1);
            // Both buttons are made visible again because a recycled holder may last have shown
            // row 0, which hides them.
            groupViewHolder.settingButton.setVisibility(View.VISIBLE);
            groupViewHolder.deleteButton.setVisibility(View.VISIBLE);
            // Long press on a group opens ContentActivity for that group's own mesh address and
            // name.
            groupViewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", groupData.meshAddress);
                        intent.putExtra("name", groupData.name);
                        intent.putExtra("page_type", false);
                        activity.startActivity(intent);
                        return true;
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                        return false;
                    }

                }
            });

            // iconIndex names the icon file without its extension, so ".png" is added here.
            groupViewHolder.iconView.setImageBitmap(IconLoader.loadGroupIcon(activity, groupData.iconIndex + ".png"));
            groupViewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            groupViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is cleared first so that the refresh triggered by the delete
                    // does not leave the indicator on the row that slides into this position.
                    if (position == selectedPosition){
                        selectedPosition = -1;
                    }
                    // Deletion goes by mesh address, not by position, so it reaches the group even
                    // if rows have shifted since the bind.
                    ExGroupGridAdapter.this.deleteGroupByAddress(groupData.meshAddress);

                }
            });


            groupViewHolder.enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TelinkLightService.Instance().isLogin()) {
                        Intent intent = new Intent(activity, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", groupData.meshAddress);
                        intent.putExtra("name", groupData.name);
                        intent.putExtra("page_type", false);
                        activity.startActivity(intent);
                    } else {
                        MeshUtils.showToastRes(R.string.offline_reminder);
                    }
                }
            });

            groupViewHolder.nameView.setText(groupData.name);

            groupViewHolder.onButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            groupViewHolder.offButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; viewType is
            // ignored, so every row uses the same layout.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.view_group_details_item, parent, false);
            GroupViewHolder holder = new GroupViewHolder(contentView);
            return holder;

    }

    /**
     * Order matters here. The group is taken out of this adapter's list before its entry is
     * deleted from LightAppState.groupStates, and the listener runs last. An address with no entry
     * does nothing.
     */
    public final void deleteGroupByAddress(int address) {
        GroupInfo localGroup = LightAppState.groupStates.get(address);
        if (localGroup != null) {
            // The status query is sent before the group leaves either store.
            MeshCommands.queryOnlineStatus(address);
            applyGroupChange(localGroup, -1, 3);
            LightAppState.groupStates.delete(address);
            if(removeListener != null){
                removeListener.remove();
            }
        }
    }

    /**
     * remove() takes no arguments, so a listener must read LightAppState or the adapter itself to
     * learn what changed.
     */
    public interface  GroupRemoveListener{
        public void remove();
    }

}
