package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

public class VerifyCodec {
    public static final byte[] PAD_BYTES = new byte[]{'?', '?', '?', '?', '?', '?', '?', '?', '?', '?'};
    public static boolean enabled = false;

    /**
     * Pads input shorter than 10 bytes with '?' and keeps the first 10 bytes of longer input, then adds a check byte and its complement so
     * bytes 10 and 11 sum to 127. Example: "ab" becomes "ab" + 8 × '?' + 2 check bytes.
     */
    public static String appendVerifyBytes(String str) {
        if (!enabled)
            return str;

        byte[] result = new byte[12];
        byte[] strBytes = str.getBytes();
        if (strBytes.length < 10) {
            System.arraycopy(strBytes, 0, result, 0, strBytes.length);
            System.arraycopy(PAD_BYTES, 0, result, strBytes.length, 10 - strBytes.length);
        } else {
            System.arraycopy(strBytes, 0, result, 0, 10);
        }

        result[10] = currentCheckByte();
        result[11] = (byte) (127 - result[10]);
        Log.i("test_data", "verify_time==" + result[11]);

        return new String(result);
    }

    /**
     * Result is two letters from the check bytes mod 26 plus input bytes 0..3. Example: 60 and 67
     * give "IP". The fixed code returns when disabled, when the length isn't 12 or when the sum
     * fails.
     */
    public static String makeVerifyCode(String str) {
        if (!enabled)
            return "2846";

        byte[] bytes =  str.getBytes();
        byte[] result = new byte[6];
        if (bytes.length == 12) {
            if (((bytes[10] & 0xFF) + (bytes[11] & 0xFF)) != 127) {
                return "2846";
            }
            result[0] = (byte) (('A' + (bytes[10] & 0xFF) % 26) & 0xFF);
            result[1] = (byte) (('A' + (bytes[11] & 0xFF) % 26) & 0xFF);
            // copy bytes[0..3] to result
            System.arraycopy(bytes, 0, result, 2, 4);
            return new String(result);
        } else {
            return "2846";
        }
    }

    /**
     * Sum of the two-digit year, month 1..12, hour and minute, narrowed to a byte.
     */
    public static byte currentCheckByte() {
        // 当前时间校验字符为(年代月小时分钟)分别对应数据
        Calendar calendar = Calendar.getInstance();
        int total = (byte)( ((byte) (calendar.get(Calendar.YEAR) % 100)) + ((byte) (calendar.get(Calendar.MONTH) + 1)) + ((byte) calendar.get(Calendar.HOUR_OF_DAY)) + ((byte) calendar.get(Calendar.MINUTE)));
        if (total > 127) {
            total = (byte) (total - 127);
        }
        Log.i("test_data", "total_time==" + total);

        return (byte)total;
    }

    /**
     * Strips only a 12-byte string whose check pair sums to 127, keeping the text of its first 10
     * bytes before the first '?'. Empty input gives null.
     */
    public static String stripVerifyBytes(String str) {
        if (!enabled) {
            return str;
        }

        if (TextUtils.isEmpty(str)) return null;

        byte[] strBytes = str.getBytes();
        if (strBytes.length == 12
                && ((strBytes[10] & 0xFF) + (strBytes[11] & 0xFF)) == 127) {
            return new String(strBytes, 0, 10).split("\\?")[0];
        } else {
            return str;
        }
    }
}
