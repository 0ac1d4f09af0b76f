package unnamed;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Compact wire codec for {@link CacheState}.
 *
 * <p>Fields are serialized positionally as a packed tuple rather than by
 * tagged field id. Layout (order matters and must match the reader):
 * <ol>
 *   <li>{@code key}        – writeString
 *   <li>{@code pages} size – writeI32, then for each entry: writeString key,
 *       then the PageInfo written by its own write method
 *   <li>{@code timestamp}  – writeI64
 *   <li>optional-field bitmask – {@link BitSet} of the set optional fields,
 *       sized to the number of optional fields
 *   <li>if {@code ttl} is set – writeI64
 *   <li>if {@code size} is set – writeI32
 * </ol>
 */
final class CacheStateTupleScheme extends TupleScheme {
  /**
   * Reads the fields in exactly the order write emits them. Any change to one method's order must
   * be made in the other too.
   */
  @Override
  public final void read(final Protocol iprot, final Struct struct) throws ProtocolException {
    final CacheState cacheState = (CacheState) struct;
    final TupleProtocol proto = (TupleProtocol) iprot;

    // --- Required fields -------------------------------------------------
    cacheState.key = proto.readString();

    // pages: string keys (type 11) mapped to PageInfo structs (type 12)
    final MapHeader pagesMapHeader =
        new MapHeader((byte) 11, (byte) 12, proto.readI32());
    // A capacity of twice the entry count keeps the map under the default 0.75 load factor, so
    // filling it never rehashes. A negative count from the stream makes the HashMap constructor
    // throw IllegalArgumentException.
    cacheState.pages = new HashMap<String, PageInfo>(2 * pagesMapHeader.size);
    for (int idx = 0; idx < pagesMapHeader.size; idx++) {
      final String key = proto.readString();
      final PageInfo val = new PageInfo();
      val.read(proto);
      cacheState.pages.put(key, val);
    }

    cacheState.timestamp = proto.readI64();
    // The timestamp is always present in this layout, so its flag is set without checking the
    // bitmask.
    cacheState.setTimestampSet(true);

    // --- Optional fields -------------------------------------------------
    BitSet incoming = proto.readBitSet(2);
    // Bit 0 means ttl and bit 1 means size. The values that follow come in that bit order, so the
    // bits and the value order must match write.
    if (incoming.get(0)) {
      cacheState.ttl = proto.readI64();
      cacheState.setTtlSet(true);
    }
    if (incoming.get(1)) {
      cacheState.size = proto.readI32();
      cacheState.setSizeSet(true);
    }
  }

  @Override
  public final void write(final Protocol oprot, final Struct struct) throws ProtocolException {
    final CacheState cacheState = (CacheState) struct;
    final TupleProtocol proto = (TupleProtocol) oprot;

    // --- Required fields -------------------------------------------------
    proto.writeString(cacheState.key);

    // Entries go out in map iteration order. The reader puts them into a map, so order does not
    // matter there, and a repeated key on read keeps the last value.
    proto.writeI32(cacheState.pages.size());
    for (final Map.Entry<String, PageInfo> entry : cacheState.pages.entrySet()) {
      proto.writeString(entry.getKey());
      entry.getValue().write(proto);
    }

    proto.writeI64(cacheState.timestamp);

    // --- Optional fields -------------------------------------------------
    BitSet beSet = new BitSet();
    if (cacheState.isTtlSet()) {
      beSet.set(0);
    }
    if (cacheState.isSizeSet()) {
      beSet.set(1);
    }
    // The width 2 must equal the width passed to readBitSet on the read side.
    proto.writeBitSet(beSet, 2);
    if (cacheState.isTtlSet()) {
      proto.writeI64(cacheState.ttl);
    }
    if (cacheState.isSizeSet()) {
      proto.writeI32(cacheState.size);
    }
  }

  private CacheStateTupleScheme() {
  }

  CacheStateTupleScheme(byte b) {
    this();
  }
}
