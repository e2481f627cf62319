/*
 * Carries an error event's text as its payload, which is read back through getArgs.
 */
package unnamed;

/**
 * EVENT_ERROR, with the error text.
 */
public class MeshErrorEvent extends TypedEvent<String> {
    public MeshErrorEvent(Object sender, String type, String args) {
        super(sender, type, args);
    }
}
