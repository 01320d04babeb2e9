package com.crypto.cert.codec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

/**
 * Stand-in for the unpublished com.crypto.cert.codec CertCipher: encrypts bytes with the RSA public
 * key of an X.509 certificate (PKCS#1 padding, block by block).
 */
public final class CertCipher {

    private CertCipher() {
    }

    /**
     * @param certificate the certificate, read and closed here
     */
    public static byte[] encrypt(byte[] data, InputStream certificate) throws Exception {
        PublicKey key;
        try {
            key = CertificateFactory.getInstance("X.509").generateCertificate(certificate).getPublicKey();
        } finally {
            certificate.close();
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        int block = ((RSAPublicKey) key).getModulus().bitLength() / 8 - 11;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }
}
