package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

public class LightInfo {
    public int statusCode;
    public String name;
    public String macAddress;
    public int meshAddress;
    public int groupId;
    public SparseArray<AlarmData> groupSettings;
    public int deviceType;
    public String productUuid;
    public String modelName;
    public DeviceStateInfo gatewayInfo;
    public boolean selected = false;
    public String firmwareName;
    public ConnectionStatus connectionStatus;

    /**
     * statusCode is stored, not live; call this after changing the fields it is computed from.
     */
    public void updateStatusCode() {
        statusCode = StatusCodeUtil.compute(this);
    }
}
