/*
 * Converts between byte arrays and uppercase hex strings, two characters per byte.
 */
package com.elrazo.com.kuairutong.util;

/**
 * 十六进制相关
 */
public final class HexUtil {

    public static byte[] fromHex(String hex) {
        // An odd trailing character is ignored, so "ABC" yields the single byte 0xAB.
        int len = hex.length()/2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for(int i = 0; i<len; i++){
            int pos = i * 2;
            result[i] = (byte)(hexValue(chars[pos]) << 4 | hexValue(chars[pos+1]));
        }

        return result;
    }

    private static byte hexValue(char c){
        // Case-insensitive lookup of a hex digit's value, 0 to 15.
        return (byte)"0123456789ABCDEF".indexOf(Character.toUpperCase(c));
    }


    public static String toHex(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF maps negative bytes to 0-255, so -1 gives "ff" rather than
            // "ffffffff". Single digits get a leading 0, so 0x0A becomes "0A".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

}
