package com.ralnevan.ww.android.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * What to send: method, path (relative to the client's base, may hold a query, or absolute), query parameters,
 * body and headers. It can be sent again.
 */
public final class HttpRequest
{
    private String method = "GET";
    private String path;
    private String query = "";
    private HttpEntity body;
    private final List<BasicHeader> headers = new ArrayList<BasicHeader>();

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getMethod()
    {
        return method;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void addQueryParam(String name, String value)
    {
        try
        {
            query += (query.length() == 0 ? "" : "&") + URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return the added query parameters, URL-encoded and joined with '&', or "" when none
     */
    public String getQuery()
    {
        return query;
    }

    public void setBody(HttpEntity body)
    {
        this.body = body;
    }

    public HttpEntity getBody()
    {
        return body;
    }

    public void setHeader(String name, String value)
    {
        headers.add(new BasicHeader(name, value));
    }

    public List<BasicHeader> getHeaders()
    {
        return headers;
    }
}
