/*
 * Data holder for one mesh lamp's identity, connection state, alarms and display settings.
 */
package unnamed;

import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;

public class LightInfo {
    public int statusCode;
    public String name;
    public String macAddress;
    public int meshAddress;
    public SparseArray<AlarmEvent> alarms;
    public int deviceType;
    /** The type as reported by the lamp; 41215 (0xA0FF) until it has reported. */
    public int version;
    public String productUuid;
    public String modelName;
    public DeviceStateInfo dayNight;
    public boolean selected = false;
    public String firmwareName;
    public ConnectionStatus connectionStatus;
    public String extraData;
    public String remark;
    public String attribute;

    /**
     * statusCode is derived from this object by DeviceTypeUtil.getIconRes and does not change on
     * its own, so this must be called again after the fields it reads change.
     */
    public void updateStatusCode() {
        statusCode = DeviceTypeUtil.getIconRes(this);
    }
}
