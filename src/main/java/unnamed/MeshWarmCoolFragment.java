/*
 * Lets the user set a mesh light's warm/cool balance and brightness and shows state the light
 * reports back. onCreateView binds the views and listeners, reads the target mesh address and
 * starting brightness from the host Activity's intent, and subscribes to color and online-status
 * events, which onDestroyView removes. Picker moves, the eight slot icons and the mode button fill
 * the red/green/blue/warm/cool fields and go out through sendColorCommand. Seek bar moves go
 * through sendBrightness, and both send paths share sendLimiter. Matching reports are posted to
 * the main thread to move the picker and seek bar. onResume reloads the saved slots and redraws
 * the icons, and onPause sends a power-on command.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;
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
import com.ws.mesh.custom.kewazi.R;

import java.util.List;

/** 灯控：蓝牙Mesh 双色温控 */
public class MeshWarmCoolFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {

    public CustomSeekBar brightnessSeekBar;
    public ColorPickView colorPicker;

    /**
     * Parallel to levelIcons: entry i is the label for slot i.
     */
    public TextView[] levelLabels;

    public ImageView modeButton;

    public TextView modeLabel;
    /**
     * The order of these ids fixes slot indexes 0..7, which index colorSlots, TEMP_IMGS,
     * TEMP_STRINGS and the long-click tag.
     */
    public int[] levelIconIds = {R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3, R.id.iv_ctrl_4,
            R.id.iv_ctrl_5, R.id.iv_ctrl_6, R.id.iv_ctrl_7, R.id.iv_ctrl_8};
    public int[] levelTextIds = {R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3, R.id.tv_ctrl_4,
            R.id.tv_ctrl_5, R.id.tv_ctrl_6, R.id.tv_ctrl_7, R.id.tv_ctrl_8};
    public ImageView[] levelIcons;


    /**
     * Row 0 supplies the default warm fraction for slot i when no ColorLump is saved. It is scaled
     * by 255 and truncated, so slot 1 gives 0.16 * 255 = 40.8, which becomes 40.
     */
    public static final double[][] BRIGHTNESS_CURVE = {
            {0, 0.16, 0.33, 0.5, 0.6, 0.68, 0.82, 1.0},
            {1, 0.84, 0.67, 0.5, 0.4, 0.36, 0.18, 0.0}
    };

    /**
     * Last values set by the picker or a slot click, read by sendColorCommand. Each setter makes
     * warmLevel + coolLevel equal 255.
     */
    public int red, green, blue, warmLevel, coolLevel;
    /**
     * Percent taken from the seek bar position times 100; onCreateView sets it to 100 before any
     * move.
     */
    public int brightnessPercent;

    /**
     * Comes from the intent, defaulting to 0xFFFF. onResume compares it with 0x8000, and
     * sendColorCommand checks whether it is above 0.
     */
    public int meshAddress;

    /** 是否处于白光模式 */
    public boolean whiteMode = false;

    public float[] hsvPoint;

    public int initialBrightness;


    /**
     * Keyed by slot index 0..7; a missing entry means the slot falls back to defaults.
     */
    public SparseArray<ColorLump> colorSlots;

    public final int[] TEMP_IMGS = {
            R.drawable.icon_temperature_3000k,
            R.drawable.icon_temperature_3500k,
            R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k,
            R.drawable.icon_temperature_4800k,
            R.drawable.icon_temperature_5000k,
            R.drawable.icon_temperature_5500k,
            R.drawable.icon_temperature_6000k
    };

    public final int[] TEMP_STRINGS = {
            R.string.temperature_3000k,
            R.string.temperature_3500k,
            R.string.temperature_4000k,
            R.string.temperature_4500k,
            R.string.temperature_4800k,
            R.string.temperature_5000k,
            R.string.temperature_5500k,
            R.string.temperature_6000k
    };

