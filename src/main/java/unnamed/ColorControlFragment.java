/*
 * Drives one mesh lamp's light from a screen with two modes: an RGB mode with a color wheel and
 * seven swatches, and a color-temperature mode with four preset levels. onCreateView builds the
 * views, binds listeners, reads the lamp's address and type from the launching Intent, and
 * subscribes to color and online-status events; onResume then loads saved swatch states and places
 * the slider. User input writes the shared red/green/blue, warm/cool and brightness fields, and
 * sendLightCommand packs them into a nine-byte control packet, with a throttle gating non-touch
 * updates. Incoming reports for this lamp are posted to the main handler to move the picker and
 * slider.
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
import android.widget.LinearLayout;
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

public class ColorControlFragment extends BaseFragment implements View.OnClickListener, EventListener<String> {

    /**
     * True for the color wheel and swatch keys 0-6, false for the temperature view and keys 10-13;
     * the mode buttons flip it and refreshViews redraws to match.
     */
    public boolean rgbMode = true;
    public int meshAddress;
    public int deviceType;
    /**
     * Working values that sendLightCommand reads, so each input path sets them before calling it;
     * channels are 0-255, while brightness is the slider position times 100.
     */
    public int warmLevel, red, green, blue, coolLevel, brightness;
    /**
     * Latest picker color in RGB mode; sendLightCommand replaces a null array with three zeros
     * before sending.
     */
    public float[] hsv;
    /**
     * Read from the Intent (default 100) and applied to the slider in onResume unless the address
     * is above 32768.
     */
    public int initialBrightness;
    public ImageView[] channelIcons;
    public TextView[] channelLabels;
    public LinearLayout colorGroup, colorGroupChangeMode;
    public ColorPickView colorPicker;
    public CustomSeekBar seekBar;
    public ImageView changeModeButton, changeGroupModeButton;
    /**
     * Saved swatches keyed 0-6 for colors and 10-13 for temperature levels, loaded in onResume; a
     * missing key means the built-in default for that slot is used.
     */
    public SparseArray<ColorLump> channelStates;
    /**
     * Holds the packet built by the most recent sendLightCommand call.
     */
    public byte[] lastCommand;
    /**
     * levelIcons, levelLabels and levelValues are parallel: index i gives the icon, text and
     * brightness of temperature slot i.
     */
    public final int[] levelIcons = {
            R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2,
            R.drawable.icon_one_channel_level3, R.drawable.icon_one_channel_level4
    };
    public final String[] levelLabels = {"100%", "75%", "50%", "25%"};
    public final int[] levelValues = {100, 75, 50, 25};
    /**
     * Set in loadIntentArgs from the device type; it picks the saved-state type (5 or 4), which
     * white channel goes to full and the tint base color.
     */
    public boolean isWarmDevice = false;

    // 长按打开颜色编辑页
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Maps the pressed swatch to the same key channelStates uses (0-6 in RGB mode, 10-16
            // otherwise); the editor gets page_type 3 or 5 and lump type 5 for warm devices, else
            // 4.
            int id, type;
            switch (v.getId()) {
                case R.id.iv_ctrl_1: id = rgbMode ? 0 : 10; break;
                case R.id.iv_ctrl_2: id = rgbMode ? 1 : 11; break;
                case R.id.iv_ctrl_3: id = rgbMode ? 2 : 12; break;
                case R.id.iv_ctrl_4: id = rgbMode ? 3 : 13; break;
                case R.id.iv_ctrl_5: id = rgbMode ? 4 : 14; break;
                case R.id.iv_ctrl_6: id = rgbMode ? 5 : 15; break;
                case R.id.iv_ctrl_7: id = rgbMode ? 6 : 16; break;
                // An unknown view falls back to key 0 rather than aborting the launch.
                default: id = 0;
            }
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            type = rgbMode ? 3 : 5;
            intent.putExtra("page_type", type);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", id);
            intent.putExtra("color_lump_type", isWarmDevice ? 5 : 4);
            startActivity(intent);
            return true;
        }
    };

    /**
     * Constructed with 80; shared by brightness and color sends, so both kinds of update pass
     * through the same gate.
     */
    public MeshUtils.Throttle sendThrottle = new MeshUtils.Throttle(80L);

    /**
     * Redraws picker background, mode icon, visible group and every swatch from rgbMode and
     * channelStates; it runs after each mode toggle and in onResume, so channelStates must already
     * be loaded.
     */
    public final void refreshViews() {
        // 刷新颜色选择器背景（颜色/色温切换）
        if (!rgbMode) {
            colorPicker.setCWBgImg(isWarmDevice);
        } else {
            colorPicker.setBackgroundImg(true);
        }

        // 切换模式按钮的图标（颜色/色温切换）
        changeModeButton.setImageResource(rgbMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);

        // 遍历每个图标和标签并更新
        for (int i = 0; i < (rgbMode ? channelIcons.length : 4); i++) {
            // 根据模式切换显示的控制组
            if (!rgbMode) {
                colorGroup.setVisibility(View.GONE);
                colorGroupChangeMode.setVisibility(View.VISIBLE);
            } else {
                colorGroup.setVisibility(View.VISIBLE);
                colorGroupChangeMode.setVisibility(View.GONE);
            }

            // 获取每个通道的状态
            ColorLump state = channelStates.get(rgbMode ? i : (i + 10)); // 根据颜色模式或色温模式获取不同的状态
            // No saved state: RGB slots take the stock color icon and name, temperature slots take
            // level icons on warm devices or temperature icons otherwise, labelled with
            // levelLabels.
            if (state == null) {
                // 如果没有状态，根据模式显示默认图标和文本
                channelIcons[i].setImageResource(rgbMode ? LightAppState.colorIcons[i] :
                        (isWarmDevice ? levelIcons[i] : LightAppState.temperatureIcons[i]));
                channelLabels[i].setText(rgbMode ? getString(LightAppState.colorNames[i]) : levelLabels[i]);
            } else {
                // 获取当前显示的图标并进行颜色更新
                Drawable icon = channelIcons[i].getDrawable();
                // Clearing first makes the later setImageDrawable a real change even when wrapping
                // returns the same drawable object.
                channelIcons[i].setImageDrawable(null); // 清空图标
                // mutate() keeps the tint from spreading to other users of the same drawable
                // resource.
                Drawable tintedIcon = DrawableCompat.wrap(icon).mutate(); // 准备着色图标
                Log.i("TestData","warm"+ state.value);
                if (rgbMode) {
                    // RGB模式 - 根据颜色设置图标的色调，保证图标颜色与实际值一致
                    DrawableCompat.setTintList(tintedIcon, ColorStateList.valueOf(state.value)); // 设置图标颜色
                } else {
                    // 色温模式 - 根据亮度和模式调整图标颜色
                    float alphaFrac = state.value / 255.0f; // 色温的明暗比例
                    // The saved value moves the tint from the device's base color toward white: 0
                    // gives the base color, 255 gives white, 128 roughly halfway.
                    int color = isWarmDevice ? ColorUtils.blendARGB(0xFF00CEFC, Color.WHITE, alphaFrac) :
                            ColorUtils.blendARGB(0xFFFBB41B, Color.WHITE, alphaFrac);

                    DrawableCompat.setTintList(tintedIcon, ColorStateList.valueOf(color));
                }

                // 更新图标和文本
                channelIcons[i].setImageDrawable(tintedIcon);
                channelLabels[i].setText(state.name); // 更新文本显示
            }
        }
    }

    /**
     * Expects LightAppState.lightStates to hold an entry for the address read here; the address
     * falls back to 0xFFFF when the Intent has none.
     */
    public void loadIntentArgs() {
        initialBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        deviceType = LightAppState.lightStates.get(meshAddress).deviceType;
        // Only the high byte of the type counts: 0xA203 >> 8 is 0xA2, so that device is warm.
        isWarmDevice = deviceType >> 8 == 0xA2;
    }

    public final void bindListeners() {
        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(final float[] hsv, boolean fromTouch) {
                if (rgbMode) {
                    ColorControlFragment.this.hsv = hsv;
                    int rgb = new AlarmBitmaps.HsvColor(ColorControlFragment.this.hsv[0],
                            ColorControlFragment.this.hsv[1], ColorControlFragment.this.hsv[2]).getArgb();
                    red = android.graphics.Color.red(rgb);
                    green = android.graphics.Color.green(rgb);
                    blue = android.graphics.Color.blue(rgb);
                    warmLevel = 0;
                    coolLevel = 0;
                } else {
                    red = green = blue = 0;
                    if (isWarmDevice) {
                        warmLevel = 255;
                        coolLevel = 0;
                    } else {
                        warmLevel = 0;
                        coolLevel = 255;
                    }
                }
                sendLightCommand(fromTouch, 1);
            }
        });
        changeModeButton.setOnClickListener(this);
        changeGroupModeButton.setOnClickListener(this);
        seekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromTouch) {
                // Truncates toward zero: a position of 0.456 yields 45.
                brightness = (int) (position * 100);
                pushBrightnessCommand(fromTouch);
            }
        });
    }

    /**
     * Turns RGB off and sets the device's white channel to 255, then sends as a touch update with
     * effect type 0 so the throttle cannot drop it.
     */
    public final void resetColorState() {
        red = 0;
        green = 0;
        blue = 0;
        if (isWarmDevice) {
            warmLevel = 255;
            coolLevel = 0;
        } else {
            warmLevel = 0;
            coolLevel = 255;
        }
        sendLightCommand(true, 0);
    }

    /**
     * Must run before bindListeners, which attaches to the views found here; ctrlTextIds needs at
     * least as many entries as ctrlIconIds.
     */
    public final void initViews(View view) {
        channelIcons = new ImageView[LightAppState.ctrlIconIds.length];
        channelLabels = new TextView[LightAppState.ctrlIconIds.length];
        colorGroup = view.findViewById(R.id.llayout_color_group);
        colorGroupChangeMode = view.findViewById( R.id.llayout_color_group_change_mode);
        colorPicker = view.findViewById(R.id.custom_view_color_picker_view);
        seekBar = view.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < channelIcons.length; i++) {
            channelIcons[i] = view.findViewById(LightAppState.ctrlIconIds[i]);
            channelIcons[i].setOnClickListener(this);
            channelIcons[i].setOnLongClickListener(longClickListener); // 长按编辑颜色
            channelLabels[i] = view.findViewById(LightAppState.ctrlTextIds[i]);
        }
        changeModeButton = view.findViewById(R.id.change_mode);
        changeGroupModeButton = view.findViewById(R.id.change_group_mode);
        TextView changeModeText = view.findViewById( R.id.change_mode_text);
        TextView changeGroupModeText = view.findViewById( R.id.change_group_mode_text);
    }

    public final void onColorStatus(final NotificationEvent event)
    {
        final NotificationInfo info = event.getArgs();

        // Only the low byte of the source is compared, so this screen matches reports for
        // addresses up to 255.
        final int address = info.src & 0xFF;
        final byte[] params = info.params;

        if (address != meshAddress) return;

        if (params != null) {
            // params:
            // 0 r
            // 1 g
            // 2 b
            // 6 brightness

            int r = params[0] & 0xFF;
            int g = params[1] & 0xFF;
            int b = params[2] & 0xFF;
            int br = params[6] & 0xFF;

            // Reports whose three channels are equal and either 0 or 255 leave picker and slider
            // untouched: 255,255,255 returns here while 255,255,254 goes on.
            if (r == g && r == b && (r == 255 || r == 0)) return;

            // Views are changed only inside the runnable posted to the main handler.
            LightAppState.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hsv = MeshUtils.rgbToHsv(r, g, b);

                    // 更新颜色选择器点
                    colorPicker.setPoint(hsv);
                    // 更新定位器（seekBar）
                    seekBar.setPosition((float) br / 100);
                }
            });
        }
    }

    /**
     * Entries with status 0 are skipped; for this lamp the reported brightness moves the slider,
     * with values under 5 snapping to 0 (3 gives 0, 50 gives 0.5).
     */
    public final synchronized void onOnlineStatus(final NotificationEvent event) {
        final List<GroupResponse.DeviceStatus> statusList = (List<GroupResponse.DeviceStatus>) event.parse();

        if (statusList == null || statusList.size() <= 0) return;

        for (final GroupResponse.DeviceStatus status : statusList) {
            final int address = status.meshAddress;
            final int brightness = status.brightness;
            final int connectionStatus = status.status;
            final int firmwareVersion = status.deviceType;

            if (connectionStatus == 0) {
                continue;
            }

            if (address == meshAddress) {
                LightAppState.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (brightness < 5) {
                            seekBar.setPosition(0);
                        } else
                            seekBar.setPosition((float) brightness / 100);
                    }
                });
            }
        }
    }

    public final void pushBrightnessCommand(boolean fromTouch) {
        // Non-touch moves are dropped when the throttle refuses them; touch moves are always sent
        // and still call tryPass.
        if (!sendThrottle.tryPass() && !fromTouch) {
            return;
        }
        sendThrottle.tryPass();
        MeshCommands.setEffectSpeed(meshAddress, brightness);
    }

    /**
     * effectType is 1 from the wheel and 0 from swatches and resets; fromTouch bypasses the
     * throttle for both modes.
     */
    public final void sendLightCommand(boolean fromTouch, int effectType) {
        if (rgbMode) {
            if (hsv == null) {
                hsv = new float[3];
            }
            // With fromTouch true the condition short-circuits, so tryPass is not called here and
            // only the next line calls it.
            if (fromTouch || sendThrottle.tryPass()) {

                sendThrottle.tryPass();
                byte redDim = (byte) (red & 0xFF);
                byte greenDim = (byte) (green & 0xFF);
                byte blueDim = (byte) (blue & 0xFF);

                // Only the low byte of brightness fits the slot; 100 stays 100.
                byte lum = (byte) (brightness & 0xFF);
                // Layout: 9, r, g, b, cool, warm, brightness slot, effect type, mode tag. Cool and warm are
                // zero in RGB mode. The brightness slot is 0 for any positive meshAddress.
                lastCommand = new byte[]{9, redDim, greenDim, blueDim, 0, 0, meshAddress > 0 ? 0 : lum, (byte) effectType, 7};
                MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), lastCommand);
            }
        } else if (fromTouch || sendThrottle.tryPass()) {

            sendThrottle.tryPass();

            byte coolLevel = (byte) (this.coolLevel & 0xFF);
            byte warmLevel = (byte) (this.warmLevel & 0xFF);
            byte lum = (byte) (brightness & 0xFF);

            // Temperature layout: RGB bytes zero, cool then warm filled, same brightness-slot rule
            // as RGB, and mode tag 24 instead of 7.
            lastCommand = new byte[]{9, 0, 0, 0, coolLevel, warmLevel, (meshAddress > 0 ? 0 : lum), (byte) effectType, 24};
            MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), lastCommand);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Views are found and listeners bound before loadIntentArgs reads the address and type
        // that the send and redraw paths use.
        View inflate = layoutInflater.inflate(R.layout.fragment_device_ctrl_four, viewGroup, false);
        initViews(inflate);
        bindListeners();
        loadIntentArgs();
        this.brightness = 100;

        // Both event types arrive through performed; onDestroyView removes this listener again.
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LightAppState.app.removeEventListener(this);
    }

    @Override
    public void onClick(View v) {
        MeshUtils.pulseView(v);
        switch (v.getId()) {
            case R.id.iv_ctrl_1:
                if (rgbMode) {
                    // RGB swatches send the saved color or PRESET_COLORS at the same index, with
                    // -1 so both white channels are zeroed.
                    int color = channelStates.get(0) == null ? PRESET_COLORS[0] : channelStates.get(0).value;
                    applyColor(color, -1);
                } else {
                    // Temperature slots set brightness from the saved value or levelValues, send
                    // the white-channel command at once, then send brightness as a separate
                    // command 300 ms later.
                    brightness = channelStates.get(10) == null ? levelValues[0] : channelStates.get(10).value;
                    resetColorState();
                    LightAppState.mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            pushBrightnessCommand(true);
                        }
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_2:
                if (rgbMode) {
                    int color = channelStates.get(1) == null ? PRESET_COLORS[1] : channelStates.get(1).value;
                    applyColor(color, -1);
                } else {
                    brightness = channelStates.get(11) == null ? levelValues[1] : channelStates.get(11).value;
                    resetColorState();
                    LightAppState.mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            pushBrightnessCommand(true);
                        }
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_3:
                if (rgbMode) {
                    int color = channelStates.get(2) == null ? PRESET_COLORS[2] : channelStates.get(2).value;
                    applyColor(color, -1);
                } else {
                    brightness = channelStates.get(12) == null ? levelValues[2] : channelStates.get(12).value;
                    resetColorState();
                    LightAppState.mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            pushBrightnessCommand(true);
                        }
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_4:
                if (rgbMode) {
                    int color = channelStates.get(3) == null ? PRESET_COLORS[3] : channelStates.get(3).value;
                    applyColor(color, -1);
                } else {
                    brightness = channelStates.get(13) == null ? levelValues[3] : channelStates.get(13).value;
                    resetColorState();
                    LightAppState.mainHandler.postDelayed(new Runnable() {
                        public void run() {
                            pushBrightnessCommand(true);
                        }
                    }, 300L);
                }
                break;
            case R.id.iv_ctrl_5:
                if (rgbMode) {
                    int color = channelStates.get(4) == null ? PRESET_COLORS[4] : channelStates.get(4).value;
                    applyColor(color, -1);
                }
                // In temperature mode swatches 5-7 do nothing.
                break;
            case R.id.iv_ctrl_6:
                if (rgbMode) {
                    int color = channelStates.get(5) == null ? PRESET_COLORS[5] : channelStates.get(5).value;
                    applyColor(color, -1);
                }
                break;
            case R.id.iv_ctrl_7:
                if (rgbMode) {
                    int color = channelStates.get(6) == null ? PRESET_COLORS[6] : channelStates.get(6).value;
                    applyColor(color, -1);
                }
                break;
            case R.id.change_group_mode:
            case R.id.change_mode:
                rgbMode = !rgbMode; // 切换模式
                refreshViews(); // 刷新 UI
                break;

        }
    }

    // 将颜色应用到颜色状态
    public final void applyColor(int color, int warmLevel) {
        red = android.graphics.Color.red(color);
        green = android.graphics.Color.green(color);
        blue = android.graphics.Color.blue(color);
        if (warmLevel == -1) {
            this.warmLevel = 0;
            this.coolLevel = 0;
        } else {
            this.warmLevel = warmLevel;
            this.coolLevel = 255 - warmLevel;
        }
        if (rgbMode) {
            float[] hsv = MeshUtils.rgbToHsv(red, green, blue);
            colorPicker.setPoint(hsv);
        } else {
            // 色温模式：更新颜色选择器显示
            float[] hsv = new float[3];
            // Temperature mode shows warmth as saturation at a fixed hue of 90 and full value:
            // warm 255 puts the point at saturation 1.0.
            hsv[0] = 90.0F;
            hsv[1] = (float) this.warmLevel / 255.0F;
            hsv[2] = 1.0F;

            colorPicker.setPoint(hsv);
        }

        sendLightCommand(true, 0);
    }

    @Override
    public void performed(Event<String> event) {
        // Dispatches on the event type string; the casts assume both registered types are
        // delivered as NotificationEvent.
        String type = event.getType();
        if (type.equals("com.telink.bluetooth.light.EVENT_GET_COLOR")) {
            onColorStatus((NotificationEvent) event);
        } else if (type.equals("com.telink.bluetooth.light.EVENT_ONLINE_STATUS")) {
            onOnlineStatus((NotificationEvent) event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.isWarmDevice) {
            // Warm devices read type 5 states and others type 4, matching the lump type the
            // long-press editor is opened with.
            this.channelStates = LightAppState.getStatesByType(5);
        } else {
            this.channelStates = LightAppState.getStatesByType(4);
        }

        refreshViews();

        // The default address 0xFFFF (65535) lands here, so the slider shows full after 50 ms
        // instead of the Intent brightness.
        if (meshAddress > 32768) {
            LightAppState.mainHandler.postDelayed(new Runnable() {
                public void run() {
                    seekBar.setPosition(1.0F);
                }
            }, 50L);
        } else {
            seekBar.setPosition(initialBrightness / 100.0F);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause sends a power-on command to the lamp address.
        MeshCommands.powerOn(meshAddress);
    }

    /**
     * ARGB ints for RGB swatch defaults; onClick reads indexes 0-6 of the eight entries.
     */
    public static final int[] PRESET_COLORS = { -65536, -32768, -256, -16711936, -16711681, -16776961, -8388353, -16181 };
}
