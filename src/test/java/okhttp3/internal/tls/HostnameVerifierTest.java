/*
 * Checks SubjectAltNameVerifier against one certificate read once for the class. DNS names are
 * matched against the DNS SANs and IP addresses only against IP SANs. A session whose peer can't
 * be read is also checked.
 */
package okhttp3.internal.tls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On san.pem: a self-signed certificate whose SANs are DNS *.example.com, example.com and
 * 127.0.0.2, and IP 127.0.0.1.
 */
public class HostnameVerifierTest {

    static X509Certificate certificate;

    @BeforeClass
    public static void readCertificate() throws Exception {
        // The certificate is read from the root of the test classpath, and the stream closes when
        // the try ends.
        try (InputStream pem = HostnameVerifierTest.class.getResourceAsStream("/san.pem")) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(pem);
        }
    }

    @Test
    public void dnsNamesMatchDnsSansWithOneLeadingWildcardLabel() {
        assertTrue(SubjectAltNameVerifier.INSTANCE.verify("api.example.com", certificate));
        assertTrue(SubjectAltNameVerifier.INSTANCE.verify("API.Example.com", certificate));
        // The wildcard covers one label only, so two labels before example.com fail. Case is
        // ignored and a trailing dot is dropped.
        assertFalse(SubjectAltNameVerifier.INSTANCE.verify("a.b.example.com", certificate));
        assertTrue(SubjectAltNameVerifier.INSTANCE.verify("example.com.", certificate));
        assertFalse(SubjectAltNameVerifier.INSTANCE.verify("example.org", certificate));
    }

    @Test
    public void ipAddressesMatchOnlyIpSans() {
        assertTrue(SubjectAltNameVerifier.INSTANCE.verify("127.0.0.1", certificate));
        assertFalse(SubjectAltNameVerifier.INSTANCE.verify("127.0.0.2", certificate));
        assertFalse(SubjectAltNameVerifier.INSTANCE.verify("::1", certificate));
    }

    @Test
    public void unreadablePeerGivesFalse() {
        // Every method of this session throws SSLPeerUnverifiedException, including the
        // peer-certificate lookup. verify answers false instead of passing the exception on.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SSLSession.class}, (proxy, method, args) -> {
                    throw new SSLPeerUnverifiedException("no peer certificate");
                });
        assertFalse(SubjectAltNameVerifier.INSTANCE.verify("api.example.com", session));
    }
}
