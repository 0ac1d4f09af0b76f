package unnamed;

import java.util.EventObject;

/**
 * Carries only its source. Both constructors drop their status, type and message arguments.
 */
public final class StatusEvent extends EventObject {
    private static final long serialVersionUID = 403743538418947240L;

    // Creates a status event for the source object; the status and message are not kept.
    public StatusEvent(Object source, int status, String message) {
        super(source);
    }

    // Creates a status event for the source object; the type and message are not kept.
    public StatusEvent(Object source, String type, String message) {
        super(source);
    }
}
