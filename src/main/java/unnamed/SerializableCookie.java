/*
 * Makes an Apache Cookie serializable by writing its name, value, comment, domain, expiry date,
 * path, version and secure flag in that order, then reading them back into a new
 * BasicClientCookie.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public final class SerializableCookie implements Serializable {
	private static final long serialVersionUID = 6374381828722046732L;
	/**
	 * Being transient and final, this field stays null after deserialization; the restored cookie
	 * is held in restoredCookie instead.
	 */
	public final transient Cookie cookie;
	public transient BasicClientCookie restoredCookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(this.cookie.getName());
		out.writeObject(this.cookie.getValue());
		out.writeObject(this.cookie.getComment());
		out.writeObject(this.cookie.getDomain());
		out.writeObject(this.cookie.getExpiryDate());
		out.writeObject(this.cookie.getPath());
		out.writeInt(this.cookie.getVersion());
		out.writeBoolean(this.cookie.isSecure());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Reads must follow writeObject's order exactly; changing either side, or
		// serialVersionUID, breaks reading previously stored cookies.
		String name = (String) in.readObject();
		String value = (String) in.readObject();
		this.restoredCookie = new BasicClientCookie(name, value);
		this.restoredCookie.setComment((String) in.readObject());
		this.restoredCookie.setDomain((String) in.readObject());
		this.restoredCookie.setExpiryDate((Date) in.readObject());
		this.restoredCookie.setPath((String) in.readObject());
		this.restoredCookie.setVersion(in.readInt());
		this.restoredCookie.setSecure(in.readBoolean());
	}

}
