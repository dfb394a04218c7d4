/*
 * Hashes strings to lowercase hex digests with MessageDigest and converts between byte arrays and
 * hex text. The crypto base class uses the two hex converters.
 */
package com.alvelix.util;

import java.security.MessageDigest;
import java.util.Arrays;

public class StringEncrypt {

	public static String encrypt(String algorithm, String data) {
		String resultString = null;
		try {
			// If getInstance or the digest throws, the returned value stays this copy of the input
			// rather than a digest. A null data gives null.
			resultString = new String(data);
			MessageDigest md = MessageDigest.getInstance(algorithm);
			resultString = byteArrayToHexString(md.digest(data.getBytes()));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultString;
	}

	public static String md5Encode(String message) {
		return encrypt("MD5", message);
	}
	
	/**
	 * "SHA" is the JCA name for SHA-1, and SHA1Encode passes the same name.
	 */
	public static String SHAEncode(String message) {
		return encrypt("SHA", message);
	}
	
	public static String SHA1Encode(String message) {
		return encrypt("SHA", message);
	}
	
	public static String SHA256Encode(String message) {
		return encrypt("SHA-256", message);
	}
	
	public static String SHA512Encode(String message) {
		return encrypt("SHA-512", message);
	}
	
	/**
	 * Reads two hex digits per byte in either case and skips spaces, CR and LF found between
	 * pairs. For example, "0A ff" gives {0x0A, (byte)0xFF}. Any other character, or a lone final
	 * digit, returns null.
	 */
	public static byte[] convertHexToBytes(String in) 
	{
        int len = in.length();
        // len/2 is an upper bound, and skipped whitespace leaves spare room that is trimmed at the
        // end.
        byte out[] = new byte[len/2];
        int offsetIn = 0;
        int offsetOut = 0;
        while (offsetIn < len)
        {
            char c = in.charAt(offsetIn);
            byte value;
            if (c >= '0' && c <= '9')
                   value = (byte) ((c - '0')  << 4);
            else if (c >= 'A' && c <= 'F')
                   value = (byte) ((c - 'A' + 10)  << 4);
            else if (c >= 'a' && c <= 'f')
                   value = (byte) ((c - 'a' + 10)  << 4);
            else if (c == ' ' || c == '\n' || c == '\r') {
                   offsetIn++;
                   continue;
            }
            else
            {
                   return null;
            }

            // Whitespace is only skipped before a high digit, so "0 A" returns null.
            if (offsetIn + 1 < len) {
                   offsetIn++;
                   c = in.charAt(offsetIn);
                   if (c >= '0' && c <= '9')
                           value = (byte) (value | ((c - '0')));
                   else if (c >= 'A' && c <= 'F')
                           value = (byte) (value | ((c - 'A' + 10)));
                   else if (c >= 'a' && c <= 'f')
                           value = (byte) (value | ((c - 'a' + 10)));
                   else
                   {
                           return null;
                   }
            }
            else {
                   return null;
            }

            out[offsetOut++] = value;
            offsetIn++;
        }

        return offsetOut < out.length ? Arrays.copyOf(out, offsetOut) : out;		
	}
	private static String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}

	private static String byteToHexString(byte b) {
		// Maps a signed byte to 0..255, so -1 becomes 255 and is written "ff".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
