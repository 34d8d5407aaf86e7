/*
 * Turns a string into an uppercase hexadecimal MD5 or SHA-1 digest of its bytes in the platform
 * default charset. Both methods print the stack trace and return null when the algorithm is
 * unavailable, and sha1 also passes its result to Log.d.
 */
package com.calletro.hash;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * The following function is to create a MD5 hash string.
     */
    public static String md5(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = base.getBytes();
            digest.update(bytes, 0, bytes.length);

            StringBuilder hex = new StringBuilder(16);
            int i = 0;
            for (byte b : digest.digest()) {
                // MD5 yields 16 bytes, so the counter runs from 0 to 15 and every byte is
                // appended, giving 32 characters.
                if(i++ > 15) {
                    break;
                } else {
                    // "%02X" pads to two uppercase digits and treats the byte as unsigned: 0x0A
                    // gives "0A" and -1 gives "FF".
                    hex.append(String.format("%02X", b));
                }
            }

            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String sha1(String base) {
        String hash = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(base.getBytes());
            byte[] hashData = digest.digest();

            StringBuilder sha = new StringBuilder();
            for(byte b : hashData) {
                sha.append(String.format("%02X", b));
            }

            hash = sha.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Log.d("SHA1" , hash);
        return hash;
    }
}
