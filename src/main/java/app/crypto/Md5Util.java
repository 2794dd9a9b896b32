/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as
 * lowercase hex, or an empty string when MD5 is unavailable.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String getHex(String sourceString) {
        MessageDigest md = null;
        byte[] digestedBytes = null;
        StringBuffer sb = null;
        int plen = 0;
        String digestedHex = "";
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(sourceString.getBytes());
            digestedBytes = md.digest();
            sb = new StringBuffer();
            for (int idx=0 ; idx < digestedBytes.length ; idx++){
                // Setting bit 8 forces three hex digits, so substring(1, 3) keeps a leading zero:
                // 0x0A becomes 0x10A, "10a", then "0a".
                plen = (digestedBytes[idx] & 0xFF) | 0x100;
                sb.append(Integer.toHexString(plen).substring(1, 3));
            }
            digestedHex = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return digestedHex;
    }

}
