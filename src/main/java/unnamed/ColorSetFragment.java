/*
 * Edits one saved colour slot and previews it on a mesh light. onCreateView reads the slot id,
 * slot type and mesh address from the host activity's intent, loads that type's slot map and wires
 * the picker and buttons; onResume then loads the slot's colour and name. Picker moves go out as
 * mesh commands through sendColorCommand, Done validates and stores the name and colour, and Clear
 * deletes the slot; both end by finishing the activity. currentColor is written by onResume and
 * the picker and read by Done.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.braralor.meshlamp.views.ColorPickView;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

public class ColorSetFragment extends BaseFragment {
    private ColorPickView colorPickView;
    private EditText colorNameInput;
    private Button doneButton,clearButton;

    /**
     * Slot map for lumpType, keyed by slot id; Clear and Done change it and hand it to saveStates
     * with the same type.
     */
    private SparseArray<ColorLump> lumpMap;
    private ColorLump currentLump;
    private int lumpType;
    private int lumpId;
    private int meshAddress;
    /**
     * ARGB of the colour being edited; 0 means no colour chosen, and Done refuses to save it.
     */
    private int currentColor;

    /**
     * One throttle with an 80 ms interval, shared by every sendColorCommand call to gate picker
     * updates.
     */
    private MeshUtils.Throttle commandThrottle=new MeshUtils.Throttle(80);
    private byte[] commandBytes;

    /**
     * Returns without sending only when the throttle refuses and isFinal is false, so a call with
     * isFinal true always goes out. Each RGB channel is cast to a byte, e.g. red 200 becomes -56
     * with the same eight bits, and fills the three positions after the first; the other bytes are
     * fixed. The array is sent to meshAddress with the CTRL_E2 opcode.
     */
    private void sendColorCommand(int color, boolean isFinal) {
        if (!commandThrottle.tryPass() && !isFinal) return;
        byte r = (byte) Color.red(color);
        byte g = (byte) Color.green(color);
        byte b = (byte) Color.blue(color);
        commandBytes=new byte[]{0x09, r, g, b, 0x00, 0x00, 0x00,0x01, 0x07};
        MeshCommands.sendCommand(meshAddress,Opcode.BLE_GATT_OP_CTRL_E2.getValue(), commandBytes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView;
        mView = inflater.inflate(R.layout.fragment_color_set,container,false);

        // Intent extras with defaults: slot id 1, slot type 4 and mesh address 255 when an extra
        // is absent. They are read here, before onResume, which needs lumpId and lumpType.
        lumpId = getActivity().getIntent().getIntExtra("color_id", 1);
        lumpType = getActivity().getIntent().getIntExtra("color_lump_type", 4);
        meshAddress=getActivity().getIntent().getIntExtra("mCurrMeshAddress", 255);
        lumpMap = LightAppState.getStatesByType(lumpType);

        View backView = mView.findViewById(R.id.ll_back_view);

        // Back finishes the activity without saving anything.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        colorPickView = (ColorPickView) mView.findViewById(R.id.custom_view_color_picker_view);
        colorNameInput = (EditText) mView.findViewById(R.id.color_lump_name);
        doneButton = (Button) mView.findViewById(R.id.color_lump_set_done);
        clearButton=(Button)mView.findViewById(R.id.clear_values_set);


        // setCompoundDrawables draws with the bounds already set on the drawable, so the icon is
        // given an explicit 20 dp square first.
        final Drawable drawableRight = getResources().getDrawable(R.drawable.icon_input);
        drawableRight.setBounds(0, 0, (int)MeshUtils.dpToPx(20), (int)MeshUtils.dpToPx(20));
        colorNameInput.setCompoundDrawables(null, null, drawableRight, null);
        // The cursor stays hidden until the field is tapped; the tap also clears the hint.
        colorNameInput.setCursorVisible(false);
        colorNameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorNameInput.setCursorVisible(true);
                colorNameInput.setHint("");
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear saves only when the slot exists; either way the activity closes.
                if (lumpMap.get(lumpId) != null) {
                    lumpMap.remove(lumpId);
                    LightAppState.saveStates(lumpMap, lumpType);
                }
                getActivity().finish();
            }
        });

        colorPickView.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {

            @Override
            public void onColorChanged(float[] hsvValues, boolean isOnDrag) {
                // Every change converts HSV to ARGB; moves are sent at most once per 80 ms, the
                // last one always.
                AlarmBitmaps.HsvColor color = new AlarmBitmaps.HsvColor(hsvValues[0], hsvValues[1], hsvValues[2]);
                currentColor = color.getArgb();
                sendColorCommand(currentColor, isOnDrag);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameString = colorNameInput.getText().toString().trim();

                if (TextUtils.isEmpty(nameString)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // The limit counts encoded bytes in the default charset, not characters: under
                // Android's UTF-8, six Chinese characters take 18 bytes and are rejected, while 16
                // ASCII letters pass.
                if(nameString.getBytes().length>16){
                    showToast(R.string.name_too_long);
                    return;
                }
                if (currentColor == 0) {
                    showToast(R.string.color_set_reminder);
                    return;
                }

                // currentLump is assigned in onResume, which must run before Done. The stored object is
                // changed in place and then put back.
                currentLump.name = nameString;
                currentLump.value = currentColor;
                lumpMap.put(lumpId, currentLump);
                LightAppState.saveStates(lumpMap, lumpType);
                getActivity().finish();
            }
        });

        return mView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The slot is looked up again on each onResume. A missing slot gets a preset color for ids 0 to
        // 7. Any other id leaves currentColor as it was, which is 0 at first, so Done is rejected
        // until a color is picked.
        currentLump = LightAppState.getStatesByType(lumpType).get(lumpId);
        if (currentLump == null) {
            currentLump = new ColorLump();
            currentLump.id = lumpId;
            // Preset for a new slot, e.g. id 0 gives parseColor("#FF0000") = 0xFFFF0000. Presets
            // only set currentColor: the picker point and name field are not touched and no
            // command is sent.
            switch (lumpId) {
                case 0:
                    currentColor= Color.parseColor("#FF0000");
                    break;
                case 1:
                    currentColor= Color.parseColor("#ff8000");
                    break;
                case 2:
                    currentColor= Color.parseColor("#ffff00");
                    break;
                case 3:
                    currentColor= Color.parseColor("#00ff00");
                    break;
                case 4:
                    currentColor= Color.parseColor("#00ffff");
                    break;
                case 5:
                    currentColor= Color.parseColor("#0000ff");
                    break;
                case 6:
                    currentColor= Color.parseColor("#8000ff");
                    break;
                case 7:
                    currentColor= Color.parseColor("#FFC0CB");
                    break;
                default:
                    break;
            }
        } else {
            // A stored slot restores its colour and name, so pressing Done without a new pick
            // keeps the saved colour.
            currentColor=currentLump.value;
            // The picker point is set after 100 ms, and only when isAdded() returns true. The saved RGB
            // colour is turned into the hue and saturation the picker takes.
            LightAppState.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        colorPickView.setPoint(MeshUtils.rgbToHsv(Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
                    }
                }
            },100);
            colorNameInput.setText(currentLump.name);

        }

    }


}
