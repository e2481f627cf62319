/*
 * Hosts a RecyclerView bound to GroupListAdapter and keeps the last set of online lamps passed in
 * through updateDeviceList. reloadDevices drops lamps that are no longer known before refreshing
 * the adapter. Every public method does nothing until onCreateView has made the adapter.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.custom.kewazi.R;

/**
 * The main page's list: the groups section and the devices section of GroupListAdapter.
 */
public class DeviceListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    /**
     * Starts empty so that reloadDevices can run before any list has been passed in.
     */
    private SparseArray<LightInfo> online = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_device_list, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GroupListAdapter(LightAppState.getInstance().getTabTitles(), getActivity());
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    public void onTitleClicked() {
        if (recyclerView != null) recyclerView.smoothScrollToPosition(0);
    }

    /** Lamps deleted meanwhile (no longer in LightAppState.lightStates) leave the online list. */
    public void reloadDevices() {
        if (adapter == null) return;
        // Walks backwards so that removeAt does not shift entries not yet visited; removing index
        // 3 leaves indexes 0..2 where they were.
        for (int i = online.size() - 1; i >= 0; i--) {
            if (LightAppState.lightStates.get(online.keyAt(i)) == null) online.removeAt(i);
        }
        adapter.refreshAll();
        adapter.setDevices(online);
    }

    public void updateDeviceList(SparseArray<LightInfo> online) {
        // Keeps the caller's array itself rather than a copy, so later removals in reloadDevices
        // also change that array.
        this.online = online;
        if (adapter != null) adapter.setDevices(online);
    }

    public void updateDevice(LightInfo lightInfo, int type) {
        if (adapter != null) adapter.updateDevice(lightInfo, type);
    }
}
