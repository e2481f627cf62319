/*
 * A TypedEvent with a DeviceInfo payload whose constructor forwards the sender, the type and the
 * found lamp unchanged.
 */
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;

/**
 * EVENT_LE_SCAN, EVENT_LE_SCAN_TIMEOUT and EVENT_LE_SCAN_COMPLETED: a lamp found by a scan.
 */
public class DeviceInfoRecord extends TypedEvent<DeviceInfo> {
    public DeviceInfoRecord(Object sender, String type, DeviceInfo args) {
        super(sender, type, args);
    }
}
