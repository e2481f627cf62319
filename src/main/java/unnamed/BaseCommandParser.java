/*
 * Contract for a decoder: getOpcode names the notification opcode it handles, and
 * parseNotification turns one notification into a T.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * Decodes the notifications of one opcode.
 */
public abstract class BaseCommandParser<T> {
    public abstract byte getOpcode();

    public abstract T parseNotification(NotificationInfo info);
}
