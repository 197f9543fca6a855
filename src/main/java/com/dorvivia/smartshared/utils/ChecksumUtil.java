package com.dorvivia.smartshared.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a local file, in the form the server gives its md5 values: 32 lower-case hex digits.
 */
public class ChecksumUtil {

    /**
     * Returns null when the file cannot be read.
     */
    public static String calculateMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so it never has to fit in memory.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x pads each byte and prints it unsigned: 10 gives "0a" and -1 gives "ff". The
                // 16 digest bytes make 32 digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * True when the file's MD5 equals the expected one; false for a null expected value or an
     * unreadable file.
     */
    public static boolean verifyMd5(String expectedMd5, File file) {
        String actualMd5 = calculateMd5(file);
        // The comparison is case-sensitive, so an upper-case expected value never matches.
        return actualMd5 != null && actualMd5.equals(expectedMd5);
    }
}
