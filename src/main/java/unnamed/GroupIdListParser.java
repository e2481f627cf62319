/*
 * Turns a notification's parameter bytes into group addresses: each byte is read unsigned and ORed
 * with 0x8000, and the first 0xFF byte ends the list. For example, bytes 01 05 FF 02 give [0x8001,
 * 0x8005].
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;

import java.util.ArrayList;
import java.util.List;

public final class GroupIdListParser extends BaseCommandParser<List<Integer>> {

    public static GroupIdListParser newInstance() {
        return new GroupIdListParser();
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_D4.getValue();
    }

    @Override
    public List<Integer> parseNotification(NotificationInfo info) {
        List<Integer> groupList = new ArrayList<>();
        for (byte i : info.params) {
            int groupId = i & 0xFF;
            if (groupId == 0xFF) {
                break;
            }
            groupList.add(groupId | 0x8000);
        }
        return groupList;
    }
}
