/*
 * Drives one mesh lamp, or the address passed in through the intent, from a colour picker, a
 * brightness bar, seven preset slots and a mode toggle. Picker and bar changes update the
 * red/green/blue, warm/cold and brightness fields and send commands through MeshCommands. A shared
 * throttle holds back sends during a drag, but the final send of a gesture always goes out. Colour
 * and online-status notifications for the same address move the picker and bar back on the main
 * handler. Preset slots read savedColors, which onResume reloads; keys 0–6 apply when whiteMode is
 * true and 10–16 when it is false.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.TelinkApplication;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;
import com.ws.mesh.custom.kewazi.R;

import java.util.List;

/**
 * Serves as the click listener for the mode button and preset slots, and as the event listener
 * registered with the application in onCreateView.
 */
public class DeviceCtrlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {
    private ColorPickView colorPickView;
    private CustomSeekBar brightnessBar;
    private ImageView[] presetImages;
    private TextView[] presetLabels;
    private ImageView modeButton;
    private TextView modeLabel;

    /**
     * Last chosen channel values, written by the picker callback and applyColor and read by
     * sendColorCommand.
     */
    private int red;
    private int green;
    private int blue;
    private int coldLevel;
    private int warmLevel;
    /**
     * Brightness as 0–100 from the bar; onCreateView starts it at 100 whatever the intent carries.
     */
    private int brightness;

    /**
     * Last picker point, or one converted from a colour notification; sendColorCommand fills it
     * with a zeroed array if it is still null.
     */
    private float[] hsv;
    /**
     * Read from the intent with a default of 100; onResume applies it only to addresses of 32768
     * or less.
     */
    private int initialBrightness;
    /**
     * True shows the RGB wheel and slots 0–6; false shows the warm/cold picker and slots 10–16.
     */
    private boolean whiteMode = true;
    /**
     * Keyed by slot index plus 10 when whiteMode is false; entry values are ARGB colours in
     * whiteMode and warm levels of 0–255 otherwise.
     */
    private SparseArray<ColorLump> savedColors;

    /**
     * ARGB fallbacks for whiteMode slots; onClick reads entries 0 to 6.
     */
    private final int[] defaultColors = {0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8000FF, 0xFFFFC0CB};

    /**
     * Defaults to 0xFFFF when the intent has no address.
     */
    private int meshAddress;
    /**
     * Most recent nine-byte colour payload built by sendColorCommand.
     */
    private byte[] lastCommand;

    // Long press opens the editor for the pressed preset slot
    private View.OnLongClickListener ctrlLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            // Returning false leaves the long press unconsumed, so no editor opens for a zero or
            // negative address.
            if (meshAddress <= 0)
                return false;

            int type = 0;
            int index = 0;
            // The slot index is 0–6, plus 10 outside whiteMode, which matches the savedColors
            // keys; iv_ctrl_3 gives 2 or 12. Any other view keeps index 0.
            switch (v.getId()) {
                case R.id.iv_ctrl_1:
                    index = 0;
                    if (!whiteMode)
                        index = 10;
                    break;
                case R.id.iv_ctrl_2:
                    index = 1;
                    if (!whiteMode) {
                        index = 11;
                    }
                    break;
                case R.id.iv_ctrl_3:
                    index = 2;
                    if (!whiteMode) {
                        index = 12;
                    }
                    break;
                case R.id.iv_ctrl_4:
                    index = 3;
                    if (!whiteMode) {
                        index = 13;
                    }
                    break;
                case R.id.iv_ctrl_5:
                    index = 4;
                    if (!whiteMode) {
                        index = 14;
                    }
                    break;
                case R.id.iv_ctrl_6:
                    index = 5;
                    if (!whiteMode) {
                        index = 15;
                    }
                    break;
                case R.id.iv_ctrl_7:
                    index = 6;
                    if (!whiteMode) {
                        index = 16;
                    }
                    break;
            }

            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            // page_type is 3 in whiteMode and 4 otherwise; color_lump_type 6 matches the
            // getStatesByType(6) load in onResume.
            type = 3;
            if (!whiteMode) {
                type = 4;
            }

