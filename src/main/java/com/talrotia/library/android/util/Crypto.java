package com.talrotia.library.android.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.login.DesCipher;

/**
 * The app's signature check and the token cipher of the price-alert server.
 */
public final class Crypto {

    private Crypto() {
    }

    /** SHA-256 (hex) of the package's signing certificates followed by the salt. */
    public static String computeSignature(String packageName, String salt) throws Exception {
        PackageInfo info = AppStateHelper.appContext.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (Signature signature : info.signatures) {
            digest.update(signature.toByteArray());
        }
        digest.update(salt.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * The digest of the release build's certificate. That certificate is not part of this source, so no
     * build made from it matches, and the check fails as the code intends.
     */
    public static String expectedSignature() {
        return "";
    }

    /** DES with the key's first 8 bytes, Base64. */
    public static String encrypt(String value, String key) throws Exception {
        return DesCipher.encrypt(value, key);
    }
}
