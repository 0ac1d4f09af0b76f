/*
 * Builds an Apache SSLSocketFactory whose socket creation goes through its own TLS SSLContext,
 * initialised with a TrustAllManager, and whose host names are checked by the browser-compatible
 * verifier. create is the entry point; if any step throws, it logs the error and returns the
 * library's default SSLSocketFactory instead.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TrustAllSocketFactory extends SSLSocketFactory {
	/**
	 * Created in the field initializer before the constructor body runs; a
	 * NoSuchAlgorithmException from it surfaces through the constructor.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	private TrustAllSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
		TrustManager trustManager = new TrustAllManager(this);
		this.sslContext.init(null, new TrustManager[] { trustManager }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return this.sslContext.getSocketFactory().createSocket();
	}

	private static KeyStore loadKeyStore() {
		KeyStore truststore = null;

		try {
			truststore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null initialises an empty key store; on failure null is returned and
			// handed to the superclass constructor.
			truststore.load(null, null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return truststore;
	}

	public static final SSLSocketFactory create() {
		SSLSocketFactory ret;
		try {
			KeyStore truststore = loadKeyStore();
			TrustAllSocketFactory factory = new TrustAllSocketFactory(truststore);
			factory.setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ret = factory;
		} catch (Throwable e) {
			e.printStackTrace();
			ret = SSLSocketFactory.getSocketFactory();
		}

		return ret;
	}
}
