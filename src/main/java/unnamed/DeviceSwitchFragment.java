/*
 * Works from the activity intent's extras: the device address, its on/off state and whether it is
 * a switch or a socket. After registering for online-status events, it binds the views. A power
 * tap sends the inverted flag, and 300 ms later it sets brightness 1 and clears alarm 1 in memory
 * and in the persisted JSON. A delay choice becomes an AlarmEvent at now plus the picked span,
 * which is sent as a control command and saved. A self-reposting handler then rewrites the label
 * each second while computeRemainingMillis is positive. Status events for this address update the
 * shared light state, and a changed power state cancels a pending delay and redraws the switch.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.Opcode;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.ws.mesh.custom.kewazi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Screen for one mesh switch or socket. It toggles power, opens the timing page, and sets a
 * one-shot delay stored under alarms key 1. It also counts down to that delay and follows
 * online-status events for meshAddress.
 */
public class DeviceSwitchFragment extends BaseFragment implements EventListener<String> {

    public ImageView deviceInfoChangeImage;
    public LinearLayout backView;
    public ImageView mainSwitchImage;
    public TextView  switchText;
    public LinearLayout switchLayout;
    public LinearLayout timingLayout;
    public LinearLayout delayLayout;
    /**
     * Key into LightAppState.lightStates for every lookup and command in this screen.
     */
    public int meshAddress;
    public boolean isSwitchDevice = true;
    /**
     * Holds the device's power state, not a link state: true shows the on image and makes a tap
     * send "off".
     */
    public boolean connected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch, container, false);
        // Extras must be read before bindViews, because the initial images and texts depend on
        // isSwitchDevice and connected.
        readIntentExtras();
        // Paired with removeEventListener in onDestroy().
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        bindViews(view);
        return view;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        LightAppState.app.removeEventListener(this);
        // Stops the one-second countdown loop so it does not keep reposting after the fragment is
        // gone.
        countdownHandler.removeMessages(0);
    }

    public void readIntentExtras(){
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0);
        // A missing connect_status defaults to 1, which means on.
        connected = intent.getIntExtra("connect_status",1)==1;
        isSwitchDevice = intent.getBooleanExtra("is_switch", true);
    }

    /**
     * Shows at most two units and drops the rest. For 3,725,000 ms, hours = 1 leaves 125,000,
     * minutes = 2 leaves 5,000, and seconds = 5, but the result is "1小时2分". Zero or negative input
     * gives "0秒".
     */
    public String formatRemaining(){
        long diff = computeRemainingMillis();
        int remainingHours = 0;
        int remainingMins = 0;
        int remainingSecs = 0;
        if (diff > 3600000L) {
            remainingHours = (int)(diff / 3600000L);
            diff %= 3600000L;
        }

        if (diff > 60000L) {
            remainingMins = (int)(diff / 60000L);
            diff %= 60000L;
        }

        if (diff > 1000L) {
            remainingSecs = (int)(diff / 1000L);
        }

        String remainingTime;
        if (remainingHours != 0) {
            remainingTime = remainingHours + "小时" + remainingMins + "分";
        } else if (remainingMins != 0) {
            remainingTime = remainingMins + "分" + remainingSecs + "秒";
        } else {
            remainingTime = remainingSecs + "秒";
        }
        return remainingTime;
    }

    /**
     * Returns 0 when alarm 1 is absent or the date fails to parse, and a negative value once the
     * target time has passed.
     */
    public final long computeRemainingMillis() {
        LightInfo item = LightAppState.lightStates.get(meshAddress);
        if (item.alarms.get(1)==null){
            return 0;
        }
        int hour = item.alarms.get(1).hour;
        int min = item.alarms.get(1).minute;
        int sec = item.alarms.get(1).second;
        int month = item.alarms.get(1).month;
        int day = item.alarms.get(1).day;
        Calendar calendar = Calendar.getInstance();
        // Only month, day and time are stored in the alarm, so the target date is rebuilt in the
        // current year.
        int year = calendar.get(Calendar.YEAR);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString;
        // Fields are not zero-padded, for example month 3 gives "3". The pattern still parses them
        // because each numeric field is followed by a separator.
        dateString = String.format("%d-%d-%d %d:%d:%d", year, month, day, hour, min, sec);
        long remainingDiff = 0;
        try {
            long until = simpleDateFormat.parse(dateString).getTime();
            long now = Calendar.getInstance().getTimeInMillis();
            remainingDiff = until - now;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return remainingDiff;
    }

    public final void bindViews(View view){
        backView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mainSwitchImage = (ImageView) view.findViewById(R.id.img_main_switch);
        switchText = (TextView) view.findViewById(R.id.tv_switch);
        switchLayout = (LinearLayout) view.findViewById(R.id.ll_switch);
        timingLayout = (LinearLayout) view.findViewById(R.id.ll_timing);
        delayLayout = (LinearLayout) view.findViewById(R.id.ll_delay);
        deviceInfoChangeImage = (ImageView)view.findViewById(R.id.img_device_info_change);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               getActivity().finish();
            }
        });
        deviceInfoChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
                intent.putExtra("mCurrMeshAddress",  meshAddress);
                intent.putExtra("page_type", 2);
                startActivity(intent);
            }
        });
        if(isSwitchDevice){
            mainSwitchImage.setImageResource(connected? R.drawable.img_switch_on : R.drawable.img_switch_off);
            switchText.setText(connected? getString(R.string.switch_is_on) : getString(R.string.switch_is_off));
        }else{
            mainSwitchImage.setImageResource(connected? R.drawable.img_socket_on : R.drawable.img_socket_off);
            switchText.setText(connected? getString(R.string.socket_is_on) : getString(R.string.socket_is_off));
        }

        mainSwitchImage.setOnClickListener(switchClickListener);
        switchLayout.setOnClickListener(switchClickListener);
        timingLayout.setOnClickListener(timingClickListener);
        delayLayout.setOnClickListener(delayClickListener);
        // Resumes the countdown for a delay that is still pending, with the first tick sent at
        // once.
        if (computeRemainingMillis()>0){
            countdownHandler.sendEmptyMessageDelayed(0,0);
        }
    }

    public View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // connected is not changed here. It changes only when a status event for this address
            // arrives in onOnlineStatus.
            MeshCommands.setPowerFlag(meshAddress,!connected);
            // 300 ms after the power command, a manual toggle cancels any pending delay. It sets
            // brightness 1, stops the countdown, drops alarm 1 and persists the alarms as JSON.
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MeshCommands.setBrightness(meshAddress,1);
                    countdownHandler.removeMessages(0);
                    LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
                    lightInfo.alarms.remove(1);
                    LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(lightInfo.alarms).toString(),Integer.toString(lightInfo.meshAddress));
                }
            },300);
        }
    };
    public View.OnClickListener timingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MoreActivity.class);
            intent.putExtra("page_type",7);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            // Opens the timing page for this address, with the control-device flag set.
            intent.putExtra(MeshUuids.KEY_CONTROL_DEVICE,true);
            startActivity(intent);
        }
    };

    public View.OnClickListener delayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDelayPopup(v);
        }
    };

    public final void showDelayPopup(View v){
        final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.window_set_delay_layout,null);
        // The popup is the full screen width and half the screen height.
        final PopupWindow popupWindow = new PopupWindow(popupView,MeshUtils.getScreenWidth(getActivity()),MeshUtils.getScreenHeight(getActivity())/2);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        TextView cancelButton = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView doneText = (TextView) popupView.findViewById(R.id.tv_done);
        final NumberPicker picker = (NumberPicker) popupView.findViewById(R.id.np_delay);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Range 0..6 must match getDelaySeconds' cases. NumberPicker rejects a displayed-values
        // array shorter than max - min + 1, so device_delay needs at least seven entries.
        picker.setMinValue(0);
        picker.setMaxValue(6);
        picker.setDisplayedValues(getResources().getStringArray(R.array.device_delay));
        picker.setValue(0);

        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LightInfo lightInfo = LightAppState.lightStates.get(meshAddress);
                AlarmEvent alarm = new AlarmEvent();
                // The alarm is filled first, so applyDelaySetting sends the computed month, day
                // and time.
                fillDelayTime(alarm,picker);
                applyDelaySetting(alarm,lightInfo);
                // The first countdown tick comes one second after the delay is applied.
                countdownHandler.sendEmptyMessageDelayed(0,1000);
                popupWindow.dismiss();
            }
        });

        // Without hardware keys, the popup is lifted by the navigation bar height so it is not
        // drawn beneath it.
        if (MeshUtils.hasNoHardwareKeys(getActivity()))
            popupWindow.showAtLocation(v, Gravity.BOTTOM,0,MeshUtils.getNavigationBarHeight(getActivity()));
        else
            popupWindow.showAtLocation(v, Gravity.BOTTOM,0,0);
    }

    public void applyDelaySetting(AlarmEvent alarm,LightInfo lightInfo){
        // The third byte is 0x80 while on and 0x81 while off, matching alarm.mode 0/1. Month,
        // day, hour, minute and second follow as single bytes.
        byte[] params = {
                0x02,
                0x01,
                (byte) (connected?(1<<7):(0x81)),
                (byte) alarm.month,
                (byte) alarm.day,
                (byte) alarm.hour,
                (byte) alarm.minute,
                (byte) alarm.second,
                0x00,
        };
        // The command goes to the device before the alarm is saved, so it is sent whether or not
        // persistence succeeds.
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E5.getValue(), params);
        lightInfo.alarms.put(1,alarm);
        int r =LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(lightInfo.alarms).toString(),Integer.toString(lightInfo.meshAddress));
        // A return of -1 from updateAlarms counts as failure. Alarm 1 is then removed from memory,
        // so computeRemainingMillis returns 0 and the countdown stops at its next tick.
        if (r ==-1){
        showToast(getString(R.string.fail));
        lightInfo.alarms.remove(1);
         }
        else{
            showToast(getString(R.string.success));
        }
    }

    /**
     * Maps picker positions to seconds. Position 3 gives 30 * 60 = 1800, and an unknown position
     * gives 0, which sets the alarm to the current time.
     */
    public final int getDelaySeconds(int position){
        switch (position){
            case 0:return 60;
            case 1:return 3 * 60;
            case 2:return 10 * 60;
            case 3:return 30 * 60;
            case 4:return 60 * 60;
            case 5:return 90 * 60;
            case 6:return 120 * 60;
            default:return 0;
        }
    }

    public final void fillDelayTime(AlarmEvent alarm,NumberPicker picker){
        long now = Calendar.getInstance().getTimeInMillis();
        // The largest span, 7,200 s * 1000 = 7,200,000 ms, fits in int before it is added to the
        // long.
        long later = now + getDelaySeconds(picker.getValue()) * 1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(later);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month that
        // computeRemainingMillis parses.
        int month = calendar .get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The delay is alarm 1 of the switch.
        alarm.id = 1;
        alarm.month = month;
        alarm.day = day;
        alarm.hour = hour;
        alarm.minute = min;
        alarm.second = sec;
        alarm.type = 1;
        alarm.week = 0;
        // The delay flips power, so mode follows connected: 0 while on, 1 while off.
        alarm.mode = connected?0:1;
        alarm.name = "";
        alarm.enabled = true;
    }

    @Override
    public void performed(Event<String> event) {
        // Only the online-status type is registered in onCreateView, and any other type falls
        // through unhandled.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    /**
     * The loop skips the statuses of other addresses and handles the entry for meshAddress. A
     * flag of 0 marks the device offline.
     */
    public final synchronized void onOnlineStatus(NotificationEvent event) {
        List<GroupResponse.DeviceStatus> array= (List<GroupResponse.DeviceStatus>) event.parse();
        // A null or empty status list leaves state and UI untouched.
        if (array==null||array.size()<=0){
            return;
        }
        for (GroupResponse.DeviceStatus deviceStatus :array){
            int address = deviceStatus.meshAddress;
            int flag = deviceStatus.status;
            ConnectionStatus status = deviceStatus.connectionStatus;
            // The entry is read before the address filter. For this address it is the same object
            // that the lines below look up again.
            LightInfo item = LightAppState.lightStates.get(address);
            if (address != meshAddress)
                continue;
            if (flag == 0x00) {
                showToast(getResources().getString(R.string.offline_reminder));
                if (LightAppState.lightStates.get(address) == null)
                    continue;
                // Going offline updates only the shared state. connected and the on/off images
                // stay as they were.
                LightAppState.lightStates.get(address).connectionStatus = ConnectionStatus.OFFLINE;
                continue;
            } else {
                if (LightAppState.lightStates.get(address) == null)
                    continue;
                LightAppState.lightStates.get(address).connectionStatus = status;
                if (LightAppState.lightStates.get(address) != null) {
                    item.deviceType = LightAppState.lightStates.get(address).deviceType;
                    item.version = LightAppState.lightStates.get(address).version;
                    item.selected = LightAppState.lightStates.get(address).selected;
                }
                boolean status1=status == ConnectionStatus.ON;
                // The loop stops once this address reports the power state already shown, so
                // nothing is redrawn or cancelled.
                if (connected == status1)
                    break;
                connected = status1;
                // A power change while a delay is pending cancels it the same way a manual toggle
                // does: brightness 1, the countdown stopped, and alarm 1 removed and persisted.
                if(computeRemainingMillis()>0) {
                    MeshCommands.setBrightness(meshAddress,1);
                    countdownHandler.removeMessages(0);
                    item.alarms.remove(1);
                    LightAppState.getLightInfoHelper().updateAlarms(AlarmParser.toJson(item.alarms).toString(),Integer.toString(item.meshAddress));
                }
                // The redraw goes through mainHandler, so the views are changed on that handler's
                // thread rather than the caller's.
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isSwitchDevice){
                            mainSwitchImage.setImageResource(connected? R.drawable.img_switch_on : R.drawable.img_switch_off);
                            switchText.setText(connected? getString(R.string.switch_is_on) : getString(R.string.switch_is_off));
                        }else{
                            mainSwitchImage.setImageResource(connected? R.drawable.img_socket_on : R.drawable.img_socket_off);
                            switchText.setText(connected? getString(R.string.socket_is_on) : getString(R.string.socket_is_off));
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The label is left unchanged once the remaining time reaches zero or below, and the
            // loop ends because no new message is posted.
            if (computeRemainingMillis()>0){
                if(isSwitchDevice){
                    switchText.setText(connected? "开关将在" + formatRemaining() + "后关闭": "开关将在"+formatRemaining()+"后开启");
                }else{
                    switchText.setText(connected?"插座将在"+ formatRemaining() + "后关闭":"插座将在"+ formatRemaining() + "后开启");
                }
                // Each tick schedules the next one, so the countdown continues for as long as a
                // delay is pending.
                countdownHandler.sendEmptyMessageDelayed(0,1000);
            }
        }
    };
}
