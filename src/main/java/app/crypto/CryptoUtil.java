package app.crypto;

import android.text.TextUtils;

import app.codec.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

        /**
         * AES encryption
         *
         * @param key
         * @param message
         * @return the IV and the AES encrypted bytes as a hex string
         */
        public static String AES(String key, String message) throws Exception {
                // A null or empty key or message is rejected before any cipher work. The key's
                // byte length must be 16, 24 or 32, or init throws.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(message)) {
                        throw new Exception("The key can not be null or an empty string.");
                }
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                // "Algorithm/Mode/Padding"
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // The output is hex of the random 16-byte IV that CBC picked, then of the
                // ciphertext, so AESDecrypt can read the IV back. PKCS5 pads to 16-byte blocks, so a
                // 5-byte message gives 16 + 16 bytes, which is 64 hex characters.
                return StringUtils.toHex(cipher.getIV()) + StringUtils.toHex(cipher.doFinal(message.getBytes("UTF-8")));
        }

        /**
         * AES decryption
         * @param key
         * @param cryptedMessage the hex string that AES returns
         * @return decrypted string
         */
        public static String AESDecrypt(String key, String cryptedMessage) throws Exception {
                // The same null/empty rule as AES applies. The key must again be 16, 24 or 32
                // bytes.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(cryptedMessage)) {
                        throw new Exception("The key can not be null or an empty string.");
                }
                SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The hex is decoded first; its first 16 bytes are the IV and the rest the
                // ciphertext.
                byte[] crypted = StringUtils.toByteArray(cryptedMessage);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(crypted, 0, 16));
                byte[] decrypted = cipher.doFinal(crypted, 16, crypted.length - 16);
                // The decrypted bytes are read as UTF-8, the charset that AES encodes with.
                return new String(decrypted, "UTF-8");
        }

        /**
         * MD5 hash
         * @param message
         * @return md5 digest as a hex string
         */
        public static String MD5(final String message) {
                // Returns "" when MD5 is unavailable. message must not be null, and its bytes use
                // the platform default charset.
                MessageDigest digester = null;
                try {
                        digester = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        return "";
                }
                byte[] digestedBytes = digester.digest(message.getBytes());
                return StringUtils.toHex(digestedBytes);
        }

        /**
         * BASE64 Decoding
         *
         * @param msg
         * @return Base64 decoded bytes
         * @throws Exception
         */
        public static byte[] base64Decode(final String msg) throws Exception {
                // Null or empty input decodes to an empty array.
                if (msg == null || msg.length() == 0) {
                        return new byte[] {};
                }

                // The length must be a multiple of 4, counting padding.
                if (msg.length() % 4 != 0)
                        throw new Exception("The length of a Base64 string must be a multiple of 4.");

                // check charset
                for (int i = 0; i < msg.length(); i++) {
                        char c = msg.charAt(i);
                        // '=' is accepted only as the last character or as the last two. An '='
                        // anywhere else fails the alphabet check below.
                        if (i == msg.length() - 1 && c == '=') {
                                break;
                        }
                        if (i == msg.length() - 2 && c == '=' && msg.charAt(i + 1) == '=') {
                                break;
                        }
                        if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c) == -1) {
                                throw new Exception("An invalid character is found in the Base64 string.");
                        }
                }

                // Each 4 characters give 3 bytes, less one per trailing '='. For example, "TWE="
                // gives 4 / 4 * 3 - 1 = 2 bytes.
                int size = msg.length() / 4 * 3;

                // each padding character shortens the decoded data by one byte
                if (msg.charAt(msg.length() - 1) == '=')
                        size--;
                if (msg.charAt(msg.length() - 2) == '=')
                        size--;

                byte[] data = new byte[size];
                char[] buf = new char[4];
                int b = 0, j = 0;

                for (int i = 0; i < msg.length(); i++) {
                        buf[b++] = msg.charAt(i);
                        if (b == 4) {
                                // Four 6-bit values are packed into up to 3 bytes. An '=' in slot
                                // 3 or 4 stops decoding, and that can only happen in the final
                                // group.
                                data[j] = (byte)("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[0]) << 2);
                                data[j++] |= ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[1]) >>> 4);
                                if (buf[2] == '=')
                                        return data;
                                data[j] = (byte)(("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[1]) & 0xF) << 4);
                                data[j++] |= ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[2]) >>> 2);
                                if (buf[3] == '=')
                                        return data;
                                data[j] = (byte)(("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[2]) & 3) << 6);
                                data[j++] |= ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(buf[3]));
                                b = 0;
                        }
                }
                return data;
        }

        /**
         * BASE64 encoding
         *
         * @param msg
         * @return Base64 encoded string
         */
        public static String base64Encode(byte[] msg) {
                // Null or empty input encodes to "".
                if (msg == null || msg.length == 0) {
                        return "";
                }

                int blockCount = msg.length / 3;
                // The length rounds up to whole 4-character groups. For example, 4 bytes give 1 *
                // 4 + 4 = 8 characters.
                int charLen = blockCount * 4 + (msg.length % 3 > 0 ? 4 : 0);
                char[] result = new char[charLen];
                int[] buf = new int[3];
                int m = 0;
                int c = 0;
                for (int i = 0; i < msg.length; i++) {
                        buf[m++] = msg[i] & 0xFF;

                        // Emits a full 3-byte group, or the final partial group, with '=' in the
                        // slots that have no data.
                        if (m == 3 || i == msg.length - 1) {
                                result[c++] = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").charAt(buf[0] >>> 2);
                                result[c++] = ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").charAt(((buf[0] & 3) << 4) | buf[1] >>> 4);
                                result[c++] = (m > 1 ? ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").charAt(((buf[1] & 0xF) << 2) | (buf[2] >>> 6)) : '=');
                                result[c++] = (m > 2 ? ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").charAt(buf[2] & 0x3f) : '=');
                                m = 0;
                                // Zeroing buf keeps bytes from the previous group out of a shorter
                                // final group.
                                for (int j = 0; j < 3; j++) {
                                        buf[j] = 0;
                                }
                        }
                }

                return new String(result);
        }

        /**
         * generate Secret Key
         * @param algorithm key generator algorithm name
         * @return generated key as a hex string
         */
        public static String generateKey(String algorithm){
                KeyGenerator generator = null;
                try {
                        generator = KeyGenerator.getInstance(algorithm);
                } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        return "";
                }

                // A 128-bit key is 16 bytes, so the hex result is 32 characters.
                generator.init(128); //key length in bits
                SecretKey key = generator.generateKey();

                return StringUtils.toHex(key.getEncoded());
        }

}
