package com.vivo.adloadsdk.security;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks a plugin file against the MD5 its update names.
 */
public class SignatureVerifier {

    private SignatureVerifier() {
    }

    /**
     * The file's MD5 as lower-case hex.
     */
    public static String computeSignature(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * True when both are given and name the same digest, whatever the case of the hex.
     */
    public static boolean verify(String localSign, String expected) {
        return !TextUtils.isEmpty(localSign) && !TextUtils.isEmpty(expected)
                && localSign.equalsIgnoreCase(expected.trim());
    }
}
