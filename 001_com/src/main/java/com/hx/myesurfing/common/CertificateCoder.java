package com.hx.myesurfing.common;

import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * <p>
 * 证书编码
 * </p>
 */
public abstract class CertificateCoder {

    /**
     * 用证书获得公钥
     *
     * @param inputStream 证书输入流，读取后关闭
     */
    public static PublicKey getPublicKey2(InputStream inputStream) throws Exception {
        Certificate certificate =getCertificate(inputStream);
        return certificate.getPublicKey();
    }


    /**
     * 从输入流读取 X.509 证书，读取后关闭输入流
     */
    public static Certificate getCertificate(InputStream inputStream) throws Exception {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        Certificate certificate;
        try {
            certificate = certificateFactory.generateCertificate(inputStream);
        } finally {
            // Closes the caller's stream whether or not the parse succeeds, so the same stream cannot be
            // read again afterwards.
            inputStream.close();
        }
        return certificate;
    }



    /**
     * 用证书中的公钥加密数据
     *
     * @param data
     * @param inputStream 证书输入流
     */
    public static byte[] encryptByPublicKey(byte[] data, InputStream inputStream) throws Exception {
        PublicKey publicKey = getPublicKey2(inputStream);
        // PKCS#1 v1.5 padding caps the input at key size in bytes minus 11. A 2048-bit key takes
        // at most 245 bytes and always returns 256, and longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

}
