package com.ralnevan.ww.android.network.util;

/**
 * A request kept in the "requests" store to be sent again.
 */
public final class Request
{
    private final int id;
    private final String payload;

    public Request(int id, int priority, String type, String payload)
    {
        this.id = id;
        this.payload = payload;
    }

    public int getId()
    {
        return id;
    }

    public String getBody()
    {
        return payload;
    }
}
