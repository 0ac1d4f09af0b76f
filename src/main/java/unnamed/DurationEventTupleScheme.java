package unnamed;

/**
 * Compact wire codec for {@link DurationEvent}.
 *
 * <p>Fields are serialized positionally (no tags), both unconditionally:
 * <ol>
 *   <li>{@code name}     – writeString
 *   <li>{@code duration} – writeI64
 * </ol>
 */
final class DurationEventTupleScheme extends TupleScheme {
    @Override
    public final void read(final Protocol iprot, final Struct struct) throws ProtocolException {
        final DurationEvent durationEvent = (DurationEvent) struct;
        final TupleProtocol protocol = (TupleProtocol) iprot;

        durationEvent.name = protocol.readString();
        durationEvent.duration = protocol.readI64();
        // Both fields are always present in this layout, so the duration flag is set without any
        // check.
        durationEvent.setDurationSet(true);
    }

    @Override
    public final void write(final Protocol oprot, final Struct struct) throws ProtocolException {
        final DurationEvent durationEvent = (DurationEvent) struct;
        final TupleProtocol protocol = (TupleProtocol) oprot;

        // name is written unconditionally, unlike the standard scheme, which omits a null name.
        protocol.writeString(durationEvent.name);
        protocol.writeI64(durationEvent.duration);
    }

    private DurationEventTupleScheme() {
    }

    DurationEventTupleScheme(byte b) {
        this();
    }
}
