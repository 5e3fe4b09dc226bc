/*
 * Converts between byte arrays and hex text, writing uppercase two-digit pairs and reading digits
 * in either case.
 */
package com.elrazo.phone_encryption.utils;

/**
 * 16进制工具类
 */
public final class HexUtils {
    
    
    public static byte[] hexToBytes(String hex) {
        byte[] buffer = new byte[hex.length() / 2];
        char[] arr = hex.toCharArray();
        for (int i = 0; i < buffer.length; i++) {
            // Each byte is built from two characters with the high digit first, so "1F" gives
            // 0x1F. A non-hex character gives -1 from indexOf and is not rejected.
            buffer[i] = ( byte ) (hexDigitValue(arr[i * 2]) << 4
                    | hexDigitValue(arr[i * 2 + 1]));
        }
        return buffer;
    }
    
    private static byte hexDigitValue(char digit) {
      return (byte) "0123456789ABCDEF".indexOf(Character.toUpperCase(digit));
    }
    
    public static String bytesToHex(final byte[] data) {
        StringBuffer sb = new StringBuffer(data.length);
        String sTemp;

        for (int i = 0; i < data.length; i++) {
          sTemp = Integer.toHexString(0xFF & data[i]);
          // Pads single-digit values with a leading zero, so 0x0A becomes "0A" rather than "A".
          if (sTemp.length() < 2) {
        	  sb.append(0);
          }
          sb.append(sTemp.toUpperCase());
        }

        return sb.toString();
      }

    
}