            // The editor receives the page type, the target address, the slot key and the lump
            // type.
            intent.putExtra("page_type",type);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", index);
            intent.putExtra("color_lump_type", 6);
            startActivity(intent);
            return true;
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views must be found before bindListeners attaches callbacks to them; readArguments then
        // fills meshAddress and initialBrightness.
        View v = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        bindViews(v);
        bindListeners();
        readArguments();
        // Brightness starts at 100 here; initialBrightness only moves the bar, in onResume.
        brightness = 100;
        ((MeshLampApplication) getActivity().getApplicationContext())
                .addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        ((MeshLampApplication) getActivity().getApplicationContext()).addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        return v;
    }


    /**
     * Unregisters this listener through LightAppState.app when it is set, so no notification
     * reaches a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TelinkApplication app = LightAppState.app;
        if (app != null) {
            app.removeEventListener(this);
        }
    }

    /**
     * Redraws the mode button, its label and every preset slot for the current whiteMode. It needs
     * savedColors to be loaded first.
     */
    private void refreshModeUi() {
        colorPickView.setBackgroundImg(whiteMode);
        modeButton.setImageResource(whiteMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        modeLabel.setText(whiteMode ? getString(R.string.white_light) : getActivity().getString(R.string.color));

        for (int i = 0; i < presetImages.length; i++) {

            ColorLump colorLump = savedColors.get(whiteMode ? i : i + 10);

            // With no saved entry, the slot shows a stock icon and name: colourIcons/colorNames in
            // whiteMode, temperatureIcons/temperatureNames otherwise.
            if (colorLump == null) {
                presetImages[i].setImageResource(whiteMode ? LightAppState.colorIcons[i] : LightAppState.temperatureIcons[i]);
                presetLabels[i].setText(getString(whiteMode ? LightAppState.colorNames[i] : LightAppState.temperatureNames[i]));
            } else {
                // The current drawable is detached, wrapped and mutated so the tint applies to
                // this copy rather than to state shared with other users of the resource.
                Drawable drawable = presetImages[i].getDrawable();
                presetImages[i].setImageDrawable(null);
                drawable = DrawableCompat.wrap(drawable);

                drawable = drawable.mutate();
                Log.i("TestData", "warm"+colorLump.value);
                if (whiteMode) {
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorLump.value));
                } else {
                    // A warm value of 0 gives 0xFFFBB41B and 255 gives white; 128 lands about
                    // halfway between them.
                    int warmColor = ColorUtils.blendARGB(0xFFFBB41B, 0xFFFFFFFF, colorLump.value / 255.0f);
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(warmColor));
                    Log.i("TestData", "warmColor"+warmColor);
                }

                presetImages[i].setImageDrawable(drawable);
                presetLabels[i].setText(colorLump.name);
            }
        }
    }

    /**
     * Reads the arguments from the hosting activity's intent, not from fragment arguments.
     */
    protected void readArguments() {

        initialBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
    }

    private void bindListeners() {
        colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] points, boolean finish) {
                // In whiteMode, the HSV point becomes ARGB, then the three channels, and warm/cold
                // are zeroed.
                if (whiteMode) {
                    hsv = points;
                    AlarmBitmaps.HsvColor hsvColor = new AlarmBitmaps.HsvColor(hsv[0], hsv[1], hsv[2]);
                    int color = hsvColor.getArgb();
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);
                    warmLevel = coldLevel = 0;
                } else {
                    red = green = blue = 0;
                    // Outside whiteMode, the second coordinate sets warm and cold takes the rest,
                    // so the two always sum to 255; 0.5 gives warm 127 and cold 128.
                    warmLevel = (int) (points[1] * 255);
                    coldLevel = 255 - warmLevel;
                }
                // Picker moves send effectType 1; preset taps through applyColor send 0.
                sendColorCommand(finish,1);
            }
        });

        modeButton.setOnClickListener(this);

        brightnessBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float x, boolean finish) {
                // Position x maps to a truncated percent, so 0.427 becomes 42.
                brightness = (int) (x * 100);
                sendBrightnessCommand(finish);
            }
        });
    }

    private void bindViews(View v) {

        presetImages = new ImageView[LightAppState.ctrlIconIds.length];
        presetLabels = new TextView[LightAppState.ctrlIconIds.length];

        colorPickView = v.findViewById(R.id.custom_view_color_picker_view);
        brightnessBar = v.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < presetImages.length; i++) {
            presetImages[i] = v.findViewById(LightAppState.ctrlIconIds[i]);
            presetImages[i].setOnClickListener(this);
            presetImages[i].setOnLongClickListener(ctrlLongClickListener);
            presetLabels[i] = v.findViewById(LightAppState.ctrlTextIds[i]);
        }

        modeButton = v.findViewById(R.id.change_mode);
        modeLabel = v.findViewById(R.id.change_mode_text);
    }

    private void handleColorStatus(NotificationEvent event) {

        NotificationInfo info = event.getArgs();

        // src is masked to one byte, so only addresses 0–255 can match; the default 0xFFFF never
        // does.
        int src = info.src & 0xff;
        final byte[] params = info.params;

        if (src != meshAddress)
            return;

        // Reads bytes 0, 1, 2 and 6, so params needs at least seven bytes. Byte 6 is treated as a
        // percent for the bar.
        if (params != null) {
            final int red = params[0] & 0xff;
            final int green = params[1] & 0xff;
            final int blue = params[2] & 0xff;
            final int level = params[6] & 0xff;

            // Pure black or pure white readings carry no colour to show
            if (red == green && red == blue && (red == 0 || red == 255)) {
                return;
            } else {
                // The picker and bar are updated from mainHandler rather than from the thread that
                // delivered the event.
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        hsv = MeshUtils.rgbToHsv(red, green, blue);
                        colorPickView.setPoint(hsv);
                        brightnessBar.setPosition(level / 100f);
                    }
                });
            }
        }
    }

    private synchronized void handleOnlineStatus(NotificationEvent event) {

        // The parsed result is cast unchecked; a null or empty list ends handling.
        List<GroupResponse.DeviceStatus> deviceStatuses = (List<GroupResponse.DeviceStatus>) event.parse();

        if (deviceStatuses == null || deviceStatuses.size() <= 0)
            return;

        for (GroupResponse.DeviceStatus deviceStatus : deviceStatuses) {
            final int address = (deviceStatus.meshAddress);
            final int level = deviceStatus.brightness;
            final int onOff = deviceStatus.status;
            // Entries with status 0 are skipped, so the bar does not move for them.
            if (onOff == 0) {
                continue;
            }

            if (address == meshAddress) {
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // Levels below 5 show as an empty bar; 3 gives 0.0 and 50 gives 0.5.
                        if (level < 5) {
                            brightnessBar.setPosition(0.0f);
                        } else {
                            brightnessBar.setPosition(level / 100f);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the 0–100 brightness field through MeshCommands.setEffectSpeed, throttled unless
     * immediate.
     */
    private void sendBrightnessCommand(boolean immediate) {

        // A non-immediate send goes out only when sendThrottle.tryPass() returns true; a final
        // (immediate) send always goes out.
        if (!sendThrottle.tryPass() && !immediate) {
            return;
        }

        sendThrottle.tryPass();

        MeshCommands.setEffectSpeed(meshAddress, brightness);
    }

    /**
     * One 80 ms throttle shared by brightness and colour sends, so a drag on either can hold back
     * non-final sends of the other.
     */
    private final MeshUtils.Throttle sendThrottle = new MeshUtils.Throttle(80L);

    /**
     * A temperature of -1 means an RGB preset with warm and cold zeroed; otherwise temperature
     * sets warm and cold gets 255 minus it. The picker is moved to match, then the command is sent
     * at once with effectType 0.
     */
    private void applyColor(int color, int temperature) {

        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        if (temperature == -1) {
            coldLevel = warmLevel = 0;
        } else {
            warmLevel = temperature;
            coldLevel = 255 - warmLevel;
        }

        if (whiteMode) {
            colorPickView.setPoint(MeshUtils.rgbToHsv(red, green, blue));
        } else {
            float[] points = new float[3];
            // Reverses the picker mapping used in bindListeners: warm 51 puts the second
            // coordinate at 0.2. The other two coordinates are fixed.
            points[0] = 90f;
            points[1] = warmLevel / 255f;
            points[2] = 1f;
            colorPickView.setPoint(points);
        }

        sendColorCommand(true,0);
    }

    private void sendColorCommand(boolean immediate, int effectType) {

        if (whiteMode) {

            if (hsv == null) {
                hsv = new float[3];
            }

            // Drag updates go out only when the throttle passes; a finished gesture skips the
            // check.
            if (!immediate && !sendThrottle.tryPass()) {
                return;
            }

            sendThrottle.tryPass();

            // Each value is cut to its low byte, so anything above 255 wraps, and 256 would become
            // 0.
            byte r = (byte) (red & 0xFF);
            byte g = (byte) (green & 0xFF);
            byte b = (byte) (blue & 0xFF);
            byte cw = (byte) (coldLevel & 0xFF);
            byte ww = (byte) (warmLevel & 0xFF);
            byte brightness = (byte) (this.brightness & 0xFF);

            // Nine-byte payload sent with opcode 0xE2: 0x09, r, g, b, cold, warm, brightness (0
            // whenever meshAddress > 0), effectType, then a trailing byte of 0x07 in this mode and 0x18
            // in the other.
            lastCommand = new byte[]{
                    0x09,
                    r,
                    g,
                    b,
                    cw,
                    ww,
                   meshAddress > 0?(byte)0:brightness,
                    (byte)effectType,
                    0x07};

            MeshCommands.sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_E2.getValue(),lastCommand);

        } else {

            // Same as the whiteMode branch except that hsv is left alone and the trailing byte is
            // 0x18.
            if (!immediate && !sendThrottle.tryPass()) {
                return;
            }

            sendThrottle.tryPass();

            byte r = (byte) (red & 0xFF);
            byte g = (byte) (green & 0xFF);
            byte b = (byte) (blue & 0xFF);
            byte cw = (byte) (coldLevel & 0xFF);
            byte ww = (byte) (warmLevel & 0xFF);
            byte brightness = (byte) (this.brightness & 0xFF);

            lastCommand = new byte[]{
                    0x09,
                    r,
                    g,
                    b,
                    cw,
                    ww,
                    meshAddress > 0 ? (byte)0 : brightness,
                    (byte) effectType,
                    0x18};

            MeshCommands.sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_E2.getValue(),lastCommand);
        }
    }

    @Override
    public void onClick(View v) {
        // The pulse animation runs for every click, including the mode toggle.
        MeshUtils.pulseView(v);

        switch (v.getId()) {

            case R.id.change_mode:
                // The toggle only flips the mode and redraws the slots; nothing is sent to the
                // lamp.
                whiteMode = !whiteMode;
                refreshModeUi();
                break;

            // In whiteMode, each slot applies its saved ARGB value or defaultColors[i] with
            // temperature -1. Otherwise it applies colour 0 with the saved warm value or
            // brightnessCurves[0][i] × 255, truncated, so 0.5 gives 127.
            case R.id.iv_ctrl_1:
                if (whiteMode) {
                    applyColor(savedColors.get(0) == null ? defaultColors[0] : savedColors.get(0).value, -1);
                } else {
                    applyColor(0, savedColors.get(10) == null ? (int) (LightAppState.brightnessCurves[0][0] * 255.0) : savedColors.get(10).value);
                }
                break;


            case R.id.iv_ctrl_2:
                if (whiteMode) {
                    applyColor(savedColors.get(1) == null ? defaultColors[1] : savedColors.get(1).value, -1);
                } else {
                    applyColor(0, savedColors.get(11) == null ? (int)(LightAppState.brightnessCurves[0][1] * 255.0) : savedColors.get(11).value);
                }
                break;

            case R.id.iv_ctrl_3:
                if (whiteMode) {
                    applyColor(savedColors.get(2) == null ? defaultColors[2] : savedColors.get(2).value, -1);
                } else {
                    applyColor(0, savedColors.get(12) == null ? (int)(LightAppState.brightnessCurves[0][2] * 255.0) : savedColors.get(12).value);
                }
                break;

            case R.id.iv_ctrl_4:
                if (whiteMode) {
                    applyColor(savedColors.get(3) == null ? defaultColors[3] : savedColors.get(3).value, -1);
                } else {
                    applyColor(0, savedColors.get(13) == null ? (int)(LightAppState.brightnessCurves[0][3] * 255.0) : savedColors.get(13).value);
                }
                break;

            case R.id.iv_ctrl_5:
                if (whiteMode) {
                    applyColor(savedColors.get(4) == null ? defaultColors[4] : savedColors.get(4).value, -1);
                } else {
                    applyColor(0, savedColors.get(14) == null ? (int)(LightAppState.brightnessCurves[0][4] * 255.0) : savedColors.get(14).value);
                }
                break;

            case R.id.iv_ctrl_6:
                if (whiteMode) {
                    applyColor(savedColors.get(5) == null ? defaultColors[5] : savedColors.get(5).value, -1);
                } else {
                    applyColor(0, savedColors.get(15) == null ? (int)(LightAppState.brightnessCurves[0][5] * 255.0) : savedColors.get(15).value);
                }
                break;

            case R.id.iv_ctrl_7:
                if (whiteMode) {
                    applyColor(savedColors.get(6) == null ? defaultColors[6] : savedColors.get(6).value, -1);
                } else {
                    applyColor(0, savedColors.get(16) == null ? (int)(LightAppState.brightnessCurves[0][6] * 255.0) : savedColors.get(16).value);
                }
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {

        // Both handled types are dispatched by their string constant, matching the names
        // registered in onCreateView.
        String type = event.getType();

        // Other event types are ignored; both handled types are cast to NotificationEvent.
        switch (type) {

            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                NotificationEvent onlineStatusEvent = (NotificationEvent) event;
                handleOnlineStatus(onlineStatusEvent);
                break;

            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                NotificationEvent colorEvent = (NotificationEvent) event;
                handleColorStatus(colorEvent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // savedColors is reloaded on every onResume call, before refreshModeUi reads it. refreshModeUi,
        // onClick and the long press all need it non-null.
        savedColors = LightAppState.getStatesByType(6);
        refreshModeUi();

        // Addresses above 32768, including the 0xFFFF default, get a full bar after 50 ms. Others
        // get initialBrightness as a fraction, so 60 becomes 0.6.
        if (meshAddress > 32768) {
            LightAppState.mainHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            brightnessBar.setPosition(1f);
                        }
                    }, 50L);
        } else {
            brightnessBar.setPosition(initialBrightness / 100f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends power-on to the address every time the fragment starts, before onResume redraws
        // anything.
        MeshCommands.powerOn(meshAddress);
    }

}
