/*
 * Supplies a new PlayerConfigStandardScheme, which reads and writes PlayerConfig structs, on every
 * getScheme call.
 */
package unnamed;

final class PlayerConfigSchemeFactory
  implements SchemeFactory
{
  @Override
  public final Scheme getScheme()
  {
    return new PlayerConfigStandardScheme((byte) 0);
  }

  private PlayerConfigSchemeFactory()
  {
  }

  PlayerConfigSchemeFactory(byte unused)
  {
    this();
  }
}
