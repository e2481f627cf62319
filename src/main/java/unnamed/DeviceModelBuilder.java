/*
 * Turns the first two parameter bytes of a notification into a LightInfo device type, taking the
 * mesh address from the low byte of src.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * Builds a lamp from its GET_DEVICE_TYPE reply: type high and low byte.
 */
public final class DeviceModelBuilder {
    public static LightInfo build(NotificationInfo info) {
        if (info == null || info.params == null || info.params.length < 2) {
            return null;
        }
        LightInfo lightInfo = new LightInfo();
        lightInfo.meshAddress = info.src & 0xFF;
        // Reads big-endian: params 0xA1 and 0x02 give 0xA102, and the masks stop sign extension
        // for bytes above 0x7F.
        lightInfo.deviceType = ((info.params[0] & 0xFF) << 8) | (info.params[1] & 0xFF);
        lightInfo.version = lightInfo.deviceType;
        return lightInfo;
    }
}
