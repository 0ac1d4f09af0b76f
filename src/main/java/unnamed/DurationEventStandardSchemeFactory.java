/*
 * Hands out a new DurationEventStandardScheme on each getScheme call; the byte argument is
 * ignored.
 */
package unnamed;

final class DurationEventStandardSchemeFactory implements SchemeFactory {
    @Override
    public final Scheme getScheme() {
        return new DurationEventStandardScheme((byte) 0);
    }

    private DurationEventStandardSchemeFactory() {
    }

    DurationEventStandardSchemeFactory(byte b) {
        this();
    }
}
