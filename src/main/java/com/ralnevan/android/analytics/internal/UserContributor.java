/*
 * Writes the user id and plus value given at construction onto every event. EventReporterSession
 * adds one of these on login, replacing any existing one, and removes them on logout.
 */
package com.ralnevan.android.analytics.internal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes in a UID and PLUS property
 */
public final class UserContributor implements PropertyWriter
{

    private long uid;
    private String plus;

    public UserContributor(long uid, String plus)
    {
        this.uid = uid;
        this.plus = plus;
    }

    @Override
    public void write(JSONObject props) throws JSONException
    {
        props.put("uid", uid);
        // With org.json, putting a null value removes the key, so a null plus leaves no "plus"
        // field.
        props.put("plus", plus);
    }


}
