/*
 * Checks that a TLS peer matches the requested host. Every check goes to a strict hostname
 * verifier, and the SSLSession check adds one more test for certain hosts. A PEM certificate
 * embedded in the class is parsed once, when the class loads. For hosts whose name contains the
 * literal tested in verify, the peer chain must contain a certificate whose issuer equals that
 * embedded certificate's subject. The socket, name-array and certificate overloads skip checking
 * when the host or its input is null.
 */
package com.teltano.loochadroid.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class CertificateHostnameVerifier implements X509HostnameVerifier {
    /**
     * One shared verifier is used by every instance; it holds no per-call state.
     */
    private final static StrictHostnameVerifier strictVerifier = new StrictHostnameVerifier();

    /**
     * Stays null if parsing fails. The session check then throws inside its try block and rejects
     * the matching hosts.
     */
    static Certificate trustedCertificate = null;

    static {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Parsed with the platform X.509 factory from PEM text, using the default charset.
            // Only its subject DN is used later.
            trustedCertificate = certificateFactory.generateCertificate(new ByteArrayInputStream("-----BEGIN CERTIFICATE-----\nMIIGCDCCA/CgAwIBAgIQKy5u6tl1NmwUim7bo3yMBzANBgkqhkiG9w0BAQwFADCB\nhTELMAkGA1UEBhMCR0IxGzAZBgNVBAgTEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4G\nA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMRQ09NT0RPIENBIExpbWl0ZWQxKzApBgNV\nBAMTIkNPTU9ETyBSU0EgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMTQwMjEy\nMDAwMDAwWhcNMjkwMjExMjM1OTU5WjCBkDELMAkGA1UEBhMCR0IxGzAZBgNVBAgT\nEkdyZWF0ZXIgTWFuY2hlc3RlcjEQMA4GA1UEBxMHU2FsZm9yZDEaMBgGA1UEChMR\nQ09NT0RPIENBIExpbWl0ZWQxNjA0BgNVBAMTLUNPTU9ETyBSU0EgRG9tYWluIFZh\nbGlkYXRpb24gU2VjdXJlIFNlcnZlciBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEP\nADCCAQoCggEBAI7CAhnhoFmk6zg1jSz9AdDTScBkxwtiBUUWOqigwAwCfx3M28Sh\nbXcDow+G+eMGnD4LgYqbSRutA776S9uMIO3Vzl5ljj4Nr0zCsLdFXlIvNN5IJGS0\nQa4Al/e+Z96e0HqnU4A7fK31llVvl0cKfIWLIpeNs4TgllfQcBhglo/uLQeTnaG6\nytHNe+nEKpooIZFNb5JPJaXyejXdJtxGpdCsWTWM/06RQ1A/WZMebFEh7lgUq/51\nUHg+TLAchhP6a5i84DuUHoVS3AOTJBhuyydRReZw3iVDpA3hSqXttn7IzW3uLh0n\nc13cRTCAquOyQQuvvUSH2rnlG51/ruWFgqUCAwEAAaOCAWUwggFhMB8GA1UdIwQY\nMBaAFLuvfgI9+qbxPISOre44mOzZMjLUMB0GA1UdDgQWBBSQr2o6lFoL2JDqElZz\n30O0Oija5zAOBgNVHQ8BAf8EBAMCAYYwEgYDVR0TAQH/BAgwBgEB/wIBADAdBgNV\nHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwGwYDVR0gBBQwEjAGBgRVHSAAMAgG\nBmeBDAECATBMBgNVHR8ERTBDMEGgP6A9hjtodHRwOi8vY3JsLmNvbW9kb2NhLmNv\nbS9DT01PRE9SU0FDZXJ0aWZpY2F0aW9uQXV0aG9yaXR5LmNybDBxBggrBgEFBQcB\nAQRlMGMwOwYIKwYBBQUHMAKGL2h0dHA6Ly9jcnQuY29tb2RvY2EuY29tL0NPTU9E\nT1JTQUFkZFRydXN0Q0EuY3J0MCQGCCsGAQUFBzABhhhodHRwOi8vb2NzcC5jb21v\nZG9jYS5jb20wDQYJKoZIhvcNAQEMBQADggIBAE4rdk+SHGI2ibp3wScF9BzWRJ2p\nmj6q1WZmAT7qSeaiNbz69t2Vjpk1mA42GHWx3d1Qcnyu3HeIzg/3kCDKo2cuH1Z/\ne+FE6kKVxF0NAVBGFfKBiVlsit2M8RKhjTpCipj4SzR7JzsItG8kO3KdY3RYPBps\nP0/HEZrIqPW1N+8QRcZs2eBelSaz662jue5/DJpmNXMyYE7l3YphLG5SEXdoltMY\ndVEVABt0iN3hxzgEQyjpFv3ZBdRdRydg1vs4O2xyopT4Qhrf7W8GjEXCBgCq5Ojc\n2bXhc3js9iPc0d1sjhqPpepUfJa3w/5Vjo1JXvxku88+vZbrac2/4EjxYoIQ5QxG\nV/Iz2tDIY+3GH5QFlkoakdH368+PUq4NCNk+qKBR6cGHdNXJ93SrLlP7u3r7l+L4\nHyaPs9Kg4DdbKDsx5Q5XLVq4rXmsXiBmGqW5prU5wfWYQ//u+aen/e7KJD2AFsQX\nj4rBYKEMrltDR5FL1ZoXX/nUh8HCjLfn4g8wGTeGrODcQgPmlKidrv0PJFGUzpII\n0fxQ8ANAe4hZ7Q7drNJ3gjTcBpUC2JD5Leo31Rpg0Gcg19hCC0Wvgmje3WYkN5Ap\nlBlGGSW4gNfL1IYoakRwJiNiqZ+Gb7+6kHDSVneFeO/qJakXzlByjAA6quPbYzSf\n+AZxAeKCINT+b72x\n-----END CERTIFICATE-----\n".getBytes()));
        } catch (CertificateException e) {
            // A parse failure is only printed, so class loading still completes.
            e.printStackTrace();
        }
    }

    @Override
    public void verify(String host, SSLSocket ssl) throws IOException {
        // A null host or socket returns without checking, so no SSLException is raised for them.
        if (host != null && ssl != null) {
            strictVerifier.verify(host, ssl);
        }
    }

    @Override
    public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
        if (host != null) {
            strictVerifier.verify(host, cns, subjectAlts);
        }
    }

    /**
     * Returns true only when the strict check passes and, for host names containing the literal,
     * some certificate in the peer chain has an issuer DN equal to the embedded certificate's
     * subject DN. For example, a chain whose leaf issuer matches returns true at the first match.
     * A chain with no matching issuer, an unverified peer, or a null embedded certificate returns
     * false.
     */
    @Override
    public boolean verify(String host, SSLSession session) {
        //系统自带校验
        if (!strictVerifier.verify(host, session)) {
            return false;
        }
        //证书链里面有Comodo
        if (host.contains("loocha")) {
            try {
                // getPeerCertificates throws when the peer is unverified; the catch below turns
                // that into a rejection.
                Certificate[] chain = session.getPeerCertificates();
                System.out.println("host :" + host);
                // Each entry is cast to X509Certificate, so a non-X.509 entry throws
                // ClassCastException and is rejected by the catch.
                for (Certificate element : chain) {
                    X509Certificate certificate = (X509Certificate) element;
                    System.out.println("host :" + host + " chain insuer " + certificate.getIssuerDN());
                    // Compares by Principal equality of the issuer DN against the subject DN, not
                    // by identity of the certificate objects.
                    if (certificate.getIssuerDN().equals(((X509Certificate) trustedCertificate).getSubjectDN())) {
                        return true;
                    }
                }
                // An empty chain, or one with no matching issuer, ends here.
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        // Hosts without the literal are accepted on the strict check alone.
        return true;
    }

    @Override
    public void verify(String host, X509Certificate cert) throws SSLException {
        // A null host or certificate returns without checking.
        if (host != null && cert != null) {
            strictVerifier.verify(host, cert);
        }
    }

}
