/*
 * Builds a path starting at the chain's first certificate. At each step it picks, from the
 * certificates not yet used, the first whose subject matches the current issuer and whose public
 * key verifies the current signature. It stops once trustRoots reports the current certificate as
 * signed by a root. The result lists that path in order, and certificates that were never picked
 * are dropped.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Orders the chain from the server certificate to the first certificate that a trusted root
 * signed, dropping certificates that do not belong to it. A chain that reaches no such
 * certificate is refused; an empty chain gives an empty list.
 */
public final class BasicCertificateChainCleaner extends CertificateChainCleaner {
    public final TrustRoots trustRoots;

    public BasicCertificateChainCleaner(TrustRoots trustRoots) {
        this.trustRoots = trustRoots;
    }

    @Override
    public List<Certificate> clean(List<Certificate> chain, String hostname)
            throws SSLPeerUnverifiedException {
        // Works on a copy so used certificates can be removed without touching the caller's list;
        // removal also stops a certificate from being picked twice, which bounds the loop.
        List<Certificate> remaining = new ArrayList<>(chain);
        List<Certificate> result = new ArrayList<>();
        if (remaining.isEmpty()) {
            return result;
        }
        X509Certificate current = (X509Certificate) remaining.remove(0);
        result.add(current);
        // If the first certificate is already root-signed, the result holds only that certificate.
        while (!trustRoots.isSignedByRoot(current)) {
            X509Certificate issuer = null;
            for (Certificate certificate : remaining) {
                X509Certificate candidate = (X509Certificate) certificate;
                if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())
                        && verifySignature(current, candidate)) {
                    issuer = candidate;
                    break;
                }
            }
            // No unused certificate both names and signs the current one, so the chain cannot
            // reach a trusted root.
            if (issuer == null) {
                throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + current);
            }
            remaining.remove(issuer);
            result.add(issuer);
            current = issuer;
        }
        return result;
    }

    /**
     * verify throws on a bad signature or an unusable key; any GeneralSecurityException counts as
     * no match instead of aborting the search.
     */
    private static boolean verifySignature(X509Certificate toVerify, X509Certificate signing) {
        try {
            toVerify.verify(signing.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
