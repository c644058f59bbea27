/*
 * Checks only the format of an address and a port string, by splitting on dots and testing each
 * piece's digits and numeric range.
 */
package com.mp;

public class MPUtils {

    /* 1: ip 为点分 IPv4 地址且端口在 1-65535 之间；否则 0。只校验格式，不连接服务器 */
    public static int checkIp(String serverIP, String serverPort) {
        if (serverIP == null || serverPort == null)
            return 0;
        // Limit -1 keeps trailing empty pieces, so "1.2.3." splits into four parts and the empty
        // last one then fails inRange.
        String[] parts = serverIP.split("\\.", -1);
        if (parts.length != 4)
            return 0;
        for (String part : parts) {
            if (!inRange(part, 3, 0, 255))
                return 0;
        }
        return inRange(serverPort, 5, 1, 65535) ? 1 : 0;
    }

    private static boolean inRange(String number, int maxDigits, int min, int max) {
        // Capping the digit count before parseInt prevents overflow; leading zeros pass, so "010"
        // reads as 10.
        if (number.length() == 0 || number.length() > maxDigits)
            return false;
        for (int i = 0; i < number.length(); i++) {
            // Testing each character rejects signs such as "+80", which parseInt alone would
            // accept.
            if (number.charAt(i) < '0' || number.charAt(i) > '9')
                return false;
        }
        int value = Integer.parseInt(number);
        return value >= min && value <= max;
    }
}
