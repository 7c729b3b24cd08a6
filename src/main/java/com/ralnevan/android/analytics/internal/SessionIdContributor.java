package com.ralnevan.android.analytics.internal;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes in an "SID" property, with a value for each session
 */
public final class SessionIdContributor implements PropertyWriter
{

    /**
     * The sanitized session type (max 8 chars) followed by a random suffix.
     */
    private String sessionId;
    /**
     * Shared by all sessions.
     */
    private static SecureRandom random = new SecureRandom();

    public SessionIdContributor(String type)
    {
        // A null type gives an empty prefix. Example: "game-client" becomes "GAMECLIENT", then
        // "GAMECLIE".
        String prefix = type == null ? "" : type;
        prefix = FieldSanitizer.sanitize(prefix);
        // Max 8 chars.
        prefix = (prefix.length() > 8) ? prefix.substring(0, 8) : prefix;
        // 512 random bits in base 32 give up to 103 digits (512 / 5 = 102.4), so sessions of the
        // same type differ.
        String suffix = new BigInteger(512, random).toString(32);
        this.sessionId = prefix + suffix;
    }

    public String getSessionId()
    {
        return this.sessionId;
    }

    @Override
    public void write(JSONObject props) throws JSONException
    {
        props.put("sid", sessionId);
    }


}
