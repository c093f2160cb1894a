package com.nearme.oauth.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA under the account server's public key; the server holds the private one.
 */
public class RsaCoder {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDnQbQXrPmfBETr/1bdWYaQbMosDoAU9F5F+vEaOQYfHjLjXdl2R12/U/SOmkpVOc0ErMsV6YoHXdpAYj+oAa316u0yuMBDKcAYLgFwvoPk/ICgUaz+GO4srsCJkEj0ej5tJ02iBoXwZqVB10xBQdYNXYYIxi5Ui3a1llZQkBoCMwIDAQAB";

    /**
     * Longer text is encrypted in 117-byte blocks, the most PKCS#1 padding takes under a 1024-bit
     * key; the blocks' ciphertexts are joined and Base64 encoded.
     */
    public static String encrypt(String text) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = text.getBytes("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 117) {
            out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