    /**
     * Needs the fragment attached, since getActivity() supplies the intent. Brightness defaults to
     * 100 and the address to 0xFFFF when the extras are absent.
     */
    public void readIntentExtras() {
        Intent launchIntent = getActivity().getIntent();
        initialBrightness = launchIntent.getIntExtra("brightness", 100);
        meshAddress = launchIntent.getIntExtra("mCurrMeshAddress", 0xFFFF);
        if (meshAddress < 0x8000) {
            byte[] meshBytes = new byte[]{(byte) meshAddress};
            String meshHex = HexUtils.toHexString(meshBytes);
            String groupLabel = "00" + meshHex;
        } else {
            Integer.toHexString(meshAddress);
        }
    }

    /**
     * Must run after bindViews, because it dereferences colorPicker, modeButton and
     * brightnessSeekBar.
     */
    public final void bindListeners() {
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean isFromUser) {
                red = green = blue = 0;
                // Saturation becomes the warm level: 0.5 gives 127 and cool 128. The command is
                // then sent with effectType 1.
                warmLevel = (int) (hsv[1] * 255);
                coolLevel = 255 - warmLevel;
                sendColorCommand(isFromUser, 1);
            }
        });
        modeButton.setOnClickListener(this);
        brightnessSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean isFromUser) {
                // A position of 0.42 gives 42; fractions below one percent are truncated.
                brightnessPercent = (int) (position * 100);
                sendBrightness(isFromUser);
            }
        });
    }

    /**
     * Sizes both view arrays from the id arrays. longClickListener is a field initializer, so it
     * is already set when this runs.
     */
    public final void bindViews(View contentView) {
        levelIcons = new ImageView[levelIconIds.length];
        levelLabels = new TextView[levelTextIds.length];
        colorPicker = contentView.findViewById(R.id.custom_view_color_picker_view);
        brightnessSeekBar = contentView.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < levelIcons.length; i++) {
            levelIcons[i] = contentView.findViewById(levelIconIds[i]);
            levelIcons[i].setOnClickListener(this);
            levelIcons[i].setOnLongClickListener(longClickListener);
            levelLabels[i] = contentView.findViewById(levelTextIds[i]);
        }
        modeButton = contentView.findViewById(R.id.change_mode);
        modeLabel = contentView.findViewById(R.id.change_mode_text);
    }

    /**
     * Reads colorSlots, so onResume assigns it first. whiteMode is forced false, so the label
     * always shows the color string.
     */
    public final void refreshUi() {
        whiteMode = false;
        colorPicker.setBackgroundImg(whiteMode);
        modeLabel.setText(whiteMode ? getString(R.string.white_light) : getActivity().getString(R.string.color));
        for (int i = 0; i < levelIcons.length; i++) {
            ColorLump saved = colorSlots.get(i);
            if (saved == null) {
                // Slots with nothing saved show the stock temperature image and text for their
                // position.
                levelIcons[i].setImageResource(TEMP_IMGS[i]);
                levelLabels[i].setText(getString(TEMP_STRINGS[i]));
            }
            else {
                Drawable icon = levelIcons[i].getDrawable();
                levelIcons[i].setImageDrawable(null);
                // mutate() gives this icon its own drawable state, so the tint does not spread to
                // other users of the same resource.
                Drawable tinted = DrawableCompat.wrap(icon).mutate();
                float alpha = saved.value / 255f;
                // blendARGB goes from 0xFFFBB41B at value 0 to white at value 255; value 128 lands
                // about halfway.
                DrawableCompat.setTintList(tinted, ColorStateList.valueOf(ColorUtils.blendARGB(0xFFFBB41B, Color.WHITE, alpha)));
                levelIcons[i].setImageDrawable(tinted);
                levelLabels[i].setText(saved.name);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_warm_cool_ctrl, container, false);
        bindViews(contentView);
        // Views are bound before listeners and intent extras are read, because the later steps use
        // the bound fields.
        bindListeners();
        readIntentExtras();
        colorPicker.setBackgroundImg(false);
        brightnessPercent = 100;
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LightAppState.app.removeEventListener(this);
    }

    /**
     * One limiter serves both the brightness and color paths, so a send on one can hold back the
     * other.
     */
    public MeshUtils.Throttle sendLimiter = new MeshUtils.Throttle(80L);

    public final void sendBrightness(boolean forceSend) {
        if (!sendLimiter.tryPass() && !forceSend) {
            return;
        }
        sendLimiter.tryPass();
        MeshCommands.setEffectSpeed(meshAddress, brightnessPercent);
    }

    /**
     * Maps the icon id to its slot index, with unknown ids staying at 0. It then opens the editor
     * with color_lump_type 2, the same type onResume loads colorSlots with.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int tag = 0;
            switch (view.getId()) {
                case R.id.iv_ctrl_1: tag = 0; break;
                case R.id.iv_ctrl_2: tag = 1; break;
                case R.id.iv_ctrl_3: tag = 2; break;
                case R.id.iv_ctrl_4: tag = 3; break;
                case R.id.iv_ctrl_5: tag = 4; break;
                case R.id.iv_ctrl_6: tag = 5; break;
                case R.id.iv_ctrl_7: tag = 6; break;
                case R.id.iv_ctrl_8: tag = 7; break;
            }
            Intent editIntent = new Intent(getActivity(), InfoChangeActivity.class);
            editIntent.putExtra("page_type", 4);
            editIntent.putExtra("mCurrMeshAddress", meshAddress);
            editIntent.putExtra("color_id", tag);
            editIntent.putExtra("color_lump_type", 2);
            startActivity(editIntent);
            return true;
        }
    };

    /**
     * Each icon sends its saved warm value or the row-0 default. For example, an unsaved slot 3
     * gives 0.5 * 255 = 127. The mode button reuses slot 7, so by default it sends 255.
     */
    @Override
    public void onClick(View targetView) {
        MeshUtils.pulseView(targetView);
        switch (targetView.getId()) {
            case R.id.change_mode:
                setWarmCoolColor(0, colorSlots.get(7) == null ? (int) (BRIGHTNESS_CURVE[0][7] * 255) : colorSlots.get(7).value);
                break;
            case R.id.iv_ctrl_1:
                setWarmCoolColor(0, colorSlots.get(0) == null ? (int) (BRIGHTNESS_CURVE[0][0] * 255) : colorSlots.get(0).value);
                break;
            case R.id.iv_ctrl_2:
                setWarmCoolColor(0, colorSlots.get(1) == null ? (int) (BRIGHTNESS_CURVE[0][1] * 255) : colorSlots.get(1).value);
                break;
            case R.id.iv_ctrl_3:
                setWarmCoolColor(0, colorSlots.get(2) == null ? (int) (BRIGHTNESS_CURVE[0][2] * 255) : colorSlots.get(2).value);
                break;
            case R.id.iv_ctrl_4:
                setWarmCoolColor(0, colorSlots.get(3) == null ? (int) (BRIGHTNESS_CURVE[0][3] * 255) : colorSlots.get(3).value);
                break;
            case R.id.iv_ctrl_5:
                setWarmCoolColor(0, colorSlots.get(4) == null ? (int) (BRIGHTNESS_CURVE[0][4] * 255) : colorSlots.get(4).value);
                break;
            case R.id.iv_ctrl_6:
                setWarmCoolColor(0, colorSlots.get(5) == null ? (int) (BRIGHTNESS_CURVE[0][5] * 255) : colorSlots.get(5).value);
                break;
            case R.id.iv_ctrl_7:
                setWarmCoolColor(0, colorSlots.get(6) == null ? (int) (BRIGHTNESS_CURVE[0][6] * 255) : colorSlots.get(6).value);
                break;
            case R.id.iv_ctrl_8:
                setWarmCoolColor(0, colorSlots.get(7) == null ? (int) (BRIGHTNESS_CURVE[0][7] * 255) : colorSlots.get(7).value);
                break;
        }
    }

    /**
     * Calls in this fragment pass 0, which zeroes red, green and blue. Saturation is warm / 255,
     * so 127 gives about 0.498. The send is always forced, with effectType 0.
     */
    public final void setWarmCoolColor(int rgbColor, int warm) {
        red = Color.red(rgbColor);
        green = Color.green(rgbColor);
        blue = Color.blue(rgbColor);
        warmLevel = warm;
        coolLevel = 255 - warmLevel;

        float[] point = new float[]{90f, warm / 255.0F, 1.0F};
        colorPicker.setPoint(point);
        sendColorCommand(true, 0);
    }

    public final void sendColorCommand(boolean forceSend, int effectType) {
        if (!forceSend && !sendLimiter.tryPass()) {
            return;
        }
        sendLimiter.tryPass();
        byte r = (byte) (red & 255);
        byte g = (byte) (green & 255);
        byte b = (byte) (blue & 255);
        byte cool = (byte) (coolLevel & 255);
        byte warm = (byte) (warmLevel & 255);
        byte brightnessByte = (byte) (brightnessPercent & 255);
        // The brightness byte is sent only when meshAddress is 0 or negative; otherwise, including
        // the 0xFFFF default, it is 0.
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), new byte[] {9, r, g, b,
                cool, warm, meshAddress > 0 ? (byte) 0 : brightnessByte, (byte) effectType, 24});
    }

    @Override
    public void performed(Event<String> event) {
        String eventName = event.getType();
        switch (eventName) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                // Both event types are cast to NotificationEvent; any other type is ignored.
                onColorReport((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    public final void onColorReport(NotificationEvent notification) {
        NotificationInfo payload = notification.getArgs();
        // src is reduced to its low byte, 0..255, before it is compared with meshAddress.
        int reporterMesh = payload.src & 0xFF;
        byte[] colorWrapper = payload.params;
        if (reporterMesh != meshAddress) {
            return;
        }
        // A null params array is skipped. A non-null one needs at least 7 bytes, because index 6
        // is read.
        if (colorWrapper != null) {
            int rByte = colorWrapper[0] & 0xFF;
            int gByte = colorWrapper[1] & 0xFF;
            int bByte = colorWrapper[2] & 0xFF;
            int modeByte = colorWrapper[3];
            int coolByte = colorWrapper[4] & 0xFF;
            int levelByte = colorWrapper[6] & 0xFF;
            // Reports where red, green and blue are equal and either all 0 or all 255 are skipped.
            // For example, (255,255,255) and (0,0,0) are skipped, while (10,10,10) or (255,0,0)
            // move the controls.
            if (rByte != gByte || rByte != bByte || (rByte != 255 && rByte != 0)) {
                // View updates are posted to mainHandler because the event may arrive on another
                // thread.
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The picker's saturation is the warm level, the complement of the cool
                        // byte. For example, cool 255 gives 0.
                        hsvPoint = new float[] {90f, (255 - coolByte) / 255.0F, 1.0F};
                        colorPicker.setPoint(hsvPoint);
                        // A level byte of 80 places the seek bar at 0.8.
                        brightnessSeekBar.setPosition(levelByte / 100.0F);
                    }
                });
            }
        }
    }

    /**
     * Entries with status 0 are skipped. Only an entry whose address equals meshAddress updates
     * the seek bar.
     */
    public final synchronized void onOnlineStatus(NotificationEvent notification) {
        List<GroupResponse.DeviceStatus> statuses = (List<GroupResponse.DeviceStatus>) notification.parse();
        if (statuses != null && statuses.size() > 0) {
            for (GroupResponse.DeviceStatus status : statuses) {
                int addr = status.meshAddress;
                int brightness = status.brightness;
                int onOffOnly = status.status;
                int someValue = status.deviceType;
                if (onOffOnly == 0) {
                    continue;
                }
                if (addr == meshAddress) {
                    LightAppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Brightness below 5 snaps the bar to 0. Otherwise 60 gives 0.6.
                            if (brightness < 5) {
                                brightnessSeekBar.setPosition(0);
                            } else {
                                brightnessSeekBar.setPosition(brightness / 100.0F);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // colorSlots must be loaded before refreshUi, which reads it.
        colorSlots = LightAppState.getStatesByType(2);
        refreshUi();
        // Addresses above 0x8000, such as the 0xFFFF default, set the bar to full after 50 via
        // postDelayed. 0x8000 itself and lower use initialBrightness, so 75 gives 0.75.
        if (meshAddress > 0x8000) {
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    brightnessSeekBar.setPosition(1);
                }
            }, 50);
        } else {
            brightnessSeekBar.setPosition(initialBrightness / 100f);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so a power-on command goes out whenever the fragment leaves the
        // foreground.
        MeshCommands.powerOn(meshAddress);
    }
}
