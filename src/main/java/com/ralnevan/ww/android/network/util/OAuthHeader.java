/*
 * Builds an OAuth 1.0 HMAC-SHA1 Authorization header from a SessionStore's credentials and the
 * request's method, URL and parameters. buildHeader drives the work once per instance:
 * collectParams encodes the caller's parameters and the oauth_ parameters, baseString sorts and
 * joins them into the signature base string, Crypt.hmacSha1 signs it, and the signature is
 * appended last. The header lists only the oauth_ parameters, in insertion order; the caller's
 * parameters affect only the signature.
 */
package com.ralnevan.ww.android.network.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.Pair;

public final class OAuthHeader
{
    /**
     * baseParams feeds the signature base string and gets sorted in place; authParams becomes the
     * header and keeps its order.
     */
    private ArrayList<Pair<String, String>> baseParams = new ArrayList<Pair<String, String>>();
    private ArrayList<Pair<String, String>> authParams = new ArrayList<Pair<String, String>>();    

    private SessionStore session;
    private String header;    
    private String nonce;
    private String timestamp;

    public OAuthHeader(SessionStore session)
    {
        this.session = session;
        header = null;
        nonce = null;
    }

    public String buildHeader(String method, String url, ArrayList<Pair<String, String>> callbackParams)
    {
        // The first result is cached, so later calls on the same instance return it unchanged
        // whatever method, URL or parameters they pass; each request therefore needs its own
        // instance.
        if (header == null)
        {
            header = null;
            baseParams = new ArrayList<Pair<String, String>>();
            authParams = new ArrayList<Pair<String, String>>();
            collectParams(method, url, callbackParams);

            String status = "OAuth ";
            int counter = 0;
            for (Pair<String, String> res : authParams)
            {
                String param = res.first;
                if (counter != 0)
                    status += ",";
                // Example: pairs (oauth_nonce, x) and (oauth_version, 1.0) give OAuth
                // oauth_nonce="x",oauth_version="1.0".
                status += param + "=\"" + res.second + "\"";
                counter++;
            }
            header = status;
        }
        return header;
    }
    
    private void collectParams(String method, String url, ArrayList<Pair<String, String>> callbackParams)
    {
        try
        {
            for (Pair<String, String> res : callbackParams)
            {
                String name = res.first;
                String value = res.second;
                // Null values stay null, and they sort and join as the text null.
                if (value != null)
                    value = URLEncoder.encode(value, "UTF-8");
                baseParams.add(new Pair<String, String>(URLEncoder.encode(name, "UTF-8"), value));                
            }

            authParams.add(new Pair<String, String>("oauth_consumer_key", URLEncoder.encode(session.getConsumerKey(), "UTF-8")));
            authParams.add(new Pair<String, String>("oauth_nonce", URLEncoder.encode(nonce(), "UTF-8")));
            authParams.add(new Pair<String, String>("oauth_signature_method", URLEncoder.encode("HMAC-SHA1", "UTF-8")));
            // Uses the timestamp field when it is set, else the current time in whole seconds
            // since the epoch.
            authParams.add(new Pair<String, String>("oauth_timestamp", URLEncoder.encode((timestamp != null) ? timestamp : Long.toString(TimeUnit.SECONDS.convert(new Date().getTime(), TimeUnit.MILLISECONDS)), "UTF-8")));
            authParams.add(new Pair<String, String>("oauth_token", URLEncoder.encode(session.getOauthToken(), "UTF-8")));
            authParams.add(new Pair<String, String>("oauth_verifier", URLEncoder.encode(session.getVerifier(), "UTF-8")));
            authParams.add(new Pair<String, String>("oauth_version", URLEncoder.encode("1.0", "UTF-8")));            

            baseParams.addAll(authParams);

            String baseString = baseString(method, url, baseParams);

            // Get the signature
            String signature = percentEncode(session.getConsumerSecret(), "UTF-8") + "&" + percentEncode(session.getOauthSecret(), "UTF-8");
            // The key is the encoded consumer secret and token secret joined by an ampersand; the
            // Base64 signature is URL-encoded before it is stored.
            String hashString = Crypt.hmacSha1(signature, baseString);

            Pair<String, String> oauthSigPair = new Pair<String, String>("oauth_signature", URLEncoder.encode(hashString, "UTF-8"));

            // Added after signing, so the signature never covers itself and appears last in the
            // header.
            baseParams.add(oauthSigPair);
            authParams.add(oauthSigPair);
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug("OAuth", "addAuthenticationHeader: the UTF-8 isn't available on the host system", e);        	
        }
    }

    private String baseString(String method, String url, ArrayList<Pair<String, String>> baseParams)
    {
        // Sorting on name, then a space, then value orders by name first, because the space sorts
        // below letters and digits; for example, a b precedes ab x.
        Collections.sort(baseParams, new Comparator<Object>()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                Pair<String, String> pair1 = (Pair<String, String>) o1;
                Pair<String, String> pair2 = (Pair<String, String>) o2;
                String v1 = pair1.first + " " + pair1.second;
                String v2 = pair2.first + " " + pair2.second;

                return v1.compareTo(v2);
            }
        });

        String params = "";
        int counter = 0;
        for (Pair<String, String> res : baseParams)
        {
            if (counter != 0)
                params += "&";
            // Parameters are already URL-encoded, so the joined string is encoded a second time
            // below.
            params += res.first + "=" + res.second;
            counter++;
        }

        String signatureBaseString = "";
        try
        {
            signatureBaseString = URLEncoder.encode(method, "UTF-8") + "&";
            signatureBaseString += URLEncoder.encode(url, "UTF-8") + "&";
            // Example: a value a b is encoded to a+b in collectParams, percentEncode turns that
            // into a%20b, and its final encode gives a%2520b.
            signatureBaseString += percentEncode(params, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.debug("OAuth", "getBaseString: the UTF-8 isn't available on the host system", e);
        }
        return signatureBaseString;
    }

    private String nonce()
    {
        // A stored nonce is reused; otherwise six characters are drawn from the table with
        // SecureRandom, and the result is not stored, so each call yields a new value.
        if (nonce != null)
        {
            return nonce;
        }

        char[] validChars = {
                0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38,
                0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48,
                0x49, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f, 0x50, 0x51,
                0x52, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x54, 0x5a,
                0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
                0x6b, 0x6c, 0x6d, 0x6e, 0x6f, 0x70, 0x71, 0x72, 0x73,
                0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a
        };

        int valid = validChars.length;

        int nonceLength = 6;
        StringBuffer nonceBuffer = new StringBuffer(nonceLength);
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < nonceLength; i++)
        {
            nonceBuffer.append((char) validChars[random.nextInt(valid)]);
        }

        return new String(nonceBuffer);
    }

    private static String percentEncode(String value, String encoding) throws UnsupportedEncodingException
    {
        // Each replacement inserts a percent escape that URLEncoder then encodes again as %25 plus
        // the hex digits, so an input + comes out as %2520.
        value = value.replaceAll("\\+", "\\%20");
        value = value.replaceAll("!", "\\%21");
        value = value.replaceAll("\\*", "\\%2A");
        value = value.replaceAll("'", "\\%27");
        value = value.replaceAll("\\(", "\\%28");
        value = value.replaceAll("\\)", "\\%29");
        return URLEncoder.encode(value, encoding);
    }
}
