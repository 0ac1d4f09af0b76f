package unnamed;

/**
 * Immutable triple of a listener entry, an event type and an int, all final and set once here.
 */
public final class IndexedPair
{
    public final ListenerEntry first; // Listener entry referenced by this record.
    public final int index;           // Index value stored with the pair.
    public final EventType second;    // Event type referenced by this record.

    // Creates a record from one listener entry, one event type, and one index value.
    public IndexedPair(ListenerEntry first, EventType second, int index) {
        this.first = first;
        this.second = second;
        this.index = index;
    }
}
