/*
 * Parses hand-built notifications. Opcode 0xD4 must give a list of group addresses, and 0xDC must
 * give one device status per 8-byte lamp record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.NotificationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationEventTest {

    private static Object parse(int opcode, byte... params) {
        return new NotificationEvent(null, "t", new NotificationInfo((byte) opcode, 1, params)).parse();
    }

    @Test
    public void groupListStopsAtTheEndMarker() {
        // Each byte b gives 0x8000 | b, so 0x01 and 0x11 become 0x8001 and 0x8011. 0xFF ends the
        // list, and the 0x12 after it is dropped.
        assertEquals(Arrays.asList(0x8001, 0x8011), parse(0xD4, (byte) 0x01, (byte) 0x11, (byte) 0xFF, (byte) 0x12));
    }

    @Test
    public void onlineStatusGivesOneEntryPerLamp() {
        // In each record, byte 0 is the mesh address and bytes 3 and 4 are the device type, high
        // byte first. If byte 1 is zero the lamp is OFFLINE; otherwise a nonzero byte 2 (80) gives
        // ON and zero gives OFF.
        @SuppressWarnings("unchecked")
        List<GroupResponse.DeviceStatus> list = (List<GroupResponse.DeviceStatus>) parse(0xDC,
                (byte) 5, (byte) 1, (byte) 80, (byte) 0xA1, (byte) 0x01, (byte) 255, (byte) 0, (byte) 0,
                (byte) 6, (byte) 1, (byte) 0, (byte) 0xA4, (byte) 0x01, (byte) 0, (byte) 0, (byte) 0,
                (byte) 7, (byte) 0, (byte) 0, (byte) 0xA5, (byte) 0x01, (byte) 0, (byte) 0, (byte) 0);
        assertEquals(3, list.size());
        assertEquals(5, list.get(0).meshAddress);
        assertEquals(0xA101, list.get(0).deviceType);
        assertEquals(ConnectionStatus.ON, list.get(0).connectionStatus);
        assertEquals(ConnectionStatus.OFF, list.get(1).connectionStatus);
        assertEquals(ConnectionStatus.OFFLINE, list.get(2).connectionStatus);
    }
}
