package com.mibetix.base.utils.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES block decryption for the CT-Encrypt response protocol; CryptoUtils sets the key size fields
 * and the platform's javax.crypto does the work.
 */
final class BlockCipher {

    int keyWords;
    int rounds;
    int expandedKeyLength;
    int[] forwardKeys;
    int[] inverseKeys;

    private byte[] key;
    private Cipher cipher;

    void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Readies the cipher for keyWords 32-bit words of the key.
     */
    void expandKey() {
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // Only the first keyWords * 4 bytes of key are used, so 4 words give a 16-byte AES-128
            // key and 8 give AES-256. key must hold at least that many bytes.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, keyWords * 4, "AES"));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    void decryptBlock(byte[] in, byte[] out) {
        try {
            // Decrypts exactly one 16-byte block from the start of in into the start of out.
            // expandKey must have run first, and no padding is removed.
            cipher.doFinal(in, 0, 16, out, 0);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
