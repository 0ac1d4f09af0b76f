package unnamed;

/**
 * Frames a packet for sending: its length as a little-endian short, then its bytes.
 */
public class PacketEncoder {
	public static byte[] encode(byte[] packet) {
		byte[] framed = new byte[packet.length + 2];
		framed[0] = (byte) packet.length;
		framed[1] = (byte) (packet.length >> 8);
		System.arraycopy(packet, 0, framed, 2, packet.length);
		return framed;
	}
}
