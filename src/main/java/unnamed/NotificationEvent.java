/*
 * Wraps a lamp notification as an event and, on request, decodes it with whichever parser in a
 * fixed list claims its opcode.
 */
package unnamed;

import com.telink.bluetooth.light.NotificationInfo;

/**
 * A notification from a lamp. parse() decodes it with the parser registered for its opcode.
 */
public class NotificationEvent extends TypedEvent<NotificationInfo> {
    /**
     * Shared by all events; the first parser whose opcode matches wins.
     */
    private static final BaseCommandParser<?>[] PARSERS = {
            new GroupResponse(), GroupIdListParser.newInstance(), NotificationParser.create()};

    public NotificationEvent(Object sender, String type, NotificationInfo args) {
        super(sender, type, args);
    }

    /** The decoded notification, or null when no parser knows its opcode. */
    public Object parse() {
        for (BaseCommandParser<?> parser : PARSERS) {
            if (parser.getOpcode() == args.opcode) {
                // The result's type depends on the parser, for example a List of
                // GroupResponse.DeviceStatus, so callers must check it.
                return parser.parseNotification(args);
            }
        }
        return null;
    }
}
