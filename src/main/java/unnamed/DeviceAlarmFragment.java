/*
 * Lists the alarms of one mesh device and lets the user add, edit, switch or delete them; the
 * device's state is found in LightAppState by the mesh address passed in the intent. onResume
 * copies the device's alarm entries into the alarms list and sorts it, and AlarmAdapter binds each
 * entry to a swipeable row. Switching and deleting work in the same order: they change the shared
 * device entry, send an E5 control command, save the alarms as JSON through the light info helper,
 * and post a redraw. Adding and editing open SettingActivity, and the list is rebuilt from the
 * device entry in onResume when the fragment comes back.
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

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Opcode;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.views.SwipeMenuLayout;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceAlarmFragment extends BaseFragment {
    public ListView alarmListView;
    public AlarmAdapter adapter;
    /**
     * Sorted copy of the device's alarm entries, rebuilt on each onResume; it stays null until the
     * first onResume that finds a device.
     */
    public List<AlarmEvent> alarms;
    public LightInfo device;
    public ImageView addButton;
    public int meshAddress;
    /** The SettingActivity page that edits these alarms, and the first id a new alarm may take. */
    protected int editPage = 1;
    protected int firstAlarmId = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        alarmListView = rootView.findViewById(R.id.alarm_data_list_view);
        addButton =  rootView.findViewById(R.id.add_new_device_alarm);
        View backView = rootView.findViewById(R.id.ll_back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Defaults to 1 when the extra is absent, and keys every lookup, command and save in this
        // class.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress",1);
        adapter = new AlarmAdapter();
        alarmListView.setAdapter(adapter);
        // Looked up once here and not refreshed, while removeAlarm and turnOn look the device up
        // again in lightStates.
        device = LightAppState.lightStates.get(meshAddress);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // find the first free alarm slot (firstAlarmId to 4)
                int id = 0;
                // Slots are checked in order firstAlarmId (1 for a lamp, 2 for a switch) to 4, and
                // the first with no alarms entry becomes the new alarm id. If all are taken,
                // id stays 0.
                for (int i = firstAlarmId; i < 5; i++) {
                    if (device.alarms.get(i) == null) {
                        id = i;
                        break;
                    }
                }

                // With firstAlarmId 2 and slots 2 and 3 taken, id becomes 4 and SettingActivity
                // opens with that id and type 0. When every slot is taken, id is 0 and only the
                // toast is shown.
                if (id < 5 && id != 0) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", editPage);
                    intent.putExtra("id", id);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    intent.putExtra("type",0);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a device, alarms is left as it was, so before any fill the adapter reports no
        // rows.
        if (device != null) {
            if (alarms == null) {
                alarms = new ArrayList<>();
            } else {
                alarms.clear();
            }
            // Entries are copied in the device collection's index order; the sort below sets the
            // order shown.
            for (int i = 0; i < device.alarms.size(); i++) {
                AlarmEvent alarmEvent = device.alarms.valueAt(i);
                alarms.add(alarmEvent);
            }
            // Sorts ascending by sortOrder.
            Collections.sort(alarms, new Comparator<AlarmEvent>() {
                @Override
                public int compare(AlarmEvent alarmEvent, AlarmEvent t1) {
                    return alarmEvent.sortOrder - t1.sortOrder;
                }
            });
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The entry is removed from alarms before toJson runs, so the saved data no longer
     * holds it. The device command carries 0x01 and the alarm id.
     */
    public final void removeAlarm(AlarmEvent event) {
        // Removes by alarm id from the device entry in lightStates, then sends the command and
        // saves, in that order.
        LightAppState.lightStates.get(meshAddress).alarms.remove(event.id);
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{0x01, (byte) event.id});
        LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(LightAppState.lightStates.get(meshAddress).alarms).toString(), String.valueOf(meshAddress));
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Binds alarms to rows by position, and item ids are the positions themselves. Each row's
     * switch, edit and delete controls act on the entry at that position.
     */
    public class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Before onResume first fills alarms, the list reports no rows.
            return alarms != null ? alarms.size() : 0;
        }

        @Override
        public AlarmEvent getItem(int i) {
            return alarms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            View view;
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when there is no view to reuse.
            if (convertView == null) {
                view  = View.inflate(getActivity(), R.layout.device_alarm_item, null);
                holder = new ViewHolder();
                holder.swipeMenu = view.findViewById(R.id.swipeMenu);
                holder.statusSwitch = view.findViewById(R.id.alarm_status);
                holder.alarmTimeText = view.findViewById(R.id.alarm_time_data);
                holder.weekText = view.findViewById(R.id.alarm_week_data);
                TextView eventText = view.findViewById(R.id.alarm_event);
                holder.editButton = view.findViewById(R.id.edit_alarm);
                holder.deleteButton = view.findViewById(R.id.delete_alarm);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            final AlarmEvent alarm = alarms.get(i);
            // A null entry returns the row unbound, so a recycled row keeps whatever it last
            // showed.
            if (alarm == null) {
                return view;
            }
            // The listener of the row's previous alarm must not fire on the setChecked calls below.
            holder.statusSwitch.setOnCheckedChangeListener(null);
            // A non-zero week mask marks a repeating alarm. The mask is split into bits, and each
            // set bit's index picks a day name from week_data, followed by a space. For bits set
            // at indexes 1 and 3, the text is the names at 1 and 3, then a comma and the mode
            // label from alarm_event_data.
            if (alarm.week != 0) {
                holder.statusSwitch.setChecked(alarm.enabled);
                StringBuffer stringBuffer = new StringBuffer();
                int[] array = MeshUtils.toBits(alarm.week);
                for (int index = 0; index < array.length; index++) {
                    if (array[index] != 0) {
                        stringBuffer.append(getActivity().getResources().getStringArray(R.array.week_data)[index]);
                        stringBuffer.append(" ");
                    }
                }
                stringBuffer.append(",  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                holder.weekText.setText(stringBuffer);
            } else {
                holder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarm.mode]);
                // For a one-time alarm, enabled is cleared in memory once isPastDue holds, and
                // the switch shows the cleared flag.
                if (alarm.enabled) {
                    alarm.enabled = !MeshUtils.isPastDue(alarm);
                    holder.statusSwitch.setChecked(alarm.enabled);
                } else {
                    holder.statusSwitch.setChecked(false);
                }
            }
            // Switching on or off updates the entry and calls turnOn or turnOff, which send the
            // command and save.
            holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // When the device is offline, no command is sent, nothing is saved and the
                    // rows are redrawn from the unchanged alarms.
                    if(device.connectionStatus== ConnectionStatus.OFFLINE) {
                        // The switch has already moved on screen; the redraw sets it back to the
                        // stored enabled value.
                        showToast("Device is offline.Unable to Change");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    if (b) {
                        alarm.enabled = true;
                        turnOn(alarm);
                    } else {
                        alarms.get(i).enabled = false;
                        turnOff(alarm);
                    }
                }
            });
            final ViewHolder holderRef = holder;
            // Closes the swipe menu and opens SettingActivity with the alarm's current values. Dur
            // carries the week mask, Min the minute, and unlike adding no type extra is sent.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holderRef.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", editPage);
                    intent.putExtra("id", alarm.id);
                    intent.putExtra("hour", alarm.hour);
                    intent.putExtra("Dur", alarm.week);
                    intent.putExtra("Min", alarm.minute);
                    intent.putExtra("mode", alarm.mode);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    startActivity(intent);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holderRef.swipeMenu.quickClose();
                    // When offline, the entry stays in both the displayed list and the device
                    // entry.
                    if(device.connectionStatus== ConnectionStatus.OFFLINE){
                        showToast(R.string.device_offline_not_set);
                        return;
                    }
                    // The displayed list loses the entry first; removeAlarm then drops it from the
                    // device entry, sends the command, saves and redraws.
                    alarms.remove(alarm);
                    removeAlarm(alarm);
                }
            });

            holder.alarmTimeText.setText(MeshUtils.formatTime12h(alarm.hour, alarm.minute));
            return view;
        }

        /**
         * Marks the alarm enabled in the device entry and syncs time, then 300 ms later sends a
         * 9-byte E5 command. Its bytes are 0x02, id, a command byte, two date-or-week bytes, hour,
         * minute, 0x00 and a key byte. The JSON save and the redraw run right away, before the
         * delayed send.
         */
        public final void turnOn(final AlarmEvent event) {
            MeshCommands.syncTime();
            LightAppState.lightStates.get(meshAddress).alarms.get(event.id).enabled = true;
            int command;
            if (event.week == 0x00) {
                // one-time alarm
                event.month = MeshUtils.buildTimeBytes(event.hour, event.minute)[0];
                event.day = MeshUtils.buildTimeBytes(event.hour, event.minute)[1];
                int mode01 = event.mode;
                // The command byte is 0x80 plus the mode for modes 0 and 1, and 0x82 for any other
                // mode. Mode 1, for example, gives 0x81, which is -127 as a signed byte.
                if (mode01 == 0) {
                    command = -128;
                } else if (mode01 == 1) {
                    command = -127;
                } else {
                    command = -126;
                }
            } else {
                // repeating alarm
                int mode01 = event.mode;
                // Same scheme from 0x90: mode 0 gives 0x90, mode 1 gives 0x91, and anything else
                // gives 0x92.
                if (mode01 == 0) {
                    command = -112;
                } else if (mode01 == 1) {
                    command = -111;
                } else {
                    command = -110;
                }
            }

            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Byte 3 is the first time byte for a one-time alarm and 0 otherwise; byte 4
                    // is the week mask, or the second time byte for a one-time alarm. The key byte
                    // takes mode minus 2 for modes above 1 (mode 3 passes 1) and -1 for modes 0
                    // and 1.
                    MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(),
                            new byte[]{0x02, (byte) event.id, (byte) command,
                                    (byte) (event.week == 0 ? MeshUtils.buildTimeBytes(event.hour, event.minute)[0
                                    ] : 0x00),
                                    (byte) (event.week != 0 ? event.week : MeshUtils.buildTimeBytes(event.hour, event.minute)
                                            [1]),
                                    (byte) event.hour,
                                    (byte) event.minute,
                                    0x00, MeshUtils.getKeyByte(event.mode > 1 ? event.mode - 2 : -1)});
                }
            }, 300);
            // Saved at once, so the stored JSON shows the alarm enabled before the delayed command
            // goes out.
            LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(LightAppState.lightStates
                    .get(meshAddress).alarms).toString(), Integer.toString(meshAddress));
            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    showToast(getString(R.string.on));
                }
            });
        }

        /**
         * Clears enabled in the device entry and sends an 8-byte E5 command: 0x01, the id and six
         * zero bytes. It then saves the JSON and posts a redraw with an off toast. Unlike turnOn,
         * it skips the time sync and sends at once.
         */
        public final void turnOff(AlarmEvent event) {
            device.alarms.get(event.id).enabled = false;
            MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(),
                    new byte[]{0x01, (byte) event.id, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(LightAppState.lightStates.get(meshAddress).alarms).toString()
                    , Integer.toString(meshAddress));
            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    showToast(getString(R.string.off));
                }
            });
        }
    }


    /**
     * Row views cached in each row's tag by getView, so recycled rows skip the view lookups.
     */
    public static class ViewHolder {
        public SwipeMenuLayout swipeMenu;
        public SwitchCompat statusSwitch;
        public TextView alarmTimeText;
        public TextView weekText;
        public TextView editButton;
        public TextView deleteButton;
    }
}
