/*
 * Holds a private copy of a key and of a six-byte MAC address, plus a random 16-bit session seed
 * made when the token is built.
 */
package unnamed;

import java.security.SecureRandom;

public final class AuthToken {
	byte[] md5Key = null;
	short sessionSeed = 0;
	byte[] macAddress = null;

	public AuthToken(byte[] key, byte[] mac) throws ParamException {
		// A MAC that is not exactly 6 bytes is rejected before anything is stored.
		if (mac.length != 6) {
			throw new ParamException("error: length of md5(8byte) or mac(6byte) is wrong."); // mac地址必须是6byte
		}

		this.md5Key = DiskBasedCache.copyBytes(key);
		// nextInt is narrowed to its low 16 bits, so the seed falls in -32768..32767.
		this.sessionSeed = (short) (new SecureRandom()).nextInt();
		this.macAddress = DiskBasedCache.copyBytes(mac);
	}
}
