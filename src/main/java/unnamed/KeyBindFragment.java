/*
 * Reads the slot id, slot type and target address from the hosting activity's intent, and loads
 * any saved slot of that type to prefill the name and the picker. The picker's saturation becomes
 * the warm level, which is sent to the target while dragging. Done validates the slot and writes
 * it into LightAppState's list for the type, and clear removes it; both then finish the activity.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braralor.meshlamp.views.ColorPickView;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

/**
 * Edits a white preset slot: its name and its warm level 0..255, chosen on the warm/cool picker,
 * which sends the white live. Done and clear work as on the level editor.
 */
public class KeyBindFragment extends BaseFragment {
    private int colorId;
    private int lumpType;
    private int meshAddress;
    /**
     * Stays -1 until the picker moves or a saved slot is loaded, and done refuses to save while it
     * is -1.
     */
    private int warm = -1;
    private EditText nameEdit;
    private ColorPickView picker;
    /**
     * Decides which intermediate picker moves are sent to the lamp.
     */
    private final MeshUtils.Throttle throttle = new MeshUtils.Throttle(80L);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_set, container, false);
        colorId = getActivity().getIntent().getIntExtra("color_id", 0);
        // Without extras the slot type is 2 and the target is 0xFFFF.
        lumpType = getActivity().getIntent().getIntExtra("color_lump_type", 2);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        nameEdit = view.findViewById(R.id.color_lump_name);
        picker = view.findViewById(R.id.custom_view_color_picker_view);
        picker.setBackgroundImg(false);
        picker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(float[] hsv, boolean isFinal) {
                // Only saturation counts: hsv[1] of 0.5 gives warm 127.
                warm = (int) (hsv[1] * 255);
                // The final position is always sent, even when the throttle dropped the last drag,
                // so the lamp ends on the level that done saves.
                if (isFinal || throttle.tryPass()) {
                    // The two level bytes always sum to 255: warm 100 sends 155 then 100.
                    MeshCommands.sendCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(),
                            new byte[]{9, 0, 0, 0, (byte) (255 - warm), (byte) warm, 0, 1, 0x18});
                }
            }
        });
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.clear_values_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written when the slot was never saved, and the page closes either
                // way.
                SparseArray<ColorLump> lumps = LightAppState.getStatesByType(lumpType);
                if (lumps.get(colorId) != null) {
                    lumps.remove(colorId);
                    LightAppState.saveStates(lumps, lumpType);
                }
                getActivity().finish();
            }
        });
        view.findViewById(R.id.color_lump_set_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_can_not_null));
                    return;
                }
                // The limit counts bytes, not characters: in UTF-8, Android's default, six
                // three-byte characters make 18 bytes and are refused.
                if (name.getBytes().length > 16) {
                    showToast(R.string.name_too_long);
                    return;
                }
                if (warm == -1) {
                    showToast(R.string.color_set_reminder);
                    return;
                }
                SparseArray<ColorLump> lumps = LightAppState.getStatesByType(lumpType);
                ColorLump lump = new ColorLump();
                lump.id = colorId;
                lump.name = name;
                lump.value = warm;
                lumps.put(colorId, lump);
                LightAppState.saveStates(lumps, lumpType);
                getActivity().finish();
            }
        });
        // This runs after the listeners are set, so a saved slot fills warm and done can save
        // again without the picker being touched.
        ColorLump saved = LightAppState.getStatesByType(lumpType).get(colorId);
        if (saved != null) {
            warm = saved.value;
            nameEdit.setText(saved.name);
            // Inverts the listener's mapping, so warm 255 puts saturation at 1.0; hue and value
            // are fixed.
            picker.setPoint(new float[]{90, warm / 255f, 1});
        }
        return view;
    }
}
