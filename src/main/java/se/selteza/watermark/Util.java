/*
 * Static helpers that convert between hex strings, int byte arrays, bit strings and boolean
 * arrays. Settings uses them to parse patterns, and Finder uses them to turn payloads into text.
 */
package se.selteza.watermark;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    private static Pattern hexPattern = Pattern.compile("[0-9A-Fa-f]+");

    static char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static int[] hex2intArray(String hexString) {
        Matcher matcher = hexPattern.matcher(hexString);
        // Accepts only a non-empty run of hex digits of even length, otherwise throws; "0aFF"
        // gives {10, 255}.
        if (matcher.matches() && (hexString.length() % 2 == 0)) {
            int[] intArray = new int[hexString.length() / 2];

            for (int i = 0; i < intArray.length; i++) {
                intArray[i] = Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
            }

            return intArray;
        } else {
            throw new IllegalArgumentException("Invalid hex string");
        }
    }

    public static String intArray2hex(int[] intArray) {
        StringBuffer sb = new StringBuffer(intArray.length * 2);
        // Only the low 8 bits of each value are used, and digits come out in upper case: 255 gives
        // "FF", 300 gives "2C".
        for (int i = 0; i < intArray.length; i++) {
            // look up high nibble char
            sb.append(hexChar[(intArray[i] & 0xf0) >>> 4]);

            // look up low nibble char
            sb.append(hexChar[intArray[i] & 0x0f]);
        }

        return sb.toString();
    }

    public static String getBitString(boolean[] arr, int start, int length) {
        StringBuilder sb = new StringBuilder();

        // Stops at the array's end, so the result can be shorter than length.
        for (int i = 0; i < length && start + i < arr.length; i++) {
            sb.append(arr[start + i] ? "1" : "0");
        }

        return sb.toString();
    }

    public static String booleanArray2hex(boolean[] booleanArray) {
        // One hex digit for each 4 bits, leading zeros kept, e.g. 00001111 gives "0f".
        return boolean2hex(getBitString(booleanArray, 0, booleanArray.length),
                (booleanArray.length + 3) / 4);
    }

    public static String boolean2hex(String booleanString, int padToLength) {
        // An empty string is rejected too, so an empty boolean array cannot be converted.
        if (!booleanString.matches("[01]+")) {
            throw new IllegalArgumentException("Not a boolean string");
        }

        BigInteger big = new BigInteger(booleanString, 2);
        // BigInteger drops leading zeros and prints lower case, so "0001" gives "1", and the loop
        // below pads it back to the requested width; a negative padToLength returns it unpadded.
        String hex = big.toString(16);

        if (padToLength > -1) {
            int length = hex.length();
            for (int i = 0; i < padToLength - length; i++) {
                hex = "0" + hex;
            }
            return hex;
        }

        return hex;
    }
}
