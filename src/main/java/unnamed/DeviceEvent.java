/*
 * Binds the status-changed type string to a DeviceInfo payload; the constructor passes sender,
 * type and info straight to TypedEvent.
 */
package unnamed;

import com.telink.bluetooth.light.DeviceInfo;

/**
 * EVENT_STATUS_CHANGED: connection, login, mesh update and OTA status of a lamp.
 */
public class DeviceEvent extends TypedEvent<DeviceInfo> {
    public static final String STATUS_CHANGED = "com.telink.bluetooth.light.EVENT_STATUS_CHANGED";

    public DeviceEvent(Object sender, String type, DeviceInfo args) {
        super(sender, type, args);
    }
}
