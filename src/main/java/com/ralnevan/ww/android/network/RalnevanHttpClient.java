package com.ralnevan.ww.android.network;

import com.ralnevan.global.android.util.Pair;
import com.ralnevan.ww.android.network.util.OAuthHeader;
import com.ralnevan.ww.android.network.util.SessionStore;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.methods.RequestBuilder;

/**
 * BackgroundHttpClient for the platform's servers: type 1 (social) signs each request with an OAuth 1 header,
 * type 2 (bank) sends the OAuth 2 token. Made by a RequestFactory.
 */
public final class RalnevanHttpClient extends BackgroundHttpClient
{
    private final int type;
    private final SessionStore store;
    private final Map<String, String> headers;
    private String oauth2Token;

    /**
     * @param headers sent with each request; entries with a null value are left out
     */
    public RalnevanHttpClient(int type, SessionStore store, Map<String, String> headers)
    {
        this.type = type;
        this.store = store;
        // The map is kept, not copied, so later changes to it reach the next request.
        this.headers = headers;
    }

    public void setUrl(String url)
    {
        setBaseUri(url);
    }

    public void setBaseUrl(String baseUrl)
    {
        setBaseUri(baseUrl);
    }

    /**
     * Sends this token from now on instead of the SessionStore's.
     */
    public void setOauth2Token(String oauth2Token)
    {
        this.oauth2Token = oauth2Token;
    }

    @Override
    protected void authorize(RequestBuilder builder, String method, String url) throws Exception
    {
        for (Map.Entry<String, String> header : headers.entrySet())
        {
            if (header.getValue() != null)
            {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // Any type other than 1 gets the Bearer header.
        if (type == 1)
        {
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            int q = url.indexOf('?');
            for (String param : (q < 0) ? new String[0] : url.substring(q + 1).split("&"))
            {
                int eq = param.indexOf('=');
                params.add(new Pair<String, String>(URLDecoder.decode((eq < 0) ? param : param.substring(0, eq), "UTF-8"),
                                                    (eq < 0) ? "" : URLDecoder.decode(param.substring(eq + 1), "UTF-8")));
            }
            // Signs the URL as built, before any ralnevan.server rewrite, so the signature covers
            // the configured host.
            builder.addHeader("Authorization", new OAuthHeader(store).buildHeader(method, (q < 0) ? url : url.substring(0, q), params));
        }
        else
        {
            builder.addHeader("Authorization", "Bearer " + ((oauth2Token != null) ? oauth2Token : store.getOauth2Token()));
        }
    }
}
