/*
 * Drives one mesh lamp's color from a picker, a brightness seek bar and eight preset slots,
 * sending each change to meshAddress through MeshCommands. Picker and preset changes fill red,
 * green, blue, warmWhite and coldWhite, and sendColorCommand then packs them into one command. The
 * seek bar goes through sendBrightness, and both send paths share sendThrottle unless forced.
 * onResume reloads the saved slots from LightAppState.getStatesByType(3) and redraws them, and a
 * long press opens InfoChangeActivity to edit one slot. Color and status events for this address
 * move the picker and seek bar on LightAppState.mainHandler, and onCreateView must call bindViews
 * before setupListeners because the listeners attach to the bound views.
 */
package unnamed;

import androidx.core.graphics.drawable.DrawableCompat;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

public class ColorControlFragment2 extends BaseFragment implements View.OnClickListener, EventListener<String> {

    public ImageView[] ctrlImageViews;
    public TextView[] ctrlTextViews;
    public ColorPickView colorPickView;
    /**
     * Fallback ARGB value for slot i when colorSlots has no entry at i; it, colorIconResources and
     * colorNameResources share one index order, from red to pink, matching iv_ctrl_1 through
     * iv_ctrl_8.
     */
    public final int[] defaultColors = {
            0xFFFF0000,
            0xFFFF8000,
            0xFFFFFF00,
            0xFF00FF00,
            0xFF00FFFF,
            0xFF0000FF,
            0xFF8000FF,
            0xFFFFC0CB
    };
    public final int[] colorIconResources = {
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_red,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_orange,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_yellow,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_green,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_cyan,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_blue,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_purple,
            com.ws.mesh.custom.kewazi.R.drawable.icon_color_pink
    };
    public final int[] colorNameResources = {
            com.ws.mesh.custom.kewazi.R.string.color_red,
            com.ws.mesh.custom.kewazi.R.string.color_orange,
            com.ws.mesh.custom.kewazi.R.string.color_yellow,
            com.ws.mesh.custom.kewazi.R.string.color_green,
            com.ws.mesh.custom.kewazi.R.string.color_cyan,
            com.ws.mesh.custom.kewazi.R.string.color_blue,
            com.ws.mesh.custom.kewazi.R.string.color_purple,
            com.ws.mesh.custom.kewazi.R.string.color_pink
    };
    public CustomSeekBar grayLevelSeekBar;
    public int meshAddress;
    public byte[] lastCommand;
    /**
     * Saved preset per slot index 0 to 7, loaded in onResume; a missing key means the slot uses
     * its default color, icon and name.
     */
    public SparseArray<ColorLump> colorSlots;
    /**
     * Hue, saturation and value last taken from the picker or from a color notification;
     * sendColorCommand creates a zeroed array if it is still null.
     */
    public float[] hsvValues;
    /**
     * Channel values from 0 to 255 packed by sendColorCommand; the picker path zeroes both whites,
     * while applyColor derives them from its warmBlue argument.
     */
    public int red;
    public int green;
    public int blue;
    public int warmWhite;
    public int coldWhite;
    public int brightness;
    /**
     * Percentage from the host activity's intent, default 100, applied to the seek bar in onResume
     * for addresses up to 32768.
     */
    public int defaultBrightness;
    /**
     * One throttle shared by sendColorCommand and sendBrightness, so a pass taken by a color
     * change counts against a brightness change and the reverse.
     */
    public MeshUtils.Throttle sendThrottle = new MeshUtils.Throttle(80L);
    public View.OnLongClickListener ctrlLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int colorId;
            // Maps the pressed view to slot index 0 to 7; iv_ctrl_1 and any unlisted id give 0.
            switch (v.getId()) {
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_2:
                    colorId = 1;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_3:
                    colorId = 2;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_4:
                    colorId = 3;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_5:
                    colorId = 4;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_6:
                    colorId = 5;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_7:
                    colorId = 6;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_8:
                    colorId = 7;
                    break;
                case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_1:
                default:
                    colorId = 0;
            }
            // The editor gets the slot index and this lamp's address; its changes appear when
            // onResume reloads colorSlots on return.
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", 3);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", colorId);
            // 3 is the same type value onResume passes to LightAppState.getStatesByType.
            intent.putExtra("color_lump_type", 3);
            startActivity(intent);
            // Returning true consumes the long press, so the same touch does not also fire onClick
            // and send the slot's color.
            return true;
        }
    };

    /**
     * Reads the host activity's intent rather than fragment arguments; without extras, meshAddress
     * is 65535 and defaultBrightness is 100.
     */
    public void readArguments() {
        defaultBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.ws.mesh.custom.kewazi.R.layout.fragment_device_three_ctrl, container, false);

        bindViews(view);
        setupListeners();
        // meshAddress is read only when a listener fires, so setting it after setupListeners is
        // enough.
        readArguments();

        // Color commands carry this value until the seek bar reports a position.
        brightness = 100;
        colorPickView.setBackgroundImg(true);
        // Both listeners are removed together in onDestroy.
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);

        return view;
    }

    public final void setupListeners() {
        colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean force) {
                hsvValues = hsv;
                // Converts the picker's HSV to a packed ARGB value and splits it into channels;
                // whites are cleared so the lamp shows pure RGB.
                AlarmBitmaps.HsvColor hsvColor = new AlarmBitmaps.HsvColor(hsvValues[0], hsvValues[1], hsvValues[2]);
                int argb = hsvColor.getArgb();
                red = Color.red(argb);
                green = Color.green(argb);
                blue = Color.blue(argb);
                warmWhite = 0;
                coldWhite = 0;

                sendColorCommand(force, 1);
            }
        });

        grayLevelSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float f, boolean force) {
                // Position f runs from 0 to 1 and becomes a truncated percentage: 0.375 gives 37.
                brightness = (int) (f * 100);
                sendBrightness(force);
            }
        });
    }

    public final void bindViews(View view) {
        // Both arrays are sized from LightAppState's id lists, but the loop runs over the image
        // count, so ctrlTextIds8 needs at least as many entries as ctrlIconIds8.
        ctrlImageViews = new ImageView[LightAppState.ctrlIconIds8.length];
        ctrlTextViews = new TextView[LightAppState.ctrlTextIds8.length];
        colorPickView = view.findViewById(com.ws.mesh.custom.kewazi.R.id.custom_view_color_picker_view);
        grayLevelSeekBar = view.findViewById(com.ws.mesh.custom.kewazi.R.id.csGrayLevel);

        for (int i = 0; i < ctrlImageViews.length; i++) {
            ctrlImageViews[i] = view.findViewById(LightAppState.ctrlIconIds8[i]);
            ctrlImageViews[i].setOnClickListener(this);
            ctrlImageViews[i].setOnLongClickListener(ctrlLongClickListener);

            ctrlTextViews[i] = view.findViewById(LightAppState.ctrlTextIds8[i]);
        }
    }

    /**
     * For each slot index, shows the default icon and name when colorSlots has no entry, or tints
     * the current icon with the saved value and shows the saved name.
     */
    public final void refreshColorSlots() {
        for (int i = 0; i < ctrlImageViews.length; i++) {
            ColorLump colorLump = colorSlots.get(i);
            if (colorLump == null) {
                ctrlImageViews[i].setImageResource(colorIconResources[i]);
                ctrlTextViews[i].setText(getString(colorNameResources[i]));
            } else {

                // 设置颜色
                Drawable drawable = ctrlImageViews[i].getDrawable();
                // Clearing the image first makes ImageView accept the wrapped drawable even if
                // wrap returns the same object; mutate keeps the tint from reaching other
                // drawables that share its state.
                ctrlImageViews[i].setImageDrawable(null);
                drawable = DrawableCompat.wrap(drawable).mutate();
                DrawableCompat.setTintList(drawable, ColorStateList.valueOf(colorLump.value));
                ctrlImageViews[i].setImageDrawable(drawable);

                // 设置名称
                ctrlTextViews[i].setText(colorLump.name);
            }
        }
    }

    /**
     * Only the low 8 bits of src are compared, so an address above 255 never matches; for src
     * 0x0105 the comparison uses 5. params needs at least seven bytes: bytes 0 to 2 are red, green
     * and blue, and byte 6 is brightness as a percentage.
     */
    public final void onColorNotification(NotificationEvent event) {
        NotificationInfo notificationInfo = event.getArgs();
        int meshAddress_ = (int) (notificationInfo.src & 0xFF);
        byte[] data = notificationInfo.params;
        if (meshAddress_ != meshAddress) {
            return;
        }

        if (data == null) return;

        int red = (int) (data[0] & 0xFF);
        int green = (int) (data[1] & 0xFF);
        int blue = (int) (data[2] & 0xFF);
        int brightness = (int) (data[6] & 0xFF);

        // reports with all three channels at 0 or at 0xFF are ignored
        if (red == green && red == blue && (red == 0xFF || red == 0)) {
            return;
        }

        // Views are only touched from LightAppState.mainHandler, whatever thread delivered the event.
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The picker's point follows the lamp's reported color, converted back to HSV.
                hsvValues = MeshUtils.rgbToHsv(red, green, blue);
                colorPickView.setPoint(hsvValues);

                // A reported brightness of 50 places the seek bar at 0.5.
                grayLevelSeekBar.setPosition(brightness / 100f);
            }
        });
    }

    /**
     * Synchronized so that status lists from several deliveries are walked one at a time; only
     * online entries (status not 0) for this lamp's address post a seek bar update.
     */
    public final synchronized void onStatusList(NotificationEvent event) {
        List<GroupResponse.DeviceStatus> deviceStatusList = (List<GroupResponse.DeviceStatus>) event.parse();
        if (deviceStatusList == null || deviceStatusList.size() <= 0) {
            return;
        }

        for (GroupResponse.DeviceStatus deviceStatus : deviceStatusList) {
            int meshAddress_ = deviceStatus.meshAddress;
            int brightness = deviceStatus.brightness;
            int online = deviceStatus.status;
            int gray = deviceStatus.deviceType;

            if (online == 0) {
                continue;
            }

            if (meshAddress_ != meshAddress) {
                continue;
            }

            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reports below 5 snap the bar to 0; a report of 40 sets it to 0.4.
                    if (brightness < 5) {
                        grayLevelSeekBar.setPosition(0);
                    } else {
                        grayLevelSeekBar.setPosition(brightness / 100f);
                    }
                }
            });
        }
    }

    /**
     * A throttled call is dropped unless force is set; forced calls always reach setEffectSpeed.
     */
    public final void sendBrightness(boolean force) {
        if (!sendThrottle.tryPass()) {
            if (!force) {
                return;
            }
        }

        sendThrottle.tryPass();
        // The 0 to 100 percentage from the seek bar goes to setEffectSpeed for this lamp.
        MeshCommands.setEffectSpeed(meshAddress, brightness);
    }

    /**
     * Splits the packed color into channels; a warmBlue of -1 clears both whites, otherwise it
     * becomes coldWhite and warmWhite takes the rest of 255, so 200 gives cold 200 and warm 55.
     */
    public final void applyColor(int color, int warmBlue) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);

        if (warmBlue == -1) {
            coldWhite = 0;
            warmWhite = 0;
        } else {
            coldWhite = warmBlue;
            warmWhite = 255 - coldWhite;
        }

        // The picker point is moved to match the preset, so the view agrees with what is sent.
        colorPickView.setPoint(MeshUtils.rgbToHsv(red, green, blue));

        // Preset colors are always forced past the throttle and send effectType = 0; picker changes send
        // 1.
        sendColorCommand(true, 0);
    }

    /**
     * Sends the current channel fields as one control command; force bypasses the throttle check,
     * and effectType goes into the eighth parameter byte.
     */
    public final void sendColorCommand(boolean force, int effectType) {
        if (hsvValues == null) {
            hsvValues = new float[3];
        }

        if (!force && !sendThrottle.tryPass()) {
            return;
        }

        sendThrottle.tryPass();

        // Masking keeps the low byte: 300 becomes 44, and 255 stays 0xFF.
        byte r = (byte) (0xFF & red);
        byte g = (byte) (0xFF & green);
        byte b = (byte) (0xFF & blue);
        byte ww = (byte) (0xFF & warmWhite);
        byte cw = (byte) (0xFF & coldWhite);
        byte brightness = (byte) (0xFF & this.brightness);

        // Layout: 9, r, g, b, warm white, cold white, brightness slot, effectType, 0x07. Each value keeps
        // only its low 8 bits.
        byte[] params = new byte[]{
                9,
                r,
                g,
                b,
                ww,
                cw,
                (meshAddress > 0 ? (byte) 0 : brightness),
                (byte) effectType,
                0x07,
        };

        // lastCommand keeps a reference to the exact parameters last sent.
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), (lastCommand = params));
    }

    @Override
    public void onClick(View v) {
        MeshUtils.pulseView(v);
        int color;
        int warmBlue = -1;
        // Each slot sends its saved color if colorSlots holds one, else the default at the same
        // index; whites are cleared each time, and a view id outside the eight does nothing.
        switch (v.getId()) {
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_1:
                color = colorSlots.get(0) == null ? defaultColors[0] : colorSlots.get(0).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_2:
                color = colorSlots.get(1) == null ? defaultColors[1] : colorSlots.get(1).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_3:
                color = colorSlots.get(2) == null ? defaultColors[2] : colorSlots.get(2).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_4:
                color = colorSlots.get(3) == null ? defaultColors[3] : colorSlots.get(3).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_5:
                color = colorSlots.get(4) == null ? defaultColors[4] : colorSlots.get(4).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_6:
                color = colorSlots.get(5) == null ? defaultColors[5] : colorSlots.get(5).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_7:
                color = colorSlots.get(6) == null ? defaultColors[6] : colorSlots.get(6).value;
                applyColor(color, warmBlue);
                break;
            case com.ws.mesh.custom.kewazi.R.id.iv_ctrl_8:
                color = colorSlots.get(7) == null ? defaultColors[7] : colorSlots.get(7).value;
                applyColor(color, warmBlue);
                break;
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Routes by event type; both branches cast to NotificationEvent, so events of these types
        // must arrive as that class.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                onColorNotification((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onStatusList((NotificationEvent) event);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up slot edits made in InfoChangeActivity before redrawing.
        colorSlots = LightAppState.getStatesByType(3);
        refreshColorSlots();

        // Addresses above 32768 get a full seek bar after a 50 ms delay; others show
        // defaultBrightness as a fraction, so 80 gives 0.8.
        if (meshAddress > 32768) {
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    grayLevelSeekBar.setPosition(1.0f);
                }
            }, 50);
        } else {
            grayLevelSeekBar.setPosition(defaultBrightness / 100f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends a power-on to the lamp each time the fragment starts.
        MeshCommands.powerOn(meshAddress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LightAppState.app.removeEventListener(this);
    }
}
