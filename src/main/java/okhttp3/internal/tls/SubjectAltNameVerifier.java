/*
 * Checks a TLS hostname against the DNS and IP entries of the peer's leaf certificate.
 * verify(String, SSLSession) takes the first peer certificate and calls verify(String,
 * X509Certificate), which chooses IP or DNS matching and fetches entries of one type through
 * getSubjectAltNames; allSubjectAltNames uses the same helper to list both types. Matching never
 * reads the certificate subject's common name.
 */
package okhttp3.internal.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.internal.Util;

/**
 * Hostname verifier that checks the first peer certificate against its subject alternative names.
 * The shared INSTANCE holds no state.
 */
public final class SubjectAltNameVerifier implements HostnameVerifier {
    public static final SubjectAltNameVerifier INSTANCE = new SubjectAltNameVerifier();

    /**
     * Returns all the SAN fields in this certificate. We only subscribe to Alt-names with DNS or
     * IP addresses and ignore all other Alt-names. Wildcards in the names are returned as is.
     */
    public static List<String> allSubjectAltNames(X509Certificate cert) {
        // In getSubjectAlternativeNames, type 2 entries are DNS names and type 7 entries are IP
        // addresses. IP entries come first in the merged list.
        List<String> subjectAltDns = getSubjectAltNames(cert, 2);
        List<String> subjectAltIps = getSubjectAltNames(cert, 7);
        // Sized for both lists up front; e.g. two DNS names and one IP give capacity 3 and the
        // order [ip, dns1, dns2].
        List<String> subjectAltNames = new ArrayList<>(subjectAltDns.size() + subjectAltIps.size());
        subjectAltNames.addAll(subjectAltIps);
        subjectAltNames.addAll(subjectAltDns);
        return subjectAltNames;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // Only the leaf certificate at index 0 is checked. An SSLException, such as an
            // unverified peer, yields false instead of propagating.
            return verify(hostname, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    /**
     * Returns true on the first matching entry, so entry order changes only how soon a match is
     * found, never the outcome.
     */
    public boolean verify(String hostname, X509Certificate certificate) {
        // An IP address is compared only with type 7 entries, case-insensitively, and never with
        // DNS names or wildcards.
        if (Util.verifyAsIpAddress(hostname)) {
            // The comparison is on the text as written, so an IPv6 address matches only when host
            // and entry spell it the same way.
            for (String altName : getSubjectAltNames(certificate, 7)) {
                if (hostname.equalsIgnoreCase(altName)) {
                    return true;
                }
            }
            return false;
        }
        // Locale.US keeps lowercasing stable under locales with special case rules, such as
        // Turkish dotted i; the host is lowercased once, each pattern inside the loop.
        String lowerCase = hostname.toLowerCase(Locale.US);
        for (String pattern : getSubjectAltNames(certificate, 2)) {
            // Skip empty names and names with a leading dot or a trailing double dot
            if (lowerCase == null || lowerCase.length() == 0 || lowerCase.startsWith(".") || lowerCase.endsWith("..")
                    || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
                continue;
            }
            // Both sides get a trailing dot, so "example.com" and "example.com." compare equal.
            String absoluteHostname = lowerCase.endsWith(".") ? lowerCase : lowerCase + ".";
            // Lowercased after the dot is added, so pattern "Example.COM" becomes "example.com."
            // and matches host "EXAMPLE.com".
            String absolutePattern = (pattern.endsWith(".") ? pattern : pattern + ".").toLowerCase(Locale.US);
            if (!absolutePattern.contains("*")) {
                if (absoluteHostname.equals(absolutePattern)) {
                    return true;
                }
                continue;
            }
            // Only a single leading "*." wildcard is supported, and it covers exactly one label
            if (absolutePattern.startsWith("*.") && absolutePattern.indexOf('*', 1) == -1
                    && absoluteHostname.length() >= absolutePattern.length() && !"*.".equals(absolutePattern)) {
                // For "*.example.com." the suffix is ".example.com." (13 chars).
                String suffix = absolutePattern.substring(1);
                // The length test above already rules out the bare domain: "example.com." has 12
                // characters against the pattern's 14, so the star must cover at least one
                // character.
                if (absoluteHostname.endsWith(suffix)) {
                    int prefixLength = absoluteHostname.length() - suffix.length();
                    // The part before the suffix must hold no dot. "api.example.com." (16 chars)
                    // leaves "api" and matches, while "a.b.example.com." leaves "a.b" and does
                    // not.
                    if (prefixLength <= 0 || absoluteHostname.lastIndexOf('.', prefixLength - 1) == -1) {
                        return true;
                    }
                }
            }
        }
        // Reached when no DNS entry matches, including when the certificate has no DNS entries at
        // all.
        return false;
    }

    /**
     * Returns the SAN values of one type. The result is empty when the certificate has no SANs or
     * they fail to parse, and entries with a null type or value are skipped.
     */
    public static List<String> getSubjectAltNames(X509Certificate cert, int type) {
        // Built fresh on each call and returned mutable on the normal path; the early returns give
        // the shared immutable empty list instead.
        List<String> result = new ArrayList<>();
        try {
            Collection<List<?>> subjectAltNames = cert.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> entry : subjectAltNames) {
                if (entry != null) {
                    if (entry.size() >= 2) {
                        // Each entry is a list whose first element is the type number and whose
                        // second is the value; shorter entries are skipped.
                        Integer altNameType = (Integer) entry.get(0);
                        if (altNameType != null) {
                            if (altNameType == type) {
                                // Only entries of the requested type are cast to String here, so
                                // values of other types are never cast.
                                String altName = (String) entry.get(1);
                                if (altName != null) {
                                    result.add(altName);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (CertificateParsingException e) {
            // A SAN extension that fails to parse counts as having no names, which makes verify
            // return false rather than throw.
            return Collections.emptyList();
        }
    }
}
