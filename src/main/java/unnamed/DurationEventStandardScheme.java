/*
 * Reads and writes DurationEvent as tagged fields. Read loops over field headers until a type-0
 * stop marker, storing id 1 as name and id 2 as duration. It skips ids with a mismatched type and
 * any unknown id. After the struct ends, read requires the duration flag and then validates. Write
 * validates first, emits name only when it is non-null, always emits duration, and ends with a
 * stop field.
 */
package unnamed;

/**
 * Field-tagged codec for {@link DurationEvent}.
 *
 * <p>{@link #read(Protocol, Struct)} understands two field ids and skips
 * unknown ones; it fails when the required {@code duration} field was not
 * read. {@link #write(Protocol, Struct)} omits {@code name} when it is null.
 */
final class DurationEventStandardScheme extends StandardScheme {
    @Override
    public final void read(final Protocol iprot, final Struct struct) throws ProtocolException {
        DurationEvent durationEvent = (DurationEvent) struct;
        iprot.readStructBegin();

        while (true) {
            FieldHeader field = iprot.readFieldBegin();
            // type 0 marks the end of the struct
            if (field.type == 0) {
                break;
            }

            switch (field.id) {
                case 1:
                    // string
                    if (field.type == 11) {
                        durationEvent.name = iprot.readString();
                        break;
                    }
                    // A field 1 that is not a string is skipped, so name keeps whatever value the
                    // struct already held.
                    ProtocolUtil.skip(iprot, field.type);
                    break;
                case 2:
                    // 64-bit integer
                    if (field.type == 10) {
                        durationEvent.duration = iprot.readI64();
                        durationEvent.setDurationSet(true);
                        break;
                    }
                    // A field 2 that is not a 64-bit integer is skipped without marking duration
                    // as set, so such input fails the check below.
                    ProtocolUtil.skip(iprot, field.type);
                    break;
                default:
                    ProtocolUtil.skip(iprot, field.type);
                    break;
            }
        }
        iprot.readStructEnd();

        if (!BitFlags.testBit(durationEvent.issetFlags, 0)) {
            throw new RequiredFieldException("Required field 'duration' was not found in serialized data! Struct: " + toString());
        }

        durationEvent.validate();
    }

    @Override
    public final void write(final Protocol oprot, final Struct struct) throws ProtocolException {
        DurationEvent durationEvent = (DurationEvent) struct;
        // Validation runs before anything is written, so a struct that fails it adds no bytes to
        // the output.
        durationEvent.validate();

        FieldDescriptor structDescription = DurationEvent.STRUCT_DESC;
        oprot.writeStructBegin();

        if (durationEvent.name != null) {
            oprot.writeFieldBegin(DurationEvent.NAME_FIELD_DESC);
            oprot.writeString(durationEvent.name);
        }

        oprot.writeFieldBegin(DurationEvent.DURATION_FIELD_DESC);
        oprot.writeI64(durationEvent.duration);

        // The stop field is what ends the reader's loop, since read breaks on a field of type 0.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private DurationEventStandardScheme() {
    }

    DurationEventStandardScheme(byte b) {
        this();
    }
}
