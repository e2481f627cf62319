/*
 * A screen for setting a lamp's day and night timers, each a start time, a duration of 1 to 30
 * minutes and an on/off switch. Taps on the rows open a time or number picker dialog, and these
 * write into the shared schedule object and the labels beneath the rows. The switches also update
 * that object, but only once the matching timer has a start time and duration. Saving sends mesh
 * commands for both timers and stores the schedule as JSON under the lamp's mesh address. onResume
 * must run before any row is tapped, because schedule is only assigned there.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

public class DayNightFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Working copy of both timers, edited by the dialogs and switches. saveSchedule hands this
     * same object to the lamp's LightInfo rather than a copy. -1 marks a start hour, start minute
     * or duration that has not been set.
     */
    public DeviceStateInfo schedule;
    public RelativeLayout dayStartTime, nightStartTime, dayDurTime, nightDurTime;
    public TextView saveDayNightView;
    public TextView dayStartTimeData, nightStartTimeData, dayDurTimeData, nightDurTimeData;
    public SwitchCompat daySwitch, nightSwitch;
    /**
     * pickedHour, pickedMinute and pickedDuration hold the value of the dialog that is open.
     * meshAddress is the target lamp, read from the launching intent.
     */
    public int pickedHour, pickedMinute, pickedDuration, meshAddress;
    /**
     * Set by onClick just before a dialog opens, so the shared dialog code knows whether its save
     * button updates the day half or the night half.
     */
    public boolean startTimeIsDay, dayDurationMode;

    /**
     * The timer's hour, minute and duration are cast to single bytes, which works because the
     * pickers limit them to 0–23, 0–59 and 1–30. For example, a start of 18:30 with 10 minutes
     * gives {0x02, 0x0F, 0x92, 0x00, 0x7F, 18, 30, 0x00, 0x0F, 10}. syncTime is sent before the
     * timer itself.
     */
    public final void sendDaySchedule() {
        MeshCommands.syncTime();
        byte[] params = { 0x02, 0x0F, (byte)0x92, 0x00, 0x7F, (byte)schedule.dayStartHour, (byte)schedule.dayStartMinute, 0x00, 0x0F, (byte)schedule.dayDuration };
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), params);
    }

    /**
     * Identical to sendDaySchedule except that 0x10 replaces 0x0F in two places and the night
     * fields are used.
     */
    public final void sendNightSchedule() {
        MeshCommands.syncTime();
        byte[] params = { 0x02, 0x10, (byte)0x92, 0x00, 0x7F, (byte)schedule.nightStartHour, (byte)schedule.nightStartMinute, 0x00, 0x10, (byte)schedule.nightDuration };
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), params);
    }

    /**
     * Uses the same 0x0F/0x10 value as the two schedule commands to pick the timer, with a leading
     * 0x01 and zero padding. saveSchedule sends it when a timer's switch is off.
     */
    public final void sendEnableCommand(boolean day) {
        byte b = (byte)(day ? 0x0F : 0x10);
        byte[] params = { 0x01, b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), params);
    }

    /**
     * Every row and the save button go through this fragment's onClick. The switches get their own
     * listeners, which refuse to change state until the matching timer has a start hour and a
     * usable duration.
     */
    public final void setClickListeners() {
        saveDayNightView.setOnClickListener(this);
        dayStartTime.setOnClickListener(this);
        nightStartTime.setOnClickListener(this);
        dayDurTime.setOnClickListener(this);
        nightDurTime.setOnClickListener(this);

        daySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // the day timer can only be switched once a start time and duration are set
                if (schedule.dayDuration == 0 || schedule.dayDuration == -1 || schedule.dayStartHour == -1) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                    // Flips the switch back so that it keeps matching schedule, which was left
                    // untouched.
                    compoundButton.setChecked(!isChecked);
                    return;
                }
                schedule.dayEnabled = isChecked;
            }
        });
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (schedule.nightDuration == 0 || schedule.nightDuration == -1 || schedule.nightStartHour == -1) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                    compoundButton.setChecked(!isChecked);
                    return;
                }
                schedule.nightEnabled = isChecked;
            }
        });
    }

    /**
     * Must run before setClickListeners and before onResume fills the labels, since both use these
     * fields.
     */
    public final void bindViews(View view) {
        saveDayNightView = view.findViewById(R.id.save_day_night);
        daySwitch = view.findViewById(R.id.day_switch);
        nightSwitch = view.findViewById(R.id.night_switch);
        dayStartTime = view.findViewById(R.id.day_start_time);
        nightStartTime = view.findViewById(R.id.night_start_time);
        dayDurTime = view.findViewById(R.id.day_durtime);
        nightDurTime = view.findViewById(R.id.night_durtime);
        dayStartTimeData = view.findViewById(R.id.day_start_time_data);
        dayDurTimeData = view.findViewById(R.id.day_durtime_data);
        nightStartTimeData = view.findViewById(R.id.night_start_time_data);
        nightDurTimeData = view.findViewById(R.id.night_durtime_data);
    }

    /**
     * If the day timer is incomplete, only the night timer is handled. In that case a warning
     * appears if night is switched on but incomplete, and no night command is sent when night is
     * on and complete. If the day timer is complete, its command goes out first and the night
     * command follows 300 ms later, but only when the night fields are complete. The schedule is
     * stored locally whether or not anything was sent.
     */
    public final void saveSchedule() {
        // day schedule
        if (schedule.dayStartHour == -1 || schedule.dayStartMinute == -1 || schedule.dayDuration == 0) {
            if (schedule.nightEnabled) { // night enabled
                if (schedule.nightStartHour == -1 || schedule.nightStartMinute == -1 || schedule.nightDuration == 0) {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                }
                else {
                    sendNightSchedule();
                }
            }
            else {
                // Day is incomplete and night is switched off, so only the night enable command is
                // sent, with false.
                sendEnableCommand(false);
            }
        }
        else {
            if (schedule.dayEnabled) {
                sendDaySchedule();
            }
            else {
                sendEnableCommand(true);
            }
            // A night timer with missing fields is skipped without any warning here.
            if (schedule.nightStartHour != -1 && schedule.nightStartMinute != -1 && schedule.nightDuration != 0) {
                // send the night part after a short gap
                TaskExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (schedule.nightEnabled) {
                            sendNightSchedule();
                        }
                        else {
                            sendEnableCommand(false);
                        }
                    }
                }, 300L);
            }
        }

        // Only single lamps with an entry in lightStates are saved. For groups, lightInfo is null
        // and nothing is stored or reported. The success message appears only if saveValue does
        // not return -1.
        LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
        if (lightInfo != null) {
            lightInfo.dayNight = schedule;
            JSONObject jsonObj = AlarmParser.toJson(schedule);
            String jsonStr = jsonObj.toJSONString();
            LightInfoHelper yiHelper = LightAppState.getLightInfoHelper();
            if (yiHelper.saveValue(Integer.toString(meshAddress), jsonStr) != -1) {
                showToast(getResources().getString(R.string.success));
            }
        }
    }

    /**
     * mode is only the dialog title. The picker shows 1–30, and an unset duration (0 or -1) is
     * displayed as 1. pickedDuration starts from the raw value, so saving without moving the
     * picker can see 0 or -1. The save handler maps those to 1 so that the stored value matches
     * what was shown.
     */
    public void showDurationPicker(String mode, int duration) {
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
        // show() has to come before setContentView on the dialog's window, which swaps the default
        // dialog content for the custom layout.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        final TextView tv = (TextView) window.findViewById(R.id.tv_day_night_name);
        tv.setText(mode);
        final NumberPicker np_picked = window.findViewById(R.id.day_night_dur_time);
        np_picked.setMinValue(1);
        np_picked.setMaxValue(30);
        int prove_dur = (duration == 0 || duration == -1) ? 1 : duration;
        np_picked.setValue(prove_dur);
        pickedDuration = duration;
        Button btn_cancel=(Button) window.findViewById(R.id.cancel_day_night_change);
        Button btn_save=(Button) window.findViewById(R.id.save_day_night_change);

        np_picked.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pickedDuration = newVal;
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickedDuration = (pickedDuration == 0 || pickedDuration == -1) ? 1 : pickedDuration;

                // dayDurationMode was set by onClick before this dialog opened. It decides which
                // duration field and label receive the value.
                if (dayDurationMode) {
                    schedule.dayDuration = pickedDuration;
                    dayDurTimeData.setText(MeshUtils.formatTwoDigits(pickedDuration) + getString(R.string.minute));
                }
                else {
                    schedule.nightDuration = pickedDuration;
                    nightDurTimeData.setText(MeshUtils.formatTwoDigits(pickedDuration) + getString(R.string.minute));
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * An unset hour or minute (-1) opens as 00. pickedHour and pickedMinute are seeded with the
     * shown time, so saving without touching the picker stores exactly what was shown, e.g. 00:00
     * for a new timer. The picker shows 24-hour time, while the labels use
     * MeshUtils.formatTime12h.
     */
    public void showStartTimePicker(String mode, int hour, int minute) {
        final AlertDialog mDialog=new AlertDialog.Builder(getActivity()).create();
        mDialog.show();
        Window window=mDialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        mDialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TimePicker tp_picked=(TimePicker)window.findViewById(R.id.day_night_start_time);
        TextView tv = (TextView) window.findViewById(R.id.tv_day_night_name);
        tv.setText(mode);
        hour = hour == -1 ? 0 : hour;
        minute = minute == -1 ? 0 : minute;
        tp_picked.setCurrentHour(hour);
        tp_picked.setCurrentMinute(minute);
        pickedHour = hour;
        pickedMinute = minute;
        Button btn_cancel = (Button) window.findViewById(R.id.cancel_day_night_change);
        Button btn_save = (Button) window.findViewById(R.id.save_day_night_change);
        tp_picked.setIs24HourView(true);

        tp_picked.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                pickedHour = hourOfDay;
                pickedMinute = minute;
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (startTimeIsDay) {
                    if (pickedHour != -1 || pickedMinute != -1) {
                        schedule.dayStartHour = (pickedHour == -1) ? 0 : pickedHour; // avoid -1
                        schedule.dayStartMinute = (pickedMinute == -1) ? 0 : pickedMinute;
                    }
                    dayStartTimeData.setText(MeshUtils.formatTime12h(pickedHour, pickedMinute));
                }
                else {
                    if (pickedHour != -1 || pickedMinute != -1) {
                        schedule.nightStartHour = (pickedHour == -1) ? 0 : pickedHour; // avoid -1
                        schedule.nightStartMinute = (pickedMinute == -1) ? 0 : pickedMinute;
                    }
                    nightStartTimeData.setText(MeshUtils.formatTime12h(pickedHour, pickedMinute));
                }
                mDialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the container's layout params are not applied
        // to it.
        View view = View.inflate(getActivity(), R.layout.fragment_day_night, null);
        bindViews(view);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        setClickListeners();
        Intent intent = getActivity().getIntent();
        // The target lamp comes from the host activity's intent, with 1 used when the extra is
        // missing. schedule stays null until onResume.
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 1);

        return view;
    }

    /**
     * Each row records which half it edits before opening the shared dialog. The day rows pass
     * R.string.sunset as the dialog title and the night rows pass R.string.sunrise.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_day_night:
                saveSchedule();
                break;
            case R.id.day_start_time:
                startTimeIsDay = true;
                showStartTimePicker(getString(R.string.sunset), schedule.dayStartHour, schedule.dayStartMinute);
                break;
            case R.id.night_start_time:
                startTimeIsDay = false;
                showStartTimePicker(getString(R.string.sunrise), schedule.nightStartHour, schedule.nightStartMinute);
                break;
            case R.id.day_durtime:
                dayDurationMode = true;
                showDurationPicker(getString(R.string.sunset), schedule.dayDuration);
                break;
            case R.id.night_durtime:
                dayDurationMode = false;
                showDurationPicker(getString(R.string.sunrise), schedule.nightDuration);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the schedule each time the fragment resumes. When there is no stored lamp or stored
     * schedule, an empty DeviceStateInfo is used and the labels and switches keep their layout
     * defaults. Otherwise a label shows R.string.please_choose when the formatter returns an empty
     * string, and the switches are set from the stored flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
        if (lightInfo == null) {
            // A group or all lamps: the timers are sent, not stored.
            schedule = new DeviceStateInfo();
            return;
        }
        schedule = LightAppState.lightStates.get(meshAddress).dayNight;
        if (schedule == null) {
            schedule = new DeviceStateInfo();
            return;
        }
        dayDurTimeData.setText(TextUtils.isEmpty(MeshUtils.formatTwoDigits(schedule.dayDuration)) ? getString(R.string.please_choose) : MeshUtils.formatTwoDigits(schedule.dayDuration) + getString(R.string.minute));
        dayStartTimeData.setText(TextUtils.isEmpty(MeshUtils.formatTime12h(schedule.dayStartHour, schedule.dayStartMinute)) ? getString(R.string.please_choose) : MeshUtils.formatTime12h(schedule.dayStartHour, schedule.dayStartMinute));
        nightDurTimeData.setText(TextUtils.isEmpty(MeshUtils.formatTwoDigits(schedule.nightDuration)) ? getString(R.string.please_choose) : MeshUtils.formatTwoDigits(schedule.nightDuration) + getString(R.string.minute));
        nightStartTimeData.setText(TextUtils.isEmpty(MeshUtils.formatTime12h(schedule.nightStartHour, schedule.nightStartMinute)) ? getString(R.string.please_choose) : MeshUtils.formatTime12h(schedule.nightStartHour, schedule.nightStartMinute));

        // Here the switch listeners run against the schedule that was just loaded, so a stored
        // timer whose enabled flag is on but whose duration or start hour is unset will show the
        // warning and flip the switch back.
        daySwitch.setChecked(schedule.dayEnabled);
        nightSwitch.setChecked(schedule.nightEnabled);
    }
}
