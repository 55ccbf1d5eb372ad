/*
 * Holds root certificates, either given directly or taken from a trust manager's accepted issuers,
 * and tests whether a certificate was signed by one of them.
 */
package unnamed;

import java.security.cert.X509Certificate;
import javax.net.ssl.X509TrustManager;

/**
 * The root certificates a trust manager accepts.
 */
public final class TrustRoots {
    public final X509Certificate[] roots;

    public TrustRoots(X509Certificate[] roots) {
        this.roots = roots;
    }

    public static TrustRoots fromTrustManager(X509TrustManager trustManager) {
        return new TrustRoots(trustManager.getAcceptedIssuers());
    }

    public boolean isSignedByRoot(X509Certificate certificate) {
        // Only roots whose subject matches the certificate's issuer are tried. A failed signature
        // check moves on to the next root, and false means none verified.
        for (X509Certificate root : roots) {
            if (root.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(root.getPublicKey());
                    return true;
                } catch (Exception e) {
                    // not this root
                }
            }
        }
        return false;
    }
}
