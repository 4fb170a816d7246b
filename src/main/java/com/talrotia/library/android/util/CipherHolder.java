package com.talrotia.library.android.util;

import app.login.DesCipher;

/**
 * The DES cipher of values the servers send encrypted, with the key the host sets; none is set in
 * this build, so decrypting fails.
 */
public class CipherHolder {

    public static final CipherHolder instance = new CipherHolder();

    public String key;

    public String decrypt(String value) throws Exception {
        return DesCipher.decrypt(value, key);
    }
}
