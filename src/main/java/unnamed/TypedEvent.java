/*
 * Adds a payload of type A to the library's event, whose type is a String; the payload is fixed at
 * construction and read by getArgs.
 */
package unnamed;

import com.telink.util.Event;

/**
 * An event of the app with a typed payload.
 */
public class TypedEvent<A> extends Event<String> {
    protected final A args;

    public TypedEvent(Object sender, String type, A args) {
        super(sender, type);
        this.args = args;
    }

    public A getArgs() {
        return args;
    }
}
