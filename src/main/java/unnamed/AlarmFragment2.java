/*
 * Shows the current mesh's alarms as a list and lets the user add, edit, switch on or off and
 * delete them, keeping the device, the stored JSON and the list in step. onCreateView reads the
 * target mesh address from the host activity's intent, using 65535 when it is absent, and wires up
 * the back and add buttons. onResume rebuilds alarmList from LightAppState's shared alarm
 * collection, sorted by sortOrder. AlarmAdapter binds each row. Enable, disable and delete each
 * update the shared collection, save it as JSON under the mesh name, send an E5 control command to
 * meshAddress, and redraw the list.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlarmFragment2 extends BaseFragment {

    public ListView alarmListView;
    public AlarmAdapter adapter;
    public ImageView addButton;
    /**
     * Target of every command sent from this screen. It is 65535 when the intent carries no
     * address, which is also the value rows label as all devices.
     */
    public int meshAddress;
    /**
     * Rebuilt from the shared alarm collection on each onResume and read by the adapter. Deleting
     * a row removes it here before the shared entry is removed.
     */
    public List<AlarmEvent> alarmList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        alarmListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        addButton = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        adapter = new AlarmAdapter();
        alarmListView.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks for the lowest free alarm slot from 5 to 14; with slots 5 and 6 taken, id
                // becomes 7. If every slot is taken, id stays 0, which fails the range check below
                // and shows the limit toast instead.
                int id = 0;
                for (int i = 5; i < 15; i++) {
                    AlarmEvent onAlarm = LightAppState.getInstance().getMeshAlarms().get(i);
                    if (onAlarm == null) {
                        id = i;
                        break;
                    }
                }
                if (id <= 14 && id >= 5) {
                    // A new alarm opens SettingActivity with page_type 2, the free slot id and
                    // this screen's mesh address only; no hour, week or mode extras are passed,
                    // unlike the edit path.
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 2);
                    intent.putExtra("id", id);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a specific group address is no longer present in groupStates, the screen closes;
        // the all-devices address 65535 skips this check.
        if (meshAddress != 65535 && LightAppState.groupStates.get(meshAddress) == null) {
            getActivity().finish();
        } else {
            // The list is created once and cleared on later resumes, so alarmList stays non-null
            // for the adapter after the first resume.
            if (alarmList == null) {
                alarmList = new ArrayList<>();
            } else {
                alarmList.clear();
            }
            if (LightAppState.getInstance().getMeshAlarms() != null) {
                for (int i = 0; i < LightAppState.getInstance().getMeshAlarms().size(); i++) {
                    alarmList.add(LightAppState.getInstance().getMeshAlarms().valueAt(i));
                }
                // Rows appear in ascending sortOrder, so 3 comes before 7. Entries with equal
                // order keep their collection order, because Collections.sort is stable.
                Collections.sort(alarmList, new Comparator<AlarmEvent>() {
                    @Override
                    public int compare(AlarmEvent a1, AlarmEvent a2) {
                        return a1.sortOrder - a2.sortOrder;
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Adapter over alarmList. Item ids are row positions, not alarm ids, so the row handlers
     * capture the AlarmEvent itself rather than looking it up again.
     */
    public class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarmList != null ? alarmList.size() : 0;
        }

        @Override
        public AlarmEvent getItem(int position) {
            return alarmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up once per inflated row and cached in a ViewHolder stored as
            // the row's tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.group_alarm_item, null);
                holder = new ViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekView = (TextView) convertView.findViewById(R.id.alarm_week_data);
                TextView sceneView = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.groupNameView = (TextView) convertView.findViewById(R.id.group_name);
                holder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AlarmEvent onAlarm = alarmList.get(position);
            // A null entry returns the row unchanged, so the row keeps whatever its recycled view
            // last showed and gets no new listeners.
            if (onAlarm == null) {
                return convertView;
            }
            // a recycled row still carries the listener of its previous alarm
            holder.statusSwitch.setOnCheckedChangeListener(null);
            // meshAddress 0 clears the group label; 65535 shows the all-devices label.
            if (onAlarm.meshAddress != 0) {
                if (onAlarm.meshAddress == 65535) {
                    holder.groupNameView.setText(getString(R.string.all_device));
                } else {
                    final GroupInfo groupInfo = LightAppState.groupStates.get(onAlarm.meshAddress);
                    holder.groupNameView.setText(groupInfo.name);
                }
            } else {
                holder.groupNameView.setText("");
            }

            // show week data by repeat days; 0 means never repeat
            if (onAlarm.week != 0) {
                // The switch is set while no listener is attached, so restoring a row's state
                // sends no command to the mesh. The listener is attached again after both
                // branches.
                holder.statusSwitch.setChecked(onAlarm.enabled);
                StringBuffer weekData = new StringBuffer();
                // Each set bit of week selects the weekday label at the same index in
                // week_data.
                int[] bits = MeshUtils.toBits(onAlarm.week);
                for (int i = 0; i < bits.length; i++) {
                    if (bits[i] != 0) {
                        weekData.append(getActivity().getResources().getStringArray(R.array.week_data)[i])
                                .append(" ");
                    }
                }
                // With a week mask selecting the first and third labels and mode 1, the text reads
                // as those two weekday labels, a comma, and the second alarm_event_data label.
                weekData.append(",  ");
                // mode is used directly as an index into alarm_event_data.
                weekData.append(getResources().getStringArray(R.array.alarm_event_data)[onAlarm.mode]);
                holder.weekView.setText(weekData);
            } else {
                // A one-time alarm shows the never-repeat label, a comma, and its event label.
                holder.weekView.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[onAlarm.mode]);
                if (onAlarm.enabled) {
                    // An enabled one-time alarm that MeshUtils.isPastDue reports as past is shown
                    // as off. This changes only the in-memory flag; nothing is sent or saved here.
                    if (MeshUtils.isPastDue(onAlarm)) {
                        onAlarm.enabled = false;
                    } else {
                        onAlarm.enabled = true;
                    }
                    holder.statusSwitch.setChecked(onAlarm.enabled);
                } else {
                    holder.statusSwitch.setChecked(false);
                }
            }

            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isUserOpen) {
                    // The event's flag is updated first; enableAlarm or disableAlarm then also
                    // sets the shared collection entry with the same id, saves and sends the
                    // matching command.
                    onAlarm.enabled = isUserOpen;
                    if (isUserOpen) {
                        enableAlarm(onAlarm);
                    } else {
                        disableAlarm(onAlarm);
                    }
                }
            });

            // Copied into a local the anonymous listeners can capture, so the edit and delete
            // handlers close this row's swipe menu.
            ViewHolder finalHolder = holder;
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 2);
                    // Editing passes the alarm's own id, hour and minute, its week mask under Dur
                    // and its mode under SceId, together with the screen's mesh address rather
                    // than the alarm's.
                    intent.putExtra("id", onAlarm.id);
                    intent.putExtra("hour", onAlarm.hour);
                    intent.putExtra("Dur", onAlarm.week);
                    intent.putExtra("Min", onAlarm.minute);
                    intent.putExtra("SceId", onAlarm.mode);
                    intent.putExtra("mCurrMeshAddress", meshAddress);
                    startActivity(intent);
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.swipeMenu.quickClose();
                    // The row is taken out of alarmList before deleteAlarm drops the shared entry,
                    // so the posted redraw no longer shows it.
                    alarmList.remove(onAlarm);
                    deleteAlarm(onAlarm);
                }
            });

            //将时间显示至控件上
            holder.timeView.setText(MeshUtils.formatTime12h(onAlarm.hour, onAlarm.minute));

            return convertView;
        }

        // update alarm database to disable alarm
        public final void disableAlarm(AlarmEvent onAlarm) {
            // Order of steps: mark the shared entry off, save the whole collection as JSON under
            // the mesh name, then send 0x01, the id and six zero bytes. The redraw is posted to
            // the main handler.
            LightAppState.getInstance().getMeshAlarms().get(onAlarm.id).enabled = false;
            LightAppState.getDataHelper().saveAlarms(LightAppState.getInstance().getMesh().name, AlarmParser.toJson(LightAppState.getInstance().getMeshAlarms()).toString());
            MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{0x01, (byte) onAlarm.id, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Marks the shared entry on, syncs time, picks the action byte, sends the 0x02 command,
         * and only then saves. The save result decides the final flags and the toast.
         */
        public final void enableAlarm(final AlarmEvent onAlarm) {
            LightAppState.getInstance().getMeshAlarms().get(onAlarm.id).enabled = true;
            MeshCommands.syncTime();
            int alarmOn;
            // if week equal 0,means one time alarm,it will disable after alarming
            if (onAlarm.week == 0) {
                //one time alarm

                onAlarm.month = MeshUtils.buildTimeBytes(onAlarm.hour, onAlarm.minute)[0];
                // For a one-time alarm, the two bytes from buildTimeBytes for this hour and minute
                // are stored on the event as month and day and are also placed in the payload.
                onAlarm.day = MeshUtils.buildTimeBytes(onAlarm.hour, onAlarm.minute)[1];
                // One-time alarms use -128, -127 and -126 (0x80 to 0x82 as bytes) for mode 0, mode
                // 1 and any other mode. Mode 5, for example, gets the same byte as mode 2.
                if (onAlarm.mode == 0) {
                    alarmOn = -128;
                } else if (onAlarm.mode == 1) {
                    alarmOn = -127;
                } else {
                    alarmOn = -126;
                }
            } else {
                // Repeating alarms use the same mode split with -112, -111 and -110, which are
                // 0x90, 0x91 and 0x92 as bytes.
                if (onAlarm.mode == 0) {
                    alarmOn = -112;
                } else if (onAlarm.mode == 1) {
                    alarmOn = -111;
                } else {
                    alarmOn = -110;
                }
            }

            // Payload: 0x02, id, action. Next come the two time bytes for a one-time alarm, or 0
            // and the week mask for a repeating one. Then hour, minute, 0, and the key byte
            // for mode - 2, or -1 when mode is 0 or 1.
            MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{0x02, (byte) onAlarm.id, (byte) alarmOn,
                    onAlarm.week == 0 ? MeshUtils.buildTimeBytes(onAlarm.hour, onAlarm.minute)[0] : 0,
                    (byte) (onAlarm.week != 0 ? onAlarm.week : MeshUtils.buildTimeBytes(onAlarm.hour, onAlarm.minute)[1]), (byte) onAlarm.hour, (byte) onAlarm.minute, 0,
                    (byte) MeshUtils.getKeyByte(onAlarm.mode <= 1 ? -1 : onAlarm.mode - 2)});
            // Only -1 from saveAlarms counts as failure; any other count takes the success branch.
            int count = LightAppState.getDataHelper().saveAlarms(LightAppState.getInstance().getMesh().name, AlarmParser.toJson(LightAppState.getInstance().getMeshAlarms()).toString());
            // The command has already been sent at this point; on -1 the local flags are set
            // back to off and the rows are redrawn.
            if (count == -1) {
                showToast(getString(R.string.fail));
                onAlarm.enabled = false;
                LightAppState.getInstance().getMeshAlarms().get(onAlarm.id).enabled = false;
                // The failure path redraws directly, while the success path posts its redraw to
                // the main handler.
                notifyDataSetChanged();
            } else {
                showToast(getString(R.string.success));
                onAlarm.enabled = true;
                LightAppState.getInstance().getMeshAlarms().get(onAlarm.id).enabled = true;
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Row views cached in each row's tag by getView; the switch listener is replaced on every
     * bind.
     */
    public static class ViewHolder {
        public SwipeMenuLayout swipeMenu;
        public TextView timeView;
        public SwitchCompat statusSwitch;
        public TextView weekView;
        public TextView groupNameView;
        public TextView editButton;
        public TextView deleteButton;
    }

    //删除闹钟
    public final void deleteAlarm(final AlarmEvent event) {
        // Sends the two-byte delete command of 0x01 and the id, then removes the shared entry by
        // id and saves the rest, so the stored JSON no longer holds the alarm. The adapter redraw
        // is posted to the main handler.
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{0x01, (byte) event.id});
        LightAppState.getInstance().getMeshAlarms().remove(event.id);
        LightAppState.getDataHelper().saveAlarms(LightAppState.getInstance().getMesh().name, AlarmParser.toJson(LightAppState.getInstance().getMeshAlarms()).toString());
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
