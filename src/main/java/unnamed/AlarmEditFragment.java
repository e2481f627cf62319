/*
 * Builds a screen that edits one alarm on a mesh light. The activity's intent supplies the
 * address, alarm id, time, repeat mask and event index. A time picker, four repeat options and two
 * dialogs edit these values, and Save packs them into an AlarmEvent. The seven-day repeat state
 * lives in weekDays, which stays null until the intent supplies a mask or a repeat option is
 * tapped. Saving puts the event into the light's alarm map, posts a control command 300 ms later
 * and writes the map as JSON, removing the entry again if that write returns -1.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.util.Calendar;

public class AlarmEditFragment extends BaseFragment {

    public static final String TAG = AlarmEditFragment.class.getSimpleName();
    /**
     * Day labels, loaded lazily from the week_data array; entry i labels weekDays[i] in the custom
     * text and in the day dialog.
     */
    public String[] weekData;
    /**
     * One 0/1 flag per day. Null means no repeat choice has been made yet, and Save refuses to
     * continue in that state.
     */
    public int[] weekDays;
    /**
     * Scratch copy edited by the custom day dialog, so toggles reach weekDays only when Confirm is
     * pressed.
     */
    public int[] tempWeekDays = new int[7];
    public StringBuilder weekDaysText;
    /**
     * Pending choice inside the event dialog; it becomes eventIndex only on Confirm.
     */
    public int selectedEventIndex = 0;
    public String[] eventData;
    public int hour;
    public int minute;
    public int alarmId;
    public int meshAddress;
    /**
     * -1 means no event is chosen. Otherwise it indexes eventData and also selects the command's
     * type byte and key byte in saveAlarm.
     */
    public int eventIndex;
    public ImageView everydayIcon, workDayIcon, customIcon, neverRepeatIcon;
    public TextView saveButton, customDetailView, eventNameView;
    public RelativeLayout backView, chooseEventView;
    public TimePicker timePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound first because initData configures the time picker and the two update
        // methods write to the icons and text views. Data is read before the update methods, since
        // they draw from weekDays and eventIndex.
        View rootView = inflater.inflate(R.layout.fragment_time_edit, container, false);
        bindViews(rootView);
        initData();
        bindListeners();
        updateRepeatView();
        updateEventName();

        // meshAddress must already be a key in LightAppState.lightStates, or this lookup throws while the view
        // is being created.
        int version = LightAppState.lightStates.get(meshAddress).version;
        return rootView;
    }


    public final void initData() {
        timePicker.setIs24HourView(false);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        Intent intent = this.getActivity().getIntent();
        // If the intent has no extras, the address and alarm id both default to 1 and the time
        // defaults to the current hour and minute.
        this.meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        this.alarmId = intent.getIntExtra("id", 1);
        int hours = intent.getIntExtra("hour", currentTime.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Min", currentTime.get(Calendar.MINUTE));
        // A repeat mask of -1 means none was passed; weekDays then stays null and no repeat option
        // is drawn as selected.
        int week = intent.getIntExtra("Dur", -1);
        this.eventIndex = intent.getIntExtra("mode", -1);
        Log.i(TAG, "mMessAddress==" + this.meshAddress + ",mAlaId" + this.alarmId + ",hours==" + hours + ",minutes=" + minutes);

        this.hour = hours;
        this.minute = minutes;

        this.timePicker.setCurrentHour(hours);
        this.timePicker.setCurrentMinute(minutes);
        // Keeps hour and minute current, so Save and the delayed command use whatever the picker
        // shows at that moment.
        this.timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                AlarmEditFragment.this.hour = hourOfDay;
                AlarmEditFragment.this.minute = minute;
            }
        });

        if (week != -1) {
            this.weekDays = MeshUtils.toBits(week);
        }
    }

    /**
     * Each repeat option handler creates weekDays if it is null, marks its own icon as selected
     * and the other three as unselected, and then rewrites the mask or opens the day dialog.
     */
    public final void bindListeners() {
        this.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        this.chooseEventView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showEventDialog();
            }
        });
        // Clearing every flag makes the mask 0, which saveAlarm treats as a one-shot alarm.
        this.neverRepeatIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 0;
                }
                customDetailView.setText("");
            }
        });
        this.everydayIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                everydayIcon.setImageResource(R.drawable.icon_single_selected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }
                customDetailView.setText("");
            }
        });
        // Unlike the other options, this handler leaves weekDays as it is. The dialog starts from
        // the current flags, or from all zeros if the array was only just created.
        this.customIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                customIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                workDayIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                showWeekDialog();
            }
        });
        // Sets indices 1 to 5 and clears 0 and 6. updateRepeatView recognises this pattern by its
        // mask value, 62.
        this.workDayIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (weekDays == null) {
                    weekDays = new int[7];
                }
                workDayIcon.setImageResource(R.drawable.icon_single_selected);
                everydayIcon.setImageResource(R.drawable.icon_single_unselected);
                customIcon.setImageResource(R.drawable.icon_single_unselected);
                neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
                for (int i = 0; i < weekDays.length; i++) {
                    weekDays[i] = 1;
                }
                weekDays[0] = 0;
                weekDays[6] = 0;
                customDetailView.setText("");
            }
        });
        // The checks run in a fixed order: an event must be chosen, then a repeat option, then the
        // light must not be offline. Only the first failing check shows a toast.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (eventIndex == -1) {
                    showToast(R.string.choose_event_reminder);
                    return;
                } else if (weekDays == null) {
                    showToast(R.string.choose_week_reminder);
                    return;
                } else if (LightAppState.lightStates.get(meshAddress).connectionStatus == ConnectionStatus.OFFLINE) {
                    showToast(R.string.alarm_online_reminder);
                    return;
                } else {
                    LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
                    AlarmEvent event = new AlarmEvent();
                    event.hour = hour;
                    event.minute = minute;
                    event.id = alarmId;
                    event.week = MeshUtils.fromBits(weekDays);
                    event.mode = eventIndex;
                    event.name = "";
                    event.enabled = true;

                    // The event goes into alarms before saving, because saveAlarm
                    // serialises the whole map. saveAlarm takes the entry out again if storage
                    // fails.
                    lightInfo.alarms.put(alarmId, event);

                    saveAlarm(event, lightInfo);
                }
            }
        });
    }

    public final void bindViews(View rootView) {
        this.neverRepeatIcon = (ImageView) rootView.findViewById(R.id.choose_never_repeat);
        this.backView = (RelativeLayout) rootView.findViewById(R.id.ll_back_view);
        this.chooseEventView = (RelativeLayout) rootView.findViewById(R.id.chose_alarm_task);
        this.eventNameView = (TextView) rootView.findViewById(R.id.show_alarm_event_name);
        this.saveButton = (TextView) rootView.findViewById(R.id.save_alarm);
        this.timePicker = (TimePicker) rootView.findViewById(R.id.custom_alarm_dialog_time_picker);
        this.everydayIcon = (ImageView) rootView.findViewById(R.id.choose_everyday);
        this.workDayIcon = (ImageView) rootView.findViewById(R.id.choose_work_day);
        this.customIcon = (ImageView) rootView.findViewById(R.id.choose_custom);
        this.customDetailView = (TextView) rootView.findViewById(R.id.custom_detailed_data);
    }

    /**
     * Sends a time sync, then picks the alarm type byte from two facts: whether the mask is zero,
     * and whether the mode is 0, 1 or another value. For example, mode 1 with the workday mask 62
     * takes the repeating branch and gives -111. Mode 0 with a zero mask gives -128.
     */
    public final void saveAlarm(AlarmEvent event, LightInfo lightInfo) {
        MeshCommands.syncTime();
        // Alarm type byte depends on whether the alarm repeats and on the chosen event
        int idx;
        // A zero week mask marks a one-shot alarm. Only this branch fills month and day,
        // and the payload reads them only when the mask is zero.
        if (MeshUtils.fromBits(this.weekDays) == 0) {
            event.month = MeshUtils.buildTimeBytes(this.hour, this.minute)[0];
            event.day = MeshUtils.buildTimeBytes(this.hour, this.minute)[1];
            if (event.mode == 0) {
                idx = -128;
            } else if (event.mode == 1) {
                idx = -127;
            } else {
                idx = -126;
            }
        } else if (event.mode == 0) {
            idx = -112;
        } else if (event.mode == 1) {
            idx = -111;
        } else {
            idx = -110;
        }

        final int index = idx;
        // The command goes out 300 ms later on the main handler, while the store below runs at
        // once. The success toast and finish() therefore come before the send. The runnable reads
        // hour, minute, weekDays and eventIndex when it runs, not when it is posted.
        LightAppState.mainHandler.postDelayed(new Runnable() {
            public void run() {
                // Nine payload bytes: 2, alarm id, type byte, month or 0, mask or day, hour,
                // minute, 0, key byte. A repeating alarm sends 0 and the mask; a one-shot alarm
                // sends month and day. For event indices 0 and 1, getKeyByte receives -1; index 3,
                // for example, passes 1.
                MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), new byte[]{(byte) 2,
                        (byte) alarmId, (byte) index,
                        (byte) (MeshUtils.fromBits(weekDays) != 0 ? 0 : event.month),
                        (byte) (MeshUtils.fromBits(weekDays) != 0 ? MeshUtils.fromBits(weekDays) : event.day),
                        (byte) hour, (byte) minute, (byte) 0,
                        MeshUtils.getKeyByte(eventIndex > 1 ? eventIndex - 2 : -1)});
            }
        }, 300);
        // The whole alarm map for this light is serialised and stored under the address as a
        // string. On -1 the new entry is removed and the screen stays open. The delayed command
        // stays posted either way.
        if (LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(lightInfo.alarms).toString(), Integer.toString(lightInfo.meshAddress)) == -1) {
            showToast(getString(R.string.fail));
            lightInfo.alarms.remove(alarmId);
            return;
        }
        showToast(getString(R.string.success));
        getActivity().finish();
    }

    /**
     * The event names are reread on each call, so eventData is always loaded after this runs.
     */
    public final void updateEventName() {
        this.eventData = this.getActivity().getResources().getStringArray(R.array.alarm_event_data);
        if (this.eventIndex == -1) {
            this.eventNameView.setText("");
        } else {
            this.eventNameView.setText(this.eventData[this.eventIndex]);
        }
    }

    /**
     * Maps the mask onto one of the four options. 127 selects everyday, 62 selects workdays, 0
     * selects never, and -1 clears all four icons. Any other value selects custom and lists the
     * chosen day labels. A null weekDays leaves the icons as they are.
     */
    public final void updateRepeatView() {
        if (this.weekDays == null) {
            return;
        }
        if (MeshUtils.fromBits(this.weekDays) == 127) {
            this.everydayIcon.setImageResource(R.drawable.icon_single_selected);
            this.workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customIcon.setImageResource(R.drawable.icon_single_unselected);
            this.neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customDetailView.setText("");
        } else if (MeshUtils.fromBits(this.weekDays) == 62) {
            this.workDayIcon.setImageResource(R.drawable.icon_single_selected);
            this.everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customIcon.setImageResource(R.drawable.icon_single_unselected);
            this.neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customDetailView.setText("");
        } else if (MeshUtils.fromBits(this.weekDays) == 0) {
            this.workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customIcon.setImageResource(R.drawable.icon_single_unselected);
            this.neverRepeatIcon.setImageResource(R.drawable.icon_single_selected);
            this.customDetailView.setText("");
        } else if (MeshUtils.fromBits(this.weekDays) != -1) {
            this.workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customIcon.setImageResource(R.drawable.icon_single_selected);
            this.neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            if (this.weekDaysText == null) {
                this.weekDaysText = new StringBuilder();
            }
            // The builder is reused, so it is emptied before each rebuild to stop labels from
            // earlier calls from building up.
            this.weekDaysText.delete(0, this.weekDaysText.length());
            if (this.weekData == null) {
                this.weekData = LightAppState.app.getResources().getStringArray(R.array.week_data);
            }
            // With flags set at indices 1 and 3, this appends weekData[1], a space, weekData[3]
            // and a space, and the text is then shown in parentheses.
            for (int i = 0; i < this.weekDays.length; i++) {
                if (this.weekDays[i] == 1) {
                    this.weekDaysText.append(this.weekData[i]).append(" ");
                }
            }
            this.customDetailView.setText("(" + this.weekDaysText + ")");
        } else {
            this.workDayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.everydayIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customIcon.setImageResource(R.drawable.icon_single_unselected);
            this.neverRepeatIcon.setImageResource(R.drawable.icon_single_unselected);
            this.customDetailView.setText("");
        }
    }

    /**
     * Seeds the pending choice from eventIndex so that the current event is marked when the dialog
     * opens. Cancel only dismisses, so eventIndex is left as it was.
     */
    public final void showEventDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        this.selectedEventIndex = this.eventIndex;
        if (this.eventData == null) {
            this.eventData = LightAppState.app.getResources().getStringArray(R.array.alarm_event_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_short_fixed_height_dialog_view);
            dialog.getWindow().clearFlags(131080);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // Every dialog view is looked up inside the null-window check, so no list or buttons
            // are set up if the dialog has no window.
            RecyclerView rv_content = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEditFragment.EventAdapter eventAdapter = new AlarmEditFragment.EventAdapter();

            rv_content.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_content.addItemDecoration(new GridDividerDecoration(getActivity(), (int) MeshUtils.dpToPx(0.5), 0x99999999));

            rv_content.setAdapter(eventAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commits the pending row and redraws the event name before closing.
                    eventIndex = selectedEventIndex;
                    updateEventName();
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens a multi-select list of days that edits tempWeekDays. Only Confirm copies the edits
     * into weekDays.
     */
    public final void showWeekDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        // However the dialog closes, the options are redrawn from weekDays, so after Cancel the
        // option shown is the one Save sends.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                updateRepeatView();
            }
        });
        dialog.show();
        // weekDays must be non-null here; the custom option handler creates it before calling this
        // method. The copy uses weekDays' own length into the seven-slot buffer.
        System.arraycopy(weekDays, 0, tempWeekDays, 0, weekDays.length);
        Window window = dialog.getWindow();
        // Loaded before the adapter is attached, because RepeatDaysAdapter takes its row count
        // from weekData.
        if (this.weekData == null) {
            this.weekData = LightAppState.app.getResources().getStringArray(R.array.week_data);
        }
        if (window != null) {
            window.setContentView(R.layout.custom_dialog_style_view);
            dialog.getWindow().clearFlags(131080);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            RecyclerView rv_content = window.findViewById(R.id.list_content);
            RepeatDaysAdapter eventAdapter = new RepeatDaysAdapter();

            rv_content.setLayoutManager(new LinearLayoutManager(getActivity()));
            rv_content.addItemDecoration(new GridDividerDecoration(getActivity(), (int) MeshUtils.dpToPx(0.5), 0x99999999));

            rv_content.setAdapter(eventAdapter);
            Button btnConfirm = (Button) window.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the edited flags back over weekDays using the buffer's length, then
                    // redraws the options. The dismiss listener redraws them once more when the
                    // dialog closes.
                    System.arraycopy(tempWeekDays, 0, weekDays, 0, tempWeekDays.length);
                    updateRepeatView();
                    dialog.dismiss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * A single-choice list over the event names. Selection is held in selectedEventIndex, not in
     * the rows.
     */
    public class EventAdapter extends RecyclerView.Adapter<AlarmEditFragment.EventViewHolder> {

        public EventAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmEditFragment.EventViewHolder holder, int position) {
            // The row whose position equals the pending index is drawn as selected, so at most one
            // row looks checked at a time.
            holder.statusIcon.setImageResource(selectedEventIndex == position ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);

            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped row, then rebinds every row so the previous choice is
                    // drawn as unselected.
                    selectedEventIndex = position;
                    notifyDataSetChanged();
                }
            });


            holder.eventName.setText(eventData[position]);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at two rows, so only eventData[0] and eventData[1] can be picked
            // here, even if the array holds more names.
            return 2;
        }

        @NonNull
        @Override
        public AlarmEditFragment.EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new AlarmEditFragment.EventViewHolder(view);
        }
    }

    /**
     * Shared by both adapters: one label and one status icon taken from the alarm_event_item
     * layout.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView eventName;
        public ImageView statusIcon;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            eventName = (TextView) itemView.findViewById(R.id.alarm_event_name);
            statusIcon = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    /**
     * A multi-select list of days. Each row toggles its own flag in tempWeekDays, and weekDays is
     * not touched until Confirm.
     */
    public class RepeatDaysAdapter extends RecyclerView.Adapter<AlarmEditFragment.EventViewHolder> {

        public RepeatDaysAdapter() {
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmEditFragment.EventViewHolder holder, int position) {
            holder.eventName.setText(weekData[position]);
            // Selected days use a different drawable from the one used for a selected event row.
            holder.statusIcon.setImageResource(tempWeekDays[position] == 1 ? R.drawable.device_set_group_selected : R.drawable.icon_single_unselected);
            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag between 0 and 1, then rebinds the rows so the icon follows
                    // the new value.
                    if (tempWeekDays[position] == 1) {
                        tempWeekDays[position] = 0;
                    } else {
                        tempWeekDays[position] = 1;
                    }
                    notifyDataSetChanged();
                }
            });


        }

        @Override
        public int getItemCount() {
            // Shows no rows until the day labels are loaded.
            if (weekData == null) {
                return 0;
            }
            return weekData.length;
        }

        @NonNull
        @Override
        public AlarmEditFragment.EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            return new EventViewHolder(view);
        }
    }
}
