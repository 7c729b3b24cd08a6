package com.ralnevan.android.analytics.internal;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple sink that is only used to validate (recursively) how big a
 * "payload" is.
 *
 * If this is ever added to an events write set, ANY messages that are written
 * that are deemed to be too big, will be thrown as exception. This is used
 * to check if an analytics message is too big.
 *
 * 1. If any string is larger than 1024 characters, an exception is thrown
 * 2. If the overall JSON string is larger than 2048 bytes (UTF-8), an exception is thrown.
 * 3. Arrays are not allowed.
 */
public final class PayloadValidator implements PropertyWriter
{

    final int maxTotalBytes = 2048;
    final int maxValueChars = 1024;

    /**
     * Strings are limited in chars, but the total in UTF-8 bytes. For example, 700 three-byte
     * chars pass the 1024 limit, yet at 2100 bytes exceed 2048. Nested objects are checked too,
     * each against the limit alone. Numbers and booleans are not checked alone.
     */
    @Override
    public void write(JSONObject props) throws Exception
    {
        for (Iterator<?> keys = props.keys(); keys.hasNext();)
        {
            String key = (String) keys.next();
            Object value = props.get(key);
            if (value instanceof String)
            {
                String str = (String) value;
                if (str.length() > maxValueChars)
                {
                    throw new Exception("Value of:" + key + " larger than " + maxValueChars);
                }
            }
            else if (value instanceof JSONObject)
            {
                write((JSONObject) value);
            }
            else if (value instanceof JSONArray)
            {
                // An array anywhere, even nested, rejects the whole event.
                throw new Exception("Arrays are not allowed ");
            }
        }
        String objectStr = props.toString();

        if (objectStr.getBytes("UTF8").length > maxTotalBytes)
        {
            // Over 2048 bytes means at least 512 chars, so substring(0, 20) stays in range.
            throw new Exception("Object is ('" + objectStr.substring(0, 20) + " ... ') is bigger than " +
                                maxTotalBytes + " bytes");
        }
    }

}
