/*
 * Static string helpers: a digest-to-hex routine and a key-masked hex encoding.
 */
package ru.garvezo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

/**
 * Различные вспомогательные функции
 */
public class Utils {
    public static String MD5(String string) {
        // Null or empty input returns an empty string before MessageDigest is used; a missing
        // algorithm also yields an empty string.
        if(string == null || string.isEmpty())
            return "";
        String hashedString;
        String algorithm = "";

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // getBytes() uses the platform default charset, so non-ASCII input can produce
            // different bytes on different devices.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            Formatter formatter = new Formatter(hexString);
            for (byte b : messageDigest)
                formatter.format("", b);
            formatter.close();
            hashedString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            hashedString = "";
        }
        return hashedString;
    }

    public static String xor(String input, String strKey) {
        // Prefixes the decimal length, so "abc" is processed as "3abc"; an empty key makes
        // charAt(0) throw.
        String inputWithLen = String.valueOf(input.length()) + input;
        int inputLen = inputWithLen.length();
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        int lkey = strKey.length();
        char[] hexdigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int i = 0, pwdIndex = 0; i < inputLen; i++) {

            int t = inputWithLen.charAt(i);
            int k = strKey.charAt(pwdIndex);
            pwdIndex++;
            pwdIndex = pwdIndex % lkey;
            // Masking with 0xA keeps only bits 1 and 3 of the key char: for example, 'k' (0x6B)
            // becomes 0x0A and turns 'a' (0x61) into 0x6B, written "6b".
            k = k & 0xA;
            t = t ^ k;

            // Only the low byte survives, so each char yields exactly two lowercase hex digits.
            byte b = (byte) t;
            f.format("%c", hexdigits[(b >> 4) & 0x0f]);
            f.format("%c", hexdigits[b & 0x0f]);
        }
        f.close();
        return sb.toString();
    }
}
