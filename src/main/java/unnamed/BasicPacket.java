package unnamed;

/**
 * A packet of a type and an id, both little-endian.
 */
public class BasicPacket {
	final short type;
	final int id;

	public BasicPacket(short type, int id) {
		this.type = type;
		this.id = id;
	}

	public byte[] toBytes() {
		return new byte[] { (byte) type, (byte) (type >> 8), (byte) id, (byte) (id >> 8), (byte) (id >> 16),
				(byte) (id >> 24) };
	}
}
