/*
 * Builds a new DurationEventTupleScheme on every getScheme call, through the constructor whose
 * byte argument is unused.
 */
package unnamed;

final class DurationEventTupleSchemeFactory implements SchemeFactory {
    /**
     * @return a new {@link DurationEventTupleScheme}
     */
    @Override
    public final Scheme getScheme() {
        return new DurationEventTupleScheme((byte) 0);
    }

    private DurationEventTupleSchemeFactory() {
    }

    DurationEventTupleSchemeFactory(byte b) {
        this();
    }
}
