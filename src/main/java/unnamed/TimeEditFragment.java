/*
 * Lets the user set an alarm's time, pick one entry from the alarm_event_data list and pick repeat
 * weekdays, then stores the alarm in LightAppState's mesh alarm map, sends it to a mesh node and
 * saves the whole alarm list. onCreateView calls bindViews, loadIntentData, bindListeners and the
 * two refresh methods in that order, because loading needs the views and refreshing needs the
 * loaded sceneId and repeatDays. The user's choice lives in shared fields: hour and minute from
 * the picker, sceneId for the event, and repeatDays as a seven-entry 0/1 array. Each dialog edits
 * a scratch copy (tempEventIndex or tempRepeatDays) and writes it back only on OK. Save builds an
 * AlarmEvent from these fields and passes it to sendEvent.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.util.Calendar;

/**
 * Time Edit Fragment
 */
public class TimeEditFragment extends BaseFragment {

    public TimePicker timePicker;
    public RelativeLayout backLayout;
    public RelativeLayout choseTaskLayout;
    public TextView eventNameView;
    /**
     * Seven 0/1 entries, where index i matches weekNames[i]. It stays null until the intent
     * carries Dur or a repeat option is tapped, and Save refuses to go on while it is null.
     */
    public int[] repeatDays;
    /**
     * Scratch copy that the weekday dialog edits. It has a fixed length of 7, so weekNames must
     * not have more entries than that.
     */
    public int[] tempRepeatDays = new int[7];
    public TextView saveButton;
    public TextView customDetailView;
    /**
     * Alarm number from the intent, 1 by default. It is the key in the alarm map and the second
     * byte of the payload.
     */
    public int id;
    /**
     * Picker time with the hour in 0–23. It starts from the intent or the current time, and the
     * picker listener keeps it current.
     */
    public int hour, minute;
    public ImageView everydayIcon, workdayIcon, customIcon, neverRepeatIcon;
    public int meshAddress;
    /**
     * sceneId is an index into eventNames, or -1 while no event is chosen. tempEventIndex is the
     * event dialog's pick before OK is pressed.
     */
    public int sceneId, tempEventIndex = 0;
    /**
     * Reused for each custom-days label; it is emptied before every rebuild.
     */
    public StringBuilder detailBuilder;
    /**
     * Loaded lazily from the app's week_data array by whichever of showRepeatDialog or
     * refreshRepeatIcons runs first.
     */
    public String[] weekNames;
    public String[] eventNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container, false);
        // Views must be bound before loadIntentData writes to timePicker and before the refresh
        // calls set icons and text.
        bindViews(rootView);
        loadIntentData();
        bindListeners();
        refreshRepeatIcons();
        refreshEventName();
        return rootView;
    }

    /**
     * Reads the alarm being edited from the host activity's intent into the fields and the picker,
     * falling back to defaults for any missing extra.
     */
    public final void loadIntentData() {
        // This only changes the display to 12-hour; the listener still receives hourOfDay in 0–23.
        timePicker.setIs24HourView(false);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        id = intent.getIntExtra("id", 1);
        // A missing hour or Min falls back to the current clock time. A missing Dur gives -1,
        // which means no repeat data was passed.
        int h = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY)),
                m = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE)),
                d = intent.getIntExtra("Dur", -1);
        sceneId = intent.getIntExtra("SceId", -1);
        hour = h;
        minute = m;
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(m);
        // Keeps hour and minute in step with the picker, so Save reads the last time the user set.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                TimeEditFragment.this.hour = hourOfDay;
                TimeEditFragment.this.minute = minute;
            }
        });
        // The event dialog's scratch pick starts at the loaded event.
        tempEventIndex = sceneId;
        // Only a supplied Dur fills repeatDays. Without it repeatDays stays null,
        // refreshRepeatIcons returns at once and Save asks for a week choice.
        if (d != -1) {
            repeatDays = MeshUtils.toBits(d);
        }
    }

    public final void bindViews(View rootView) {
        backLayout = rootView.findViewById(R.id.ll_back_view);
        choseTaskLayout = rootView.findViewById(R.id.chose_alarm_task);
        eventNameView = rootView.findViewById(R.id.show_alarm_event_name);
        timePicker = rootView.findViewById(R.id.custom_alarm_dialog_time_picker);
        backLayout = rootView.findViewById(R.id.ll_back_view);
        choseTaskLayout = rootView.findViewById(R.id.chose_alarm_task);
        eventNameView = rootView.findViewById(R.id.show_alarm_event_name);
        saveButton = (TextView) rootView.findViewById(R.id.save_alarm);
        timePicker = rootView.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayIcon = rootView.findViewById(R.id.choose_everyday);
        workdayIcon = rootView.findViewById(R.id.choose_work_day);
        customIcon = rootView.findViewById(R.id.choose_custom);
        customDetailView = rootView.findViewById(R.id.custom_detailed_data);
        neverRepeatIcon = rootView.findViewById(R.id.choose_never_repeat);
    }

    /**
     * Wires back, event chooser, the four repeat options and Save. Each repeat option creates
     * repeatDays if it is null, selects its own icon and deselects the other three.
     */
    public final void bindListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        choseTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog();
            }
        });
        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never-repeat sets all seven entries to 0, the value sendEvent treats as a
                // one-shot alarm.
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 0;
                }
                customDetailView.setText("");
            }
        });
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Everyday sets all seven entries to 1, giving {1,1,1,1,1,1,1}.
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                customDetailView.setText("");
            }
        });
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Custom only marks its icon and opens the weekday dialog. repeatDays changes only
                // if that dialog's OK is pressed, and on dismiss the icons are redrawn from
                // repeatDays.
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workdayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                showRepeatDialog();
            }
        });
        workdayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Workday sets every entry to 1 and then clears entries 0 and 6, giving
                // {0,1,1,1,1,1,0}.
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                workdayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                repeatDays[0] = 0;
                repeatDays[6] = 0;
                customDetailView.setText("");
            }
        });
        // Save needs both a chosen event and a non-null repeatDays. It puts the new event in the
        // shared alarm map before sendEvent runs, because sendEvent reads it back by id.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sceneId == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if (repeatDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                AlarmEvent event = new AlarmEvent();
                event.hour = hour;
                event.minute = minute;
                event.id = id;
                // The week field stores the fromBits value of repeatDays. The mode field stores
                // the chosen event index.
                event.week = MeshUtils.fromBits(repeatDays);
                event.mode = sceneId;
                event.name = "";
                event.enabled = true;
                event.meshAddress = meshAddress;
                LightAppState.getInstance().getMeshAlarms().append(event.id, event);
                sendEvent(event);
            }
        });
    }

    /**
     * Marks the stored alarm as enabled, syncs time, builds the nine-byte alarm command, sends it
     * to meshAddress and then saves the alarm map. The result is shown in a toast, and the
     * activity closes on success.
     */
    public final void sendEvent(AlarmEvent event) {
        // This relies on the Save listener having appended the event under the same id just
        // before.
        AlarmEvent clockEvent = LightAppState.getInstance().getMeshAlarms().get(event.id);
        clockEvent.enabled = true;
        //同步軟體表間時間
        MeshCommands.syncTime();
        // The int holds (byte) 0x80 and the like as a negative number. The (byte) cast in the
        // payload turns it back into the same byte. The high digit depends on the repeat branch;
        // the low digit depends on mode.
        int value;
        // An all-zero day mask means a one-shot alarm. Only this branch fills month and
        // day.
        if (MeshUtils.fromBits(repeatDays) == 0) {//代表不重複
            event.month = MeshUtils.buildTimeBytes(hour, minute)[0];
            event.day = MeshUtils.buildTimeBytes(hour, minute)[1];
            // Mode 0 and mode 1 each have their own code. Every other mode value falls into the
            // shared default code.
            switch (event.mode) {//无重复
                case 0: {
                    value = (byte) 0x80;
                    break;
                }
                case 1: {
                    value = (byte) 0x81;
                    break;
                }
                default: {
                    value = (byte) 0x82;
                }
            }
        } else {
            switch (event.mode) {//有重复
                case 0: {
                    value = (byte) 0x90;
                    break;
                }
                case 1: {
                    value = (byte) 0x91;
                    break;
                }
                default: {
                    value = (byte) 0x92;
                    break;
                }
            }
        }
        // In the one-shot case, bytes 3 and 4 carry the same two buildTimeBytes values stored as
        // month and day. Otherwise byte 3 is 0 and byte 4 is the fromBits value of repeatDays. The
        // last byte passes sceneId minus 2 for scene ids above 1, so sceneId 3 passes 1; ids 0 and
        // 1 pass -1.
        byte[] data = new byte[]{
                2,//操作
                (byte) id,//鬧鐘編號
                (byte) value,//執行情景
                (byte) (MeshUtils.fromBits(repeatDays) == 0 ? (MeshUtils.buildTimeBytes(hour, minute)[0]) : 0),//日期/週期高位
                (byte) (MeshUtils.fromBits(repeatDays) == 0 ? MeshUtils.buildTimeBytes(hour, minute)[1] : MeshUtils.fromBits(repeatDays)),//日期/週期低位
                (byte) hour,//時
                (byte) minute,//分
                (byte) (0),//開關
                MeshUtils.getKeyByte(sceneId > 1 ? (sceneId - 2) : -1)
        };
        //發送應用層指令
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), data);
        // Saves the whole alarm map as JSON under the current mesh name. On a -1 result the entry
        // is taken out of the map again, so the map matches what was stored.
        int error = LightAppState.getDataHelper().saveAlarms(LightAppState.getInstance().getMesh().name, AlarmParser.toJson(LightAppState.getInstance().getMeshAlarms()).toString());
        if (error == -1) {
            showToast(getString(R.string.fail));
            LightAppState.getInstance().getMeshAlarms().remove(id);
        } else {
            showToast(getString(R.string.success));
            // Closes the activity 500 ms later. The isAdded check skips this if the fragment was
            // detached in the meantime, when getActivity() could return null.
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    getActivity().finish();
                }
            }, 500);
        }
    }

    /**
     * Reloads eventNames on every call, which also fills the list the event dialog's adapter
     * counts. sceneId must be -1 or a valid index into that array.
     */
    public final void refreshEventName() {
        eventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (sceneId == -1) {
            eventNameView.setText("");
        } else {
            eventNameView.setText(eventNames[sceneId]);
        }
    }

    /**
     * Shows a single-choice list of eventNames. The scratch pick restarts at sceneId each time the
     * dialog opens, so a pick left behind by Cancel is dropped; OK copies it into sceneId and
     * redraws the name.
     */
    public final void showEventDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        alertDialog.show();
        tempEventIndex = sceneId;
        final AlertDialog eventDialog = alertDialog;
        Window eventDialogWindow = alertDialog.getWindow();
        // The list and both buttons are set up through the window. If getWindow returns null, none
        // of that setup runs.
        if (eventDialogWindow != null) {
            eventDialogWindow.setContentView(R.layout.custom_fixed_height_dialog_view);
            // Clearing these flags and asking for a visible soft-input state lets the dialog
            // window take focus and input.
            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView eventDialogListView = (RecyclerView) eventDialogWindow
                    .findViewById(R.id.list_content);
            RepeatOptionAdapter listViewAdapter = new RepeatOptionAdapter();
            eventDialogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            eventDialogListView.addItemDecoration(new GridDividerDecoration(getActivity(),
                    (int) MeshUtils.dpToPx(0.5), 0x99999999));
            eventDialogListView.setAdapter(listViewAdapter);
            Button okBtn = (Button) eventDialogWindow.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) eventDialogWindow.findViewById(R.id.btn_cancel);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sceneId = tempEventIndex;
                    refreshEventName();
                    eventDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventDialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the seven weekdays as toggles over a copy of repeatDays. OK copies the edits back;
     * Cancel leaves repeatDays unchanged.
     */
    public final void showRepeatDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        // However the dialog closes, the options are redrawn from repeatDays, so after Cancel the
        // option shown is the one Save sends.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                refreshRepeatIcons();
            }
        });
        alertDialog.show();
        // repeatDays must be non-null here; the custom button creates it before calling this. The
        // copy is refreshed on every open, so unsaved toggles from an earlier cancel are gone.
        System.arraycopy(repeatDays, 0, tempRepeatDays, 0, repeatDays.length);
        final AlertDialog repeatDialog = alertDialog;
        Window repeatDialogWindow = alertDialog.getWindow();
        // Loaded before the adapter is attached, because its item count is 0 while weekNames is
        // null.
        if (weekNames == null) {
            weekNames = LightAppState.app.getResources().getStringArray(R.array.week_data);
        }
        if (repeatDialogWindow != null) {
            repeatDialogWindow.setContentView(R.layout.custom_dialog_style_view);
            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView repeatDialogListView = (RecyclerView) repeatDialogWindow
                    .findViewById(R.id.list_content);
            EventListAdapter listViewAdapter = new EventListAdapter();
            repeatDialogListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            repeatDialogListView.addItemDecoration(new GridDividerDecoration(getActivity(),
                    (int) MeshUtils.dpToPx(0.5), 0x99999999));
            repeatDialogListView.setAdapter(listViewAdapter);
            Button okBtn = (Button) repeatDialogWindow.findViewById(R.id.btn_confirm);
            Button cancelBtn = (Button) repeatDialogWindow.findViewById(R.id.btn_cancel);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the edits back, then redraws the option icons from the new
                    // repeatDays.
                    System.arraycopy(tempRepeatDays, 0, repeatDays, 0, tempRepeatDays.length);
                    refreshRepeatIcons();
                    repeatDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    repeatDialog.dismiss();
                }
            });
        }
    }

    /**
     * Chooses the option icon from the fromBits value of repeatDays: 127 selects everyday, 62
     * workday, 0 never, and -1 leaves all four unselected. Any other value selects custom and
     * lists the ticked day names.
     */
    public final void refreshRepeatIcons() {
        // With no repeat data yet, the four icons stay as the layout drew them.
        if (repeatDays == null) {
            return;
        }

        if (MeshUtils.fromBits(repeatDays) == 127) {
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == 62) {
            workdayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == 0) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            customDetailView.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == -1) {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailView.setText("");
        } else {
            workdayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            if (detailBuilder == null) {
                detailBuilder = new StringBuilder();
            }
            detailBuilder.delete(0, detailBuilder.length());
            if (weekNames == null) {
                weekNames = LightAppState.app.getResources().getStringArray(R.array.week_data);
            }
            // For example, {0,1,0,1,0,0,0} builds weekNames[1] + " " + weekNames[3] + " ", shown
            // as "(" + that + ")", so the label keeps a trailing space before the closing bracket.
            for (int i = 0; i < repeatDays.length; i++) {
                if (repeatDays[i] == 1) {
                    detailBuilder.append(weekNames[i]).append(" ");
                }
            }
            customDetailView.setText("(" + detailBuilder + ")");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*Event Repeat Select dialog ListView*/
    public class RepeatOptionAdapter
            extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // The rows are the event names loaded by refreshEventName, so the list is empty until
            // that has run.
            return eventNames == null ? 0 : eventNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EventViewHolder evtholder = (EventViewHolder) holder;
            // Only the row equal to tempEventIndex is highlighted. A tap moves the index and
            // rebinds every row so the old highlight clears.
            evtholder.statusIcon.setImageResource(tempEventIndex == position ? R.drawable.icon_single_selected
                    : R.drawable.icon_single_unselected);
            evtholder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempEventIndex = position;
                    notifyDataSetChanged();
                }
            });
            evtholder.eventNameText.setText(eventNames[position]);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            // Both adapters inflate the same alarm_event_item row and use EventViewHolder for it.
            View item = View.inflate(getActivity(),
                    R.layout.alarm_event_item, null);
            return new EventViewHolder(item);
        }
    }

    public class EventListAdapter
            extends RecyclerView.Adapter {


        @Override
        public int getItemCount() {
            // Row i is weekday i, so tempRepeatDays[i] and repeatDays[i] match weekNames[i].
            return weekNames == null ? 0 : weekNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EventViewHolder evtholder = (EventViewHolder) holder;
            evtholder.eventNameText.setText(weekNames[position]);
            evtholder.statusIcon.setImageResource(tempRepeatDays[position] == 1 ? R.drawable.device_set_group_selected
                    : R.drawable.icon_single_unselected);
            evtholder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips this day between 0 and 1 in the scratch copy only, then rebinds every
                    // row to show the new state.
                    if (tempRepeatDays[position] == 1) {
                        tempRepeatDays[position] = 0;
                    } else {
                        tempRepeatDays[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            View item = View.inflate(getActivity(),
                    R.layout.alarm_event_item, null);
            return new EventViewHolder(item);
        }
    }

    /**
     * Holds the name text and the status icon of one alarm_event_item row, shared by both
     * adapters.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView eventNameText;
        public ImageView statusIcon;

        public EventViewHolder(View convertView) {
            super(convertView);
            eventNameText = (TextView) convertView.findViewById(R.id.alarm_event_name);
            statusIcon = (ImageView) convertView.findViewById(R.id.alarm_event_selected_status);
        }
    }

}
