/*
 * Shows LightInfo entries as a RecyclerView list of icon-and-name rows, and turns taps on a row
 * into on/off toggles or into navigation to a control page. setDevices or updateDevice fill the
 * list and onBindViewHolder reads it. A single click on the icon flips the item's connectionStatus
 * and recomputes its icon through resolveIconResource. For a positive mesh address it also sends
 * the new state through MeshCommands.setPowerFlag. Long presses on the row or the icon go to
 * openControlPage, which picks the target activity from the device type. Items with an address of
 * zero or below get no command; resolveIconResource gives addresses -1 to -3 fixed icons.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.views.CustomClickImageView;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter {

    /**
     * Backing list in display order; it is public and changed in place, so any outside change
     * needs a matching notify call to keep the RecyclerView in step.
     */
    public List<LightInfo> devices;
    public Activity activity;

    public DeviceAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.devices = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return (this.devices == null || this.devices.size() == 0) ? 0 : this.devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item, parent, false);
        return new AlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AlarmViewHolder holder = (AlarmViewHolder) viewHolder;
        LightInfo device = this.devices.get(position);
        // setDevices never adds null entries, so this exit only matters for lists filled some
        // other way.
        if (device == null) return;

        // The status is captured once at bind time, and the listeners below test this snapshot
        // rather than the live field. The notifyDataSetChanged after a toggle rebinds the row, so
        // the listeners pick up the new state.
        final ConnectionStatus connectionStatus = device.connectionStatus;
        int groupId = device.meshAddress;
        int deviceType = device.deviceType;
        int version = device.version;

        // statusCode holds a drawable resource id; toggles refresh it through resolveIconResource.
        holder.iconView.setImageResource(device.statusCode);

        // Returning true consumes the long press even for an offline device, so no ordinary click
        // follows it.
        holder.clickArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    MeshUtils.showToastRes(R.string.offline_reminder);
                    return true;
                }
                openControlPage(groupId, deviceType, connectionStatus);
                return true;
            }
        });

        holder.iconView.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {
            @Override
            public void onLongPress() {
                // Unlike the row's listener, an offline long press on the icon returns without a
                // toast.
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    return;
                }
                openControlPage(groupId, deviceType, connectionStatus);
            }

            @Override
            public void onSingleClick() {
                MeshUtils.pulseView(holder.iconView);
                if (connectionStatus == ConnectionStatus.OFFLINE) {
                    MeshUtils.showToastRes(R.string.offline_reminder);
                    return;
                }
                // Example: an ON lamp at address 5 becomes OFF, gets its off icon, and
                // setPowerFlag(5, false) is sent.
                if (connectionStatus == ConnectionStatus.ON) {
                    device.connectionStatus = ConnectionStatus.OFF;
                    device.statusCode = resolveIconResource(device);
                } else if (connectionStatus == ConnectionStatus.OFF) {
                    device.connectionStatus = ConnectionStatus.ON;
                    device.statusCode = resolveIconResource(device);
                }
                // A real lamp (address above 0) is switched; the demo's lamps only change on screen.
                if (device.meshAddress > 0) {
                    MeshCommands.setPowerFlag(device.meshAddress, device.connectionStatus == ConnectionStatus.ON);
                }
                // A full refresh rebinds every row, so each row's listeners capture the updated
                // status.
                DeviceAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onPress() {
            }
        });

        holder.nameView.setText(device.name);
    }

    /** Switches and sockets open their switch page, lamps their control page. */
    private void openControlPage(int meshAddress, int deviceType, ConnectionStatus status) {
        Intent intent;
        // connect_status is 1 only for ON; every other status maps to 0. is_switch is true for
        // switches and false for sockets.
        if (DeviceTypeUtil.isSwitch(deviceType) || DeviceTypeUtil.isSocket(deviceType)) {
            intent = new Intent(activity, ThirdContentActivity.class);
            intent.putExtra("page_type", ThirdContentActivity.SWITCH);
            intent.putExtra("connect_status", status == ConnectionStatus.ON ? 1 : 0);
            intent.putExtra("is_switch", DeviceTypeUtil.isSwitch(deviceType));
        } else {
            intent = new Intent(activity, ContentActivity.class);
            intent.putExtra("page_type", 0);
        }
        intent.putExtra("mCurrMeshAddress", meshAddress);
        activity.startActivity(intent);
    }

    /** Replaces the lamp with the same address, or adds it. */
    public void updateDevice(LightInfo lightInfo, int type) {
        // Matching is by meshAddress alone, and only the first matching entry is replaced.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).meshAddress == lightInfo.meshAddress) {
                devices.set(i, lightInfo);
                notifyItemChanged(i);
                return;
            }
        }
        // With no match the lamp is appended and only its new index is announced; for example, a
        // three-item list reports index 3.
        devices.add(lightInfo);
        notifyItemInserted(devices.size() - 1);
    }

    public void setDevices(SparseArray<LightInfo> devices) {
        if (devices == null) return;

        // Old items are dropped first. The new order follows the SparseArray's ascending keys, and
        // null values are skipped.
        this.devices.clear();
        for (int i = 0; i < devices.size(); i++) {
            LightInfo light = devices.valueAt(i);
            if (light != null) this.devices.add(light);
        }
        this.notifyDataSetChanged();
    }

    public final int resolveIconResource(LightInfo device) {
        // Devices with a positive address take their icon from DeviceTypeUtil; addresses of zero
        // or below use the drawables below.
        if (device.meshAddress > 0) return DeviceTypeUtil.getIconRes(device);
        int iconRes = 0;
        // Only addresses -1, -2 and -3 in ON or OFF status get an icon. Any other combination,
        // such as address -4 or an OFFLINE entry, returns 0.
        switch (device.connectionStatus) {
            case ON:
                switch (device.meshAddress) {
                    case -1:
                        iconRes = R.drawable.icon_device_a_bulb_light_on;
                        break;
                    case -2:
                        iconRes = R.drawable.icon_device_ceiling_light_on;
                        break;
                    case -3:
                        iconRes = R.drawable.icon_device_table_lamp_on;
                        break;
                }
                break;
            case OFF:
                switch (device.meshAddress) {
                    case -1:
                        iconRes = R.drawable.icon_device_a_bulb_light_off;
                        break;
                    case -2:
                        iconRes = R.drawable.icon_device_ceiling_light_off;
                        break;
                    case -3:
                        iconRes = R.drawable.icon_device_table_lamp_off;
                        break;
                }
                break;
        }
        return iconRes;
    }
}
