/*
 * Builds a grid of scene items chosen by the current device's type, and a tap starts MoreActivity
 * with the scene id as page_type and the same mesh address. The address comes from the launching
 * intent and the device type from LightAppState.lightStates; an unknown address or a missing state
 * map falls back to type 0.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.ws.mesh.custom.kewazi.R;

import java.util.List;

/**
 * The scene grid of a lamp, a group or all lamps: a tap opens the scene's MoreActivity page.
 */
public class BreathControlFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The address defaults to 0xFFFF when the intent carries no mCurrMeshAddress extra.
        final int meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        // A null map and an absent entry both give null here, which the next line turns into type
        // 0 for MeshUtils.getSceneItems.
        LightInfo light = LightAppState.lightStates == null ? null : LightAppState.lightStates.get(meshAddress);
        final List<SceneItem> items = MeshUtils.getSceneItems(light == null ? 0 : light.deviceType);
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_scene_grid, container, false);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The scene id serves as the row id and is also the page_type extra sent on a tap.
                return items.get(position).id;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
                }
                ((ImageView) view.findViewById(R.id.img_icon)).setImageResource(items.get(position).iconRes);
                ((TextView) view.findViewById(R.id.txt_name)).setText(items.get(position).title);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                // Passes the same address on, so the opened page acts on whatever target this grid
                // was shown for.
                intent.putExtra("page_type", items.get(position).id);
                intent.putExtra("mCurrMeshAddress", meshAddress);
                startActivity(intent);
            }
        });
        return grid;
    }
}
