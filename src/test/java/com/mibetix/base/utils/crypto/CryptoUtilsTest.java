package com.mibetix.base.utils.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtilsTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";

    @Test
    public void decryptsHexAndBinaryBlocksToTheOriginalLength() throws Exception {
        byte[] plain = "{\"err_no\":\"0\",\"ad_list\":[]}".getBytes(StandardCharsets.UTF_8);
        int padded = (plain.length + 15) / 16 * 16;
        byte[] blocks = Arrays.copyOf(plain, padded + 16);
        System.arraycopy(String.format("%016d", plain.length).getBytes(StandardCharsets.US_ASCII), 0, blocks, padded, 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        byte[] encrypted = cipher.doFinal(blocks);
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            hex.append(String.format("%02x", b));
        }

        assertArrayEquals(plain, CryptoUtils.decryptBlocks(encrypted, KEY, "binary"));
        assertArrayEquals(plain, CryptoUtils.decryptBlocks(hex.toString().getBytes(StandardCharsets.US_ASCII), KEY, "hex"));
        assertNull(CryptoUtils.decryptBlocks(encrypted, KEY, "base64"));
    }
}
