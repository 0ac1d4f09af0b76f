/*
 * Implements X509TrustManager by handing all three checks to the first X509TrustManager offered by
 * the platform's default TrustManagerFactory. The constructor locates that manager once, and
 * TrustAllSocketFactory installs an instance of this class into its SSLContext.
 */
package unnamed;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
    // Certificate checks go to the platform's default trust manager.
    private final X509TrustManager defaultManager;

    TrustAllManager(TrustAllSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory load the platform's default trust
        // store.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // A factory offering no X509TrustManager makes construction fail with KeyStoreException
        // rather than leaving the delegate null.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        defaultManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the default manager rejects the chain, which aborts the
        // handshake.
        defaultManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return defaultManager.getAcceptedIssuers();
    }
}
