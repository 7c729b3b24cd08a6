/*
 * Static hashing helpers for request signing: a SHA-1 hex digest, and a Base64 HMAC-SHA1 signature
 * that OAuthHeader uses to sign its base string.
 */
package com.ralnevan.ww.android.network.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.ralnevan.global.android.util.Base64;
import com.ralnevan.global.android.util.Logger;

public final class Crypt
{
    /**
     * Computes the SHA-1 hash of the string parameter as a 40-digit hex string.
     */
    public static String sha1Hex(String text)
    {
        String encryptedString = null;

        MessageDigest md;

        try
        {
            md = MessageDigest.getInstance("SHA-1");

            md.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(text.getBytes());

            byte[] sha1hash = md.digest();

            // BigInteger(1, ...) reads the digest as a positive number and %040x pads it to 40
            // digits, so a digest starting with byte 0x00 keeps its leading zeros.
            encryptedString = String.format("%040x", new BigInteger(1, sha1hash));
            Logger.verbose("Crypt", "sha-1 format  :" + encryptedString);
            // toHex is only used here, to log a second rendering for comparison.
            Logger.verbose("Crypt", "sha-1 conv hex:" + toHex(sha1hash));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }

        // Null when SHA-1 is unavailable.
        return encryptedString;
    }

    private static String toHex(byte[] in)
    {
        StringBuffer out = new StringBuffer();

        for (int i = 0, len = in.length; i < len; ++i)
        {
            out.append(Integer.toHexString((in[i] >> 4) & 0xF));
            out.append(Integer.toHexString(in[i] & 0x0F));
        }

        return out.toString();
    }

    /**
     * Signs base_string with key, Base64-encodes the raw MAC and trims whitespace; on any
     * exception the stack trace is printed and the initial digest is returned.
     */
    public static String hmacSha1(String key, String base_string)
    {
        String digest = "";

        try
        {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(base_string.getBytes());
            String result = null;

            byte[] encodeBase64 = Base64.encode(rawHmac, 2);
            result = new String(encodeBase64);
            digest = result.trim();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return digest;
    }
}
