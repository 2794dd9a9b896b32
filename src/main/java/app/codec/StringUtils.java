package app.codec;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字串相關處理
 */
public class StringUtils {
	/**
	 * 身份證字號檢查碼權重
	 */
    public static final int PERSONAL_CODE_CRC[] = {
            2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5
    };

    /**
     * byte to hex Table
     */
    public static final byte HEX_CHAR_TABLE[] = {
            (byte)'0', (byte)'1', (byte)'2', (byte)'3',
            (byte)'4', (byte)'5', (byte)'6', (byte)'7',
            (byte)'8', (byte)'9', (byte)'a', (byte)'b',
            (byte)'c', (byte)'d', (byte)'e', (byte)'f'
    };

    /**
     * unit value as capacity value
     */
    public static final double CAPACITY_SIZE[] = new double[]{1d, 1024d, 1048576d, 1073741824d};
    /**
     * list of capacity eng table
     */
    public static final String CAPACITY_ENG[] = new String[]{"B","KB","MB","GB"};

    /**
     * 轉換字串為中文模式
     *
     * @param value
     * @return
     */
    public static String decodeToISO(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                // Round-trips through UTF-8 and ISO-8859-1; characters with no Latin-1 mapping
                // become '?'. Empty, null or a failed conversion returns "".
                String ret = new String(value.getBytes(), "UTF-8");
                ret = new String(ret.getBytes("ISO-8859-1"));
                return ret;
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    /**
     * 取數字
     *
     * @param content
     * @return
     */
	public static String getDigit(String content) {
		if(TextUtils.isEmpty(content)) {
			return "";	
		}
		StringBuffer result = new StringBuffer();
		
		// Deletes every non-digit character, so "02-1234" gives "021234"; \d matches ASCII digits
		// only.
		Pattern pattern = Pattern.compile("[^\\d]");
		Matcher matcher = pattern.matcher(content);
		while(matcher.find()) {
			matcher.appendReplacement(result, "");
		}
		matcher.appendTail(result);
		return result.toString();
	}

    /**
     * format to capacity data
     *
     * @param value
     * @return
     */
    public static String getSizeCapacity(long value) {
        // At most two decimals: 1536 gives "1.5KB". Values under 1024 print the raw count, e.g.
        // "512B".
        DecimalFormat df = new DecimalFormat(".##");

        if(((double)value) >= CAPACITY_SIZE[3]) {
            return df.format(((double)value)/CAPACITY_SIZE[3]) + CAPACITY_ENG[3];
        } else if(((double)value) >= CAPACITY_SIZE[2]) {
            return df.format(((double)value)/CAPACITY_SIZE[2]) + CAPACITY_ENG[2];
        } else if(((double)value) >= CAPACITY_SIZE[1]) {
            return df.format(((double)value)/CAPACITY_SIZE[1]) + CAPACITY_ENG[1];
        } else {
            return value + "B";
        }
    }

    /**
     * 判斷身份證字號
     * @param content
     * @return
     */
    public static boolean isPersonalNumber(String content) {
        if (TextUtils.isEmpty(content) || content.length() < 7) {
            return false;
        }
        int size = content.length();
        // Takes the first 6 and last 7 characters, so any separator between them is ignored. Input
        // shorter than 7 characters is rejected above.
        String frontContent = content.substring(0, 6);
        String backContent = content.substring(size - 7);
        boolean alphaOk = Pattern.matches("^[0-9]*$", frontContent);
        boolean numericOk = Pattern.matches("^[0-9]*$", backContent);
        if(alphaOk && numericOk) {
            String personalCode = frontContent + backContent;
            // The 13th digit is the check digit. The first 12 are weighted 2..9, 2..5 by
            // PERSONAL_CODE_CRC.
            int lastCode = Integer.parseInt(personalCode.substring(12, 13));
            int count = 0;
            for(int i = 0; 12 > i; i++) {
                String code = personalCode.substring(i, i + 1);
                count += (Integer.parseInt(code) * PERSONAL_CODE_CRC[i]);
            }
            // The weighted sum is reduced mod 11, e.g. a sum of 123 leaves 2, giving 11 - 2 = 9; a
            // remainder of 0 or 1 gives 11 or 10, whose last digit is the check digit.
            int currCode = (11 - count % 11) % 10;
            return lastCode == currCode;
        }
        return false;
    }

    /**
     * phoneNumber check
     * @param content
     * @return
     */
    public static boolean isPhoneNumber(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // The first three characters must be 010, 011 or 016 to 019; input shorter than three
        // characters is no phone number.
        if(content.length() < 3 || !Pattern.matches("^01(?:0|1|[6-9])", content.subSequence(0, 3))) {
            return false;
        }
        // Only digits are counted, so separators are allowed: "010-1234-5678" has 11.
        int size = getDigit(content).length();
        return size >= 10 && size <= 11;
    }

    /**
     * 轉換為byte
     *
     * @param content
     * @return
     */
    public static byte[] toByteArray(String content) {
        if(TextUtils.isEmpty(content)) {
            return null;
        }
        // An odd trailing character is dropped. "0aff" gives {0x0a, -1}. Non-hex pairs throw
        // NumberFormatException.
        byte[] value = new byte[content.length() / 2];
        for(int i = 0; value.length > i; i++) {
            String tmpHexValue = content.substring(i * 2, (i * 2) + 2);
            value[i] = (byte)Integer.parseInt(tmpHexValue, 16);
        }
        return value;
    }

    /**
     * byte 為 hex 字串
     *
     * @param value
     * @return
     */
    public static String toHex(byte[] value) {
        byte[] hexText = new byte[2 * value.length];
        int index = 0;
        for(byte b : value) {
            // Masking maps negative bytes to 0..255 so both table indexes stay in range; -1
            // becomes "ff", high nibble first.
            int v = b & 0xFF;
            hexText[index++] = HEX_CHAR_TABLE[v >>> 4];
            hexText[index++] = HEX_CHAR_TABLE[v & 0xF];
        }
        try {
            return new String(hexText, "ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 轉換為千分位數字格式
     * @param value
     * @return
     */
    public static String toNumFormat(int value) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(value);
    }

    /**
     * 轉換為千分位數字格式
     * @param value
     * @return
     */
    public static String toNumFormat(long value) {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(value);
    }

    /**
     * 轉換為千分位數字格式
     * @param value
     * @return
     */
    public static String toNumFormat(String value) {
        long numValue;
        try {
            // Input that is not a whole number is returned unchanged; "1234567" becomes
            // "1,234,567".
            numValue = Long.parseLong(value);
        } catch (Exception e) {
            return value;
        }
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(numValue);
    }
}
