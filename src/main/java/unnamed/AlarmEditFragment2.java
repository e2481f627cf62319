/*
 * Edits one alarm of a mesh light. The hosting activity's intent supplies the light's mesh
 * address, alarm id, start time, repeat value and event mode. The user can change the time, pick
 * one event from a list dialog, and choose no repeat, all days, all but the first and last day, or
 * a custom set of days. The repeat choice lives in repeatDays, which the option icons, the
 * custom-days dialog and the save path all read and write, while the event choice lives in mode.
 * Save checks that both were chosen and that the light is online, stores the alarm in the light's
 * alarm map and database, and posts the matching mesh command.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.util.Calendar;
import java.util.HashMap;

public class AlarmEditFragment2 extends BaseFragment {

    public static final String TAG = AlarmEditFragment2.class.getSimpleName();
    public ImageView neverRepeatIcon;
    public RelativeLayout backView;
    public RelativeLayout chooseTaskLayout;
    public TextView eventNameText;
    public TextView saveButton;
    public TimePicker timePicker;
    public ImageView everydayIcon, workDayIcon, customIcon;
    public TextView customDetailText;

    /**
     * Alarm hour and minute; seeded from the intent or the current time, then kept in step with
     * the time picker by its change listener.
     */
    public int hour;
    public int minute;
    /**
     * Key into LightAppState.lightStates for the light being edited; defaults to 1 when the intent
     * lacks it.
     */
    public int meshAddress;
    /**
     * Id of the alarm slot being edited; used as the key in the light's alarm map and as the
     * second payload byte.
     */
    public int alarmId;
    /**
     * Index into eventNames of the chosen event; -1 means none chosen, which blanks the name and
     * makes Save refuse.
     */
    public int mode;
    /**
     * Replaced in onCreateView by the light's device type; only productType >> 8 is tested,
     * against 0xa4, 0xa5 and 0xa6, to shorten the event list.
     */
    public int productType = 0xa0;
    /**
     * One entry per day, 1 meaning repeat on that day; stays null until the intent carries a Dur
     * value or an option is tapped, and Save refuses while it is null.
     */
    public int[] repeatDays;
    /**
     * Reused buffer for the custom-days text, cleared before each rebuild.
     */
    public StringBuilder selectedDaysBuilder;
    /**
     * Scratch copy of repeatDays edited by the custom-days dialog; only its Confirm copies it
     * back, so Cancel leaves repeatDays untouched.
     */
    public int[] tempRepeatDays = new int[7];
    /**
     * Loaded from resources when first needed; indexed by mode and by the event dialog rows.
     */
    public String[] eventNames;
    public String[] weekNames;
    /**
     * Row highlighted in the event dialog; reset to mode each time the dialog opens.
     */
    public int selectedEventIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container, false);
        // bindViews must run first, since initFromIntent and setupListeners use the views it
        // finds.
        bindViews(rootView);
        initFromIntent();
        setupListeners();
        // Shows any repeat value taken from the intent on the option icons before the user taps
        // anything.
        updateRepeatDisplay();
        updateEventName();
        // productType is set last; it is only read once the event dialog is opened, which needs
        // the finished view.
        productType = LightAppState.lightStates.get(meshAddress).deviceType;
        return rootView;
    }

    public final void bindViews(View root) {
        neverRepeatIcon = root.findViewById(R.id.choose_never_repeat);
        backView = root.findViewById(R.id.ll_back_view);
        chooseTaskLayout = root.findViewById(R.id.chose_alarm_task);
        eventNameText = root.findViewById(R.id.show_alarm_event_name);
        saveButton = root.findViewById(R.id.save_alarm);
        timePicker = root.findViewById(R.id.custom_alarm_dialog_time_picker);
        everydayIcon = root.findViewById(R.id.choose_everyday);
        workDayIcon = root.findViewById(R.id.choose_work_day);
        customIcon = root.findViewById(R.id.choose_custom);
        customDetailText = root.findViewById(R.id.custom_detailed_data);
    }

    public final void initFromIntent() {
        timePicker.setIs24HourView(Boolean.FALSE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        // Missing extras fall back to mesh address 1, alarm id 1 and the current hour and minute;
        // Dur and mode fall back to -1, meaning no repeat choice and no event.
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        alarmId = intent.getIntExtra("id", 1);
        int currentHour = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int currentMinute = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        int dur = intent.getIntExtra("Dur", -1);
        mode = intent.getIntExtra("mode", -1);
        Log.i(TAG, "mMessAddress==" + meshAddress + ",mAlaId" + alarmId + ",hours==" + currentHour + ",minutes=" + currentMinute);
        hour = currentHour;
        minute = currentMinute;
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hour = hourOfDay;
                // Qualified because the parameter named minute shadows the field.
                AlarmEditFragment2.this.minute = minute;
            }
        });
        // With -1 repeatDays stays null, so no repeat option shows as selected and Save asks for
        // one.
        if (dur != -1) {
            repeatDays = MeshUtils.toBits(dur);
        }
    }

    public final void setupListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        chooseTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventDialog();
            }
        });
        neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option handler creates the 7-entry array on first use, selects its own
                // icon, clears the others and rewrites repeatDays in place.
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
                // All zeros make the packed week value 0, which saveAlarmTask sends as a one-time
                // alarm.
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 0;
                }
                customDetailText.setText("");
            }
        });
        everydayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                customDetailText.setText("");
            }
        });
        customIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                // The dialog works on a copy of repeatDays, and its dismiss handler redraws the
                // icons, so the custom icon stays selected only if the result is not a preset
                // value.
                showCustomDialog();
            }
        });
        workDayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatDays == null) {
                    repeatDays = new int[7];
                }
                workDayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < repeatDays.length; i++) {
                    repeatDays[i] = 1;
                }
                // All entries 1 except entries 0 and 6; updateRepeatDisplay selects this option
                // when fromBits returns 62.
                repeatDays[0] = 0;
                repeatDays[6] = 0;
                customDetailText.setText("");
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an event, then a repeat choice, then the light must not be
                // OFFLINE; the first failure shows its toast and nothing is saved.
                if (mode == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                }
                if (repeatDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                }
                if (LightAppState.lightStates.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                    showToast(R.string.alarm_online_reminder);
                    return;
                }
                LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
                AlarmEvent event = new AlarmEvent();
                event.hour = hour;
                event.minute = minute;
                event.id = alarmId;
                // Packs the day array into one number with MeshUtils.fromBits, the same value
                // saveAlarmTask sends for repeating alarms.
                event.week = MeshUtils.fromBits(repeatDays);
                event.mode = mode;
                event.name = "";
                event.enabled = true;
                new HashMap<>();
                // Putting under alarmId replaces any alarm already stored with that id;
                // saveAlarmTask removes the entry again if the database write fails.
                lightInfo.alarms.put(alarmId, event);
                saveAlarmTask(event, lightInfo);
            }
        });
    }

    public final void saveAlarmTask(final AlarmEvent event, LightInfo lightInfo) {
        // Time sync is issued first; the alarm command follows 300 ms later through the posted
        // runnable.
        MeshCommands.syncTime();
        // 0x80..0x82: one-time alarm, 0x90..0x92: repeating alarm, chosen by event mode
        int command;
        // A zero week value means no day is set, so the one-time codes are used and the month and
        // day fields come from MeshUtils.buildTimeBytes(hour, minute).
        if (MeshUtils.fromBits(repeatDays) == 0) {
            event.month = MeshUtils.buildTimeBytes(hour, minute)[0];
            event.day = MeshUtils.buildTimeBytes(hour, minute)[1];
            // Example: no day set with mode 1 gives 0x81, while any day set with mode 1 gives
            // 0x91; every mode of 2 or above shares 0x82 or 0x92.
            if (event.mode == 0) {
                command = 0x80;
            } else if (event.mode == 1) {
                command = 0x81;
            } else {
                command = 0x82;
            }
        } else {
            if (event.mode == 0) {
                command = 0x90;
            } else if (event.mode == 1) {
                command = 0x91;
            } else {
                command = 0x92;
            }
        }
        // The runnable reads repeatDays, hour, minute and mode when it runs, not when posted; the
        // database write, toast and finish below do not wait for it.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Payload: 2, alarm id, command, month (0 when repeating), week value or day,
                // hour, minute, 0 and a key byte. Example: alarm 3, mode 0, week value 127 at 7:30
                // gives {2, 3, 0x90, 0, 127, 7, 30, 0, key}; mode 3 passes 1 to getKeyByte, and
                // modes 0 and 1 pass -1.
                MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{
                        2,
                        (byte) alarmId,
                        (byte) command,
                        (byte) (MeshUtils.fromBits(repeatDays) != 0 ? 0 : event.month),
                        (byte) (MeshUtils.fromBits(repeatDays) != 0 ? MeshUtils.fromBits(repeatDays) : event.day),
                        (byte) hour,
                        (byte) minute,
                        0,
                        MeshUtils.getKeyByte(mode > 1 ? mode - 2 : -1)
                });
            }
        }, 300);
        // Writes the light's whole alarm map as JSON, keyed by its mesh address as a string; a
        // result of -1 is reported as failure.
        int result = LightAppState.getLightInfoHelper().updateAlarms(
                AlarmParser.toJson(lightInfo.alarms).toString(),
                Integer.toString(lightInfo.meshAddress)
        );
        // On failure the event is dropped from the in-memory map and the screen stays open; the
        // delayed mesh command is not cancelled.
        if (result == -1) {
            showToast(getString(R.string.fail));
            lightInfo.alarms.remove(alarmId);
        } else {
            showToast(getString(R.string.success));
            getActivity().finish();
        }
    }

    public final void updateEventName() {
        // Reloads the names on each call, so EventAdapter has them from onCreateView onward.
        eventNames = getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (mode == -1) {
            eventNameText.setText("");
        } else {
            // mode indexes the array directly, so it must be below its length.
            eventNameText.setText(eventNames[mode]);
        }
    }

    /**
     * Picks the option icon from the packed week value: 127 selects all days, 62 the workday
     * option, 0 never, -1 none of them, and any other value selects custom and lists the chosen
     * day names.
     */
    public final void updateRepeatDisplay() {
        // Null means no choice yet, and the icons are left as the layout drew them.
        if (repeatDays == null) {
            return;
        }
        if (MeshUtils.fromBits(repeatDays) == 127) {
            everydayIcon.setImageResource(R.drawable.icon_single_selected);
            workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == 62) {
            workDayIcon.setImageResource(R.drawable.icon_single_selected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == 0) {
            workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            customDetailText.setText("");
        } else if (MeshUtils.fromBits(repeatDays) == -1) {
            workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_unselected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            customDetailText.setText("");
        } else {
            workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            customIcon.setImageResource(R.drawable.icon_single_selected);
            neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            if (selectedDaysBuilder == null) {
                selectedDaysBuilder = new StringBuilder();
            }
            // Cleared first so repeated calls do not append to the previous text.
            selectedDaysBuilder.delete(0, selectedDaysBuilder.length());
            if (weekNames == null) {
                weekNames = LightAppState.app.getResources().getStringArray(R.array.week_data);
            }
            // Example: if only entries 1 and 3 are 1, the text is "(" + weekNames[1] + " " +
            // weekNames[3] + " )", trailing space included.
            for (int i = 0; i < repeatDays.length; i++) {
                if (repeatDays[i] == 1) {
                    selectedDaysBuilder.append(weekNames[i]).append(" ");
                }
            }
            customDetailText.setText("(" + selectedDaysBuilder + ")");
        }
    }

    public final void showEventDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The highlight starts at the saved mode; with -1 no row is highlighted.
        selectedEventIndex = mode;
        if (eventNames == null) {
            eventNames = LightAppState.app.getResources().getStringArray(R.array.alarm_event_data);
        }
        if (window != null) {
            // Example: a device type of 0xa512 gives 0xa5 after the shift, which selects the
            // shorter layout to match EventAdapter's two-row list.
            if (productType >> 8 == 0xa6 || productType >> 8 == 0xa5 || productType >> 8 == 0xa4) {
                window.setContentView(R.layout.custom_short_fixed_height_dialog_view);
            } else {
                window.setContentView(R.layout.custom_fixed_height_dialog_view);
            }
            // Clearing these flags lets the views placed in the dialog window take focus and
            // keyboard input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView recyclerView = window.findViewById(R.id.list_content);
            EventAdapter adapter = new EventAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridDividerDecoration(
                    getActivity(),
                    (int) MeshUtils.dpToPx(0.5),
                    0x99999999
            ));
            recyclerView.setAdapter(adapter);
            Button confirmButton = window.findViewById(R.id.btn_confirm);
            Button cancelButton = window.findViewById(R.id.btn_cancel);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only Confirm writes the highlighted row into mode; Cancel leaves mode as it
                    // was.
                    mode = selectedEventIndex;
                    updateEventName();
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public final void showCustomDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        // However the dialog closes, the options are redrawn from repeatDays, so after Cancel the
        // option shown is the one Save sends.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                updateRepeatDisplay();
            }
        });
        dialog.show();
        // repeatDays must already be non-null here; the custom option's click handler creates it
        // before calling.
        System.arraycopy(repeatDays, 0, tempRepeatDays, 0, repeatDays.length);
        Window window = dialog.getWindow();
        if (weekNames == null) {
            weekNames = LightAppState.app.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView recyclerView = window.findViewById(R.id.list_content);
            WeekDayAdapter adapter = new WeekDayAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new GridDividerDecoration(
                    getActivity(),
                    (int) MeshUtils.dpToPx(0.5),
                    0x99999999
            ));
            recyclerView.setAdapter(adapter);
            Button confirmButton = window.findViewById(R.id.btn_confirm);
            Button cancelButton = window.findViewById(R.id.btn_cancel);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After copying back, a result equal to a preset value, such as the workday
                    // pattern, shows as that preset rather than as custom.
                    System.arraycopy(tempRepeatDays, 0, repeatDays, 0, tempRepeatDays.length);
                    updateRepeatDisplay();
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Single-choice list of event names whose highlight is held in selectedEventIndex.
     */
    public class EventAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new EventViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null name array gives an empty list instead of failing in onBindViewHolder.
            if (eventNames == null) {
                return 0;
            }
            // Those device types see only the first two events.
            if (productType >> 8 == 0xa6 || productType >> 8 == 0xa5 || productType >> 8 == 0xa4) {
                return 2;
            } else {
                return eventNames.length;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EventViewHolder eventHolder = (EventViewHolder) holder;
            eventHolder.statusIcon.setImageResource(
                    selectedEventIndex == position
                            ? R.drawable.icon_single_selected
                            : R.drawable.icon_single_unselected
            );
            eventHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedEventIndex = position;
                    // Rebinding every row moves the single highlight to the tapped row.
                    notifyDataSetChanged();
                }
            });
            eventHolder.nameText.setText(eventNames[position]);
        }
    }

    /**
     * Multi-choice list of day names over tempRepeatDays, where any number of days can be on at
     * once.
     */
    public class WeekDayAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new EventViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (weekNames == null) {
                return 0;
            } else {
                return weekNames.length;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            EventViewHolder eventHolder = (EventViewHolder) holder;
            eventHolder.nameText.setText(weekNames[position]);
            eventHolder.statusIcon.setImageResource(
                    tempRepeatDays[position] == 1
                            ? R.drawable.device_set_group_selected
                            : R.drawable.icon_single_unselected
            );
            eventHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the day between 1 and 0 in the scratch copy only.
                    if (tempRepeatDays[position] == 1) {
                        tempRepeatDays[position] = 0;
                    } else {
                        tempRepeatDays[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Row holder shared by both adapters; each row inflates alarm_event_item, which holds the name
     * and the status icon.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView statusIcon;

        public EventViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.alarm_event_name);
            statusIcon = itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }
}
