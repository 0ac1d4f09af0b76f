package unnamed;

import java.io.Serializable;

/**
 * Pairs one listener list with the event source. Both fields are final, so the list is never
 * replaced.
 */
public final class ListenerHolder implements Serializable
{
    private static final long serialVersionUID = -8017692739988399978L;
    final ListenerList listeners = new ListenerList(); // Shared listener set for the source object.
    final Object source;                               // Source object used for created events.

    // Creates a listener container bound to the source object.
    public ListenerHolder(Object source) {
        this.source = source;
    }

    // Returns the number of currently registered listener entries.
    public final int listenerCount() {
        return this.listeners.entries.size();
    }
}
