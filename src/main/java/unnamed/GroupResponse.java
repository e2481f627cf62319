/*
 * Decodes one lamp status notification into a list of per-lamp records. NotificationEvent.parse
 * picks this parser when a notification's opcode equals getOpcode. parseNotification then walks
 * the parameter bytes in fixed 8-byte records and builds one DeviceStatus from each.
 */
package unnamed;

import android.graphics.Color;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Online status (0xDC): 8 bytes a lamp, address, online, brightness 0..100, type high and low
 * byte, red, green, blue.
 */
public class GroupResponse extends BaseCommandParser<List<GroupResponse.DeviceStatus>> {

    /**
     * One lamp's decoded record; connectionStatus is derived from status and brightness rather
     * than read from the bytes.
     */
    public static class DeviceStatus {
        public int meshAddress;
        public int status;
        public int brightness;
        public int deviceType;
        public int color;
        public ConnectionStatus connectionStatus;
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_DC.getValue();
    }

    @Override
    public List<DeviceStatus> parseNotification(NotificationInfo info) {
        List<DeviceStatus> list = new ArrayList<>();
        byte[] p = info.params;
        // Only whole 8-byte records are read: 20 parameter bytes give records at 0 and 8, and the
        // last 4 bytes are ignored.
        for (int i = 0; i + 8 <= p.length; i += 8) {
            DeviceStatus status = new DeviceStatus();
            status.meshAddress = p[i] & 0xFF;
            status.status = p[i + 1] & 0xFF;
            status.brightness = p[i + 2] & 0xFF;
            // The type is big-endian, so bytes 0xA1 then 0x01 give 0xA101.
            status.deviceType = ((p[i + 3] & 0xFF) << 8) | (p[i + 4] & 0xFF);
            status.color = Color.rgb(p[i + 5] & 0xFF, p[i + 6] & 0xFF, p[i + 7] & 0xFF);
            // Status 0 means OFFLINE whatever the brightness; otherwise brightness 0 gives OFF and
            // anything else gives ON.
            status.connectionStatus = status.status == 0 ? ConnectionStatus.OFFLINE
                    : status.brightness == 0 ? ConnectionStatus.OFF : ConnectionStatus.ON;
            list.add(status);
        }
        return list;
    }
}
