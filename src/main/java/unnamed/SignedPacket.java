/*
 * Serializes by writing the header bytes from BasicPacket.toBytes, then the digest, then the
 * payload, with no length fields between them.
 */
package unnamed;

/**
 * A BasicPacket followed by a digest and a payload.
 */
public class SignedPacket extends BasicPacket {
	final byte[] digest;
	final byte[] payload;

	public SignedPacket(short type, int id, byte[] digest, byte[] payload) {
		super(type, id);
		this.digest = digest;
		this.payload = payload;
	}

	@Override
	public byte[] toBytes() {
		byte[] head = super.toBytes();
		// Both arrays are kept by reference and must be non-null; a 6-byte head, 16-byte digest
		// and 3-byte payload give 25 bytes.
		byte[] bytes = new byte[head.length + digest.length + payload.length];
		System.arraycopy(head, 0, bytes, 0, head.length);
		System.arraycopy(digest, 0, bytes, head.length, digest.length);
		System.arraycopy(payload, 0, bytes, head.length + digest.length, payload.length);
		return bytes;
	}
}
