/*
 * Drives one device whose address arrives in the hosting activity's intent, using four preset
 * buttons and a brightness seek bar. onCreateView binds views, attaches the seek bar listener,
 * reads the intent and subscribes to colour and online-status events. onStart powers the device
 * on, and onResume picks warm or cool mode from stateValue, loads that mode's saved presets and
 * tints the buttons. A button tap sends a control frame at once and the chosen brightness 500 ms
 * later. Notifications for this address move the seek bar through mainHandler, and the throttle
 * gates sends that are not forced.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import android.content.Intent;
import android.content.res.ColorStateList;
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

public class SingleChannelFragment extends BaseFragment implements EventListener<String>, View.OnClickListener {

    public ColorPickView colorPicker;

    public CustomSeekBar seekBar;

    public ImageView[] iconViews;

    public TextView[] textViews;

    /**
     * Saved presets for the current mode, keyed by button index 0 to 3; a missing key means that
     * button shows its default level, icon and text.
     */
    public SparseArray<ColorLump> channelStates;

    /**
     * Brightness percent from the intent, default 100; onResume places the seek bar there for
     * addresses up to 0x8000.
     */
    public int initialBrightness;
    public int meshAddress;
    /**
     * The version field of this device's LightInfo; the value shifted right by 8 selects warm mode
     * when it equals 0xA5 and cool mode otherwise.
     */
    public int stateValue;

    /**
     * Percent to send next; a preset tap or the seek bar sets it, and onCreateView starts it at
     * 100.
     */
    public int currentPercent;

    public byte[] lastCommand;


    /**
     * Default percent for each button when no preset is saved. iconIds, textIds and the icon and
     * text arrays below run parallel to it, four entries each, indexed by button.
     */
    public final int[] levelValues = new int[]{
            100, 75, 50, 25
    };
    public int[] iconIds = new int[]{
            R.id.iv_ctrl_1, R.id.iv_ctrl_2, R.id.iv_ctrl_3,
            R.id.iv_ctrl_4};
    public int[] textIds = new int[]{
            R.id.tv_ctrl_1, R.id.tv_ctrl_2, R.id.tv_ctrl_3,
            R.id.tv_ctrl_4};

    public final int[] temperatureIconIds = new int[]{
            R.drawable.icon_temperature_3000k, R.drawable.icon_temperature_3500k, R.drawable.icon_temperature_4000k,
            R.drawable.icon_temperature_4500k};

    public final int[] levelIconIds = new int[]{
            R.drawable.icon_one_channel_level1, R.drawable.icon_one_channel_level2, R.drawable.icon_one_channel_level3,
            R.drawable.icon_one_channel_level4};

    public final String[] levelTexts = new String[]{
            "100%", "75%", "50%", "25%"};


    public boolean isWarmMode = false;

    /**
     * Maps the long-pressed button to color_id 0 to 3, with any other view falling back to 0.
     * color_lump_type 0 or 1 matches the preset type that applyModeIcons reads for warm or cool
     * mode.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int colorId = 0;
            switch (view.getId()) {
                case R.id.iv_ctrl_2:
                    colorId = 1;
                    break;
                case R.id.iv_ctrl_3:
                    colorId = 2;
                    break;
                case R.id.iv_ctrl_4:
                    colorId = 3;
                    break;
            }
            Intent intent = new Intent(getActivity(), InfoChangeActivity.class);
            intent.putExtra("page_type", 5);
            intent.putExtra("mCurrMeshAddress", meshAddress);
            intent.putExtra("color_id", colorId);
            intent.putExtra("color_lump_type", isWarmMode ? 0 : 1);
            startActivity(intent);
            return true;
        }
    };

    /**
     * One throttle instance shared by sendBrightness and sendColorCommand.
     */
    public MeshUtils.Throttle throttle = new MeshUtils.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_channel_ctrl, container, false);
        // bindViews must run before setupSeekBar, which uses the seek bar it finds; readIntent
        // then sets the address that both event handlers filter on.
        bindViews(view);
        setupSeekBar();
        readIntent();
        currentPercent = 100;
        // Both listeners registered here are removed together in onDestroy.
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        LightAppState.app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LightAppState.app.removeEventListener(this);
    }

    @Override
    public void onClick(View view) {
        MeshUtils.pulseView(view);
        switch (view.getId()) {
            case R.id.iv_ctrl_1:
                // Takes the saved preset's value, or the button's default if none is saved; for
                // example, tapping the third button with no preset gives 50.
                currentPercent = channelStates.get(0) == null ? levelValues[0] : channelStates.get(0).value;
                break;
            case R.id.iv_ctrl_2:
                currentPercent = channelStates.get(1) == null ? levelValues[1] : channelStates.get(1).value;
                break;
            case R.id.iv_ctrl_3:
                currentPercent = channelStates.get(2) == null ? levelValues[2] : channelStates.get(2).value;
                break;
            case R.id.iv_ctrl_4:
                currentPercent = channelStates.get(3) == null ? levelValues[3] : channelStates.get(3).value;
                break;
        }
        // The frame is sent forced at once and the brightness forced after 500 ms, so the throttle
        // check drops neither.
        sendColorCommand(true, 0);
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendBrightness(true);
            }
        }, 500);
    }

    public final void refreshChannelViews() {
        // applyModeIcons must have set the base images first, because tinted slots wrap whatever
        // drawable the view currently holds.
        for (int i = 0; i < iconViews.length; i++) {
            ColorLump lump = channelStates.get(i);
            if (lump == null) {
                iconViews[i].setImageResource(isWarmMode ? temperatureIconIds[i] : levelIconIds[i]);
                textViews[i].setText(levelTexts[i]);
            } else {
                Drawable d = iconViews[i].getDrawable();
                // The drawable is detached before wrapping, and mutate gives the wrapper its own
                // state, so the tint does not spread to other users of the same resource.
                iconViews[i].setImageDrawable(null);
                Drawable wrapDrawable = DrawableCompat.wrap(d);
                wrapDrawable = wrapDrawable.mutate();
                // A value of 100 gives the full mode colour and 0 leaves white; for example, 50
                // blends halfway from white toward 0xFFFBB41B in warm mode, or toward 0xFF00CEFC
                // otherwise.
                float multiplier = (float) lump.value / 100.f;
                int color = isWarmMode ? ColorUtils.blendARGB(0xFFFFFFFF, 0xFFFBB41B, multiplier) : ColorUtils.blendARGB(0xFFFFFFFF, 0xFF00CEFC, multiplier);
                DrawableCompat.setTintList(wrapDrawable,
                        ColorStateList.valueOf(color));
                iconViews[i].setImageDrawable(wrapDrawable);
                textViews[i].setText(lump.name);
            }
        }
    }

    @Override
    public void performed(Event<String> event) {
        // Both event types are cast to NotificationEvent, and each handler posts its seek bar
        // change to mainHandler.
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                handleColorNotification((NotificationEvent) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                handleOnlineStatus((NotificationEvent) event);
                break;
        }
    }

    public final void handleColorNotification(NotificationEvent event) {
        NotificationInfo info = event.getArgs();
        // Only the low byte of the source is kept, so only addresses up to 0xFF can match here.
        int src = info.src & 0xFF;
        byte[] params = info.params;
        if (src == meshAddress) {
            if (params != null) {
                int red;
                int green;
                int blue;
                int soft;
                int c;
                int brightness;
                // Bytes 0 to 2 are read as colour and byte 6 as brightness, so params needs at
                // least seven bytes.
                red = params[0] & 0xFF;
                green = params[1] & 0xFF;
                blue = params[2] & 0xFF;
                soft = (int) params[3];
                c = (int) params[4];
                brightness = params[6] & 0xFF;
                // Skipped only when all three channels are equal and either 0 or 255. For example,
                // (255,255,255) is ignored, while (128,128,128) or (255,0,0) moves the bar to
                // brightness/100.
                if (red != green || red != blue || (red != 255 && red != 0)) {
                    final int finalBrightness = brightness;
                    LightAppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setPosition((float)finalBrightness / 100.f);
                        }
                    });
                }
            }
        }
    }

    /**
     * Entries with status 0 are skipped. A matching entry below 5 sets the bar to 0, and otherwise
     * to brightness/100; for example, 40 becomes 0.4.
     */
    public final synchronized void handleOnlineStatus(NotificationEvent event) {
        List<GroupResponse.DeviceStatus> statuses = (List<GroupResponse.DeviceStatus>) event.parse();
        if (statuses != null && statuses.size() > 0) {
            for (GroupResponse.DeviceStatus status : statuses) {
                final int address = status.meshAddress;
                final int brightness = status.brightness;
                final int hasRgb = status.status;
                final int temperature = status.deviceType;
                if (hasRgb == 0) {
                    continue;
                }

                if (address == meshAddress) {
                    LightAppState.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (brightness < 5) {
                                seekBar.setPosition(0);
                            } else {
                                seekBar.setPosition((float) brightness / 100.f);
                            }
                        }
                    });
                }
            }
        }
    }

    public final void sendBrightness(boolean force) {
        // Here tryPass is called before force is checked, while sendColorCommand checks force
        // first; a forced call always sends, and an unforced one returns when tryPass refuses.
        if (!throttle.tryPass() && !force) {
            return;
        }
        throttle.tryPass();
        // currentPercent is 0 to 100, taken from the seek bar or a tapped preset.
        MeshCommands.setEffectSpeed(meshAddress, currentPercent);
    }

    public final void sendColorCommand(boolean force, int effectType) {
        if (!force && !throttle.tryPass()) {
            return;
        }
        throttle.tryPass();
        // Mode 0xA5 in bits 8..15 of stateValue gives cw 0xFF and ww 0; any other mode gives the
        // reverse. Bytes 4 and 5 of the frame carry cw and ww, byte 7 the effect type, and
        // lastCommand keeps the last frame sent.
        byte cw = (byte) (((stateValue >> 8) == 0xa5 ? 0xff : 0x00) & 0xFF);
        byte ww = (byte) (((stateValue >> 8) == 0xa5 ? 0x00 : 0xff) & 0xFF);
        lastCommand = new byte[]{(byte) 0x09, 0, 0, 0, cw, ww, 0x00, (byte) effectType, 0x18};
        MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), lastCommand);
    }

    @Override
    public void onResume() {
        // applyModeIcons must run first because it loads the channelStates that
        // refreshChannelViews reads. Addresses above 0x8000 get full position after 50 ms; others
        // use the brightness from the intent.
        super.onResume();
        applyModeIcons();
        refreshChannelViews();
        // An address of exactly 0x8000 takes the intent-brightness branch.
        if (meshAddress > 0x8000) {
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekBar.setPosition(1f);
                }
            }, 50);
        }else{
            seekBar.setPosition(initialBrightness / 100f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so the power-on command goes out before the seek bar is
        // positioned.
        MeshCommands.powerOn(meshAddress);
    }

    public final void applyModeIcons() {
        // Example: a stateValue of 0xA510 shifts to 0xA5 and selects warm mode; 0xA410 shifts to
        // 0xA4 and selects cool mode.
        int mode = stateValue >> 8;
        boolean isOneColor = mode == 0xA5;
        if (isOneColor) {
            // Warm mode passes false to the picker and loads type-0 presets; the else branch
            // passes true and loads type 1, matching the color_lump_type the long press sends.
            colorPicker.setCWBgImg(false);
            isWarmMode = true;
            channelStates = LightAppState.getStatesByType(0);
            // Every button is reset to its default image and text, so refreshChannelViews tints
            // fresh drawables on each resume.
            for (int i = 0; i < iconViews.length; i++) {
                iconViews[i].setImageResource(temperatureIconIds[i]);
                textViews[i].setText(levelTexts[i]);
            }
        } else {
            channelStates = LightAppState.getStatesByType(1);
            colorPicker.setCWBgImg(true);
            isWarmMode = false;
            for (int i = 0; i < iconViews.length; i++) {
                iconViews[i].setImageResource(levelIconIds[i]);
                textViews[i].setText(levelTexts[i]);
            }
        }
    }

    public void readIntent() {
        // When the extras are missing, brightness defaults to 100 and the address to 0xFFFF.
        initialBrightness = getActivity().getIntent().getIntExtra("brightness", 100);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        String hexAdress = meshAddress < 0x8000 ?
                "00" + HexUtils.toHexString(new byte[]{(byte) meshAddress}) : Integer.toHexString(meshAddress);
        // LightAppState.lightStates must already hold an entry for this address, or get returns
        // null and reading version throws.
        stateValue = LightAppState.lightStates.get(meshAddress).version;
    }

    public final void setupSeekBar() {
        seekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // Position 0 to 1 becomes a whole percent by truncation; for example, 0.456 gives
                // 45. Only user drags force the send, and other changes go through the throttle.
                currentPercent = (int) (position * 100);
                sendBrightness(fromUser);

            }
        });
    }

    public final void bindViews(View rootView) {
        // The loop runs over iconIds, so textIds must be at least as long, and every id must exist
        // in the layout, or findViewById returns null and attaching the listeners fails.
        iconViews = new ImageView[iconIds.length];
        textViews = new TextView[textIds.length];
        colorPicker = (ColorPickView) rootView.findViewById(R.id.custom_view_color_picker_view);
        seekBar = (CustomSeekBar) rootView.findViewById(R.id.csGrayLevel);
        for (int i = 0; i < iconViews.length; i++) {
            iconViews[i] = (ImageView) rootView.findViewById(iconIds[i]);
            iconViews[i].setOnClickListener(this);
            iconViews[i].setOnLongClickListener(longClickListener);
            textViews[i] = (TextView) rootView.findViewById(textIds[i]);
        }
    }

}
