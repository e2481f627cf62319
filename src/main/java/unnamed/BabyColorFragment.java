/*
 * Shows a grid of named colour icons from LightAppState, and on a tap puts the colour's name in
 * the title and sends the colour to the lamp as an HSV command; subclasses override onColorChosen
 * to change what a tap does. The grid's size comes from colorIcons while the colour that is sent
 * comes from COLORS, so the two must line up by position.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

/**
 * Colours for children: tapping a colour shows its name and colours the lamp.
 */
public class BabyColorFragment extends BaseFragment {
    /**
     * Position i of the grid sends COLORS[i], and that index is shared with colorIcons and
     * colorNames.
     */
    private static final int[] COLORS = {Color.RED, 0xFFFF8C00, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8E24AA};

    protected int meshAddress;
    protected TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The target address comes from the launching intent, and without that extra the page
        // controls address 1.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        View root = inflater.inflate(R.layout.fragment_color_grid, container, false);
        title = root.findViewById(R.id.color_grid_title);
        GridView grid = root.findViewById(R.id.color_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return LightAppState.colorIcons.length;
            }

            @Override
            public Object getItem(int position) {
                return LightAppState.colorNames[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
                }
                ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(LightAppState.colorIcons[position]);
                ((TextView) view.findViewById(R.id.txt_name)).setText(LightAppState.colorNames[position]);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                title.setText(LightAppState.colorNames[position]);
                // The tapped position picks both the title and the colour, so position 0 shows
                // colorNames[0] and sends red.
                onColorChosen(COLORS[position]);
            }
        });
        return root;
    }

    protected void onColorChosen(int color) {
        // Splits the ARGB int into red, green and blue for HsvColor and sends it with the E2
        // control opcode.
        MeshCommands.sendColorCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(),
                new AlarmBitmaps.HsvColor(Color.red(color), Color.green(color), Color.blue(color)));
    }
}
