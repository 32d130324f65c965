/*
 * Decrypts data made of 16-byte blocks, given either as raw bytes or as hex text, and trims the
 * result back to its original length. The input is cut into blocks, each block is decrypted by its
 * own freshly keyed BlockCipher, and the last decrypted block is read as a decimal digit string
 * holding the real data length. hexToBytes turns the hex form into bytes before the blocks are
 * cut.
 */
package com.mibetix.base.utils.crypto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CryptoUtils {
  public static byte[] decryptBlocks(byte[] data, String key, String encoding) {
    if (data == null || key == null || "".equals(key)) {
      return null;
    }
    byte[] temp = data;
    
    // An encoding other than "hex" or "binary", null included, returns null before any decryption.
    if ("hex".equals(encoding)) {
      String hexString = new String(data);
      temp = hexToBytes(hexString);
    } else if (!"binary".equals(encoding)) {
      // 不支持的编码格式
      return null;
    }

    // Integer division drops any trailing bytes past a multiple of 16; for example, 40 input bytes
    // give 2 blocks.
    int blocks = temp.length / 16;

    List<byte[]> listBlocks = new ArrayList<byte[]>();
    List<byte[]> dblocks = new ArrayList<byte[]>();
    for (int i = 0; i < blocks; i++) {
      byte[] ebs = new byte[16];
      for (int j = 0; j < 16; j++) {
        ebs[j] = temp[i * 16 + j];
      }
      listBlocks.add(ebs);
    }
    for (int i = 0; i < listBlocks.size(); i++) {
      byte[] enBytes = listBlocks.get(i);
      // A new cipher instance is created and keyed for every block.
      BlockCipher cipher = new BlockCipher();
      // getBytes uses the platform default charset to turn the key into bytes.
      byte[] keys = key.getBytes();
      // keyWords 8 gives rounds 14 and an expanded key of 4 * 15 = 60 ints; both key arrays must
      // be sized before setKey and expandKey run.
      cipher.keyWords = 8;
      cipher.rounds = cipher.keyWords + 6;
      cipher.expandedKeyLength = 4 * (cipher.rounds + 1);
      cipher.forwardKeys = new int[cipher.expandedKeyLength];
      cipher.inverseKeys = new int[cipher.expandedKeyLength];

      cipher.setKey(keys);
      cipher.expandKey();
      byte[] pb = new byte[16];
      cipher.decryptBlock(enBytes, pb);
      dblocks.add(pb);
    }
    // 最后一块保存原始数据长度的十进制数字
    for (int i = 0; i < dblocks.get(dblocks.size() - 1).length; i++) {
      dblocks.get(dblocks.size() - 1)[i] -= 0x30;
    }
    StringBuilder sb = new StringBuilder();
    // After 0x30 ('0') is subtracted, each byte holds a digit 0-9. For example, the block
    // "0000000000000037" is appended back as "0000000000000037" and parsed as 37.
    byte[] last = dblocks.get(dblocks.size() - 1);
    for (int i = 0; i < last.length; i++) {
      sb.append(String.valueOf(last[i]));
    }
    int length = Integer.valueOf(sb.toString());
    temp = new byte[dblocks.size() * 16];
    int offset = 0;
    for (int i = 0; i < dblocks.size(); i++) {
      byte[] b = dblocks.get(i);
      for (int j = 0; j < b.length; j++) {
        temp[offset] = b[j];
        offset++;
      }
    }
    // The length block is copied into temp as well, but the copy keeps only the first length
    // bytes.
    return Arrays.copyOf(temp, length);
  }

  /**
   * Hex字符串转byte
   * @param inHex 待转换的Hex字符串
   * @return  转换后的byte
   */
  public static byte[] hexToBytes(String inHex) {
    // Empty input returns null; with an odd length, the last character is ignored by the integer
    // division below.
    if (inHex.equals("")) {
      return null;
    }

    inHex = inHex.toUpperCase();
    int hexlen = inHex.length() / 2;
    char[] hexChars = inHex.toCharArray();
    byte[] result = new byte[hexlen];
    String HEX = "0123456789ABCDEF";
    // Each pair of characters becomes one byte, high nibble first: "1A" gives 1 << 4 | 10 = 0x1A.
    for (int i = 0; i < hexlen; i++) {
      int pos = i * 2;
      result[i] =
          (byte)
              ((byte) HEX.indexOf(hexChars[pos]) << 4 | (byte) HEX.indexOf(hexChars[pos + 1]));
    }
    return result;
  }
}
