/*
 * A demo page inside a NestedScrollView that holds two three-column grids. The groups come from
 * ExGroupGridAdapter, loaded when the view is made and again on refreshDevices; the lamps come
 * from DeviceAdapter and are filled only by showDevices. Each public method does nothing before
 * onCreateView runs.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.ui.experience.ExGroupGridAdapter;
import com.ws.mesh.custom.kewazi.R;

/**
 * The demo list: the groups grid and the simulated lamps.
 */
public class DeviceListFragment2 extends BaseFragment {
    private NestedScrollView scrollView;
    private ExGroupGridAdapter groupAdapter;
    private DeviceAdapter deviceAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = (NestedScrollView) inflater.inflate(R.layout.fragment_device_list2, container, false);
        RecyclerView groups = scrollView.findViewById(R.id.demo_group_list);
        // Both grids sit inside the one scroll view, so they scroll together rather than each on
        // its own.
        groups.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        groupAdapter = new ExGroupGridAdapter(getActivity());
        groups.setAdapter(groupAdapter);
        // The pager makes this view after the activity's first onStart, so the groups load here.
        groupAdapter.loadGroups();
        RecyclerView devices = scrollView.findViewById(R.id.demo_device_list);
        devices.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        deviceAdapter = new DeviceAdapter(getActivity());
        devices.setAdapter(deviceAdapter);
        return scrollView;
    }

    public void refreshDevices() {
        if (groupAdapter != null) groupAdapter.loadGroups();
    }

    public void showDevices(SparseArray<LightInfo> lamps) {
        if (deviceAdapter != null) deviceAdapter.setDevices(lamps);
    }

    public void scrollToTop() {
        // Scrolls the whole view, so both grids return to the top together.
        if (scrollView != null) scrollView.smoothScrollTo(0, 0);
    }
}
