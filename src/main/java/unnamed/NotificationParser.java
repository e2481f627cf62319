/*
 * Handles C1-opcode notifications: if byte 8 of the parameters is zero the result is null,
 * otherwise an empty ParseResult is returned; create() makes a new parser on each call.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.Opcode;

public final class NotificationParser extends BaseCommandParser<NotificationParser.ParseResult> {

    public static NotificationParser create() {
        return new NotificationParser();
    }

    @Override
    public byte getOpcode() {
        return Opcode.BLE_GATT_OP_CTRL_C1.getValue();
    }

    @Override
    public ParseResult parseNotification(NotificationInfo info) {
        if (info.params[8] == 0x00) {
            return null;
        }
        ParseResult result = new ParseResult();
        return result;
    }

    public final class ParseResult {

    }
}
