package com.ralnevan.ww.android.network;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Sends an HttpRequest on a background thread and reports to the listener on the main thread: onStart, then
 * onSuccess(body, Set-Cookie value) for a 2xx answer (which reaches onSuccess(body) unless overridden),
 * onFailure(HttpResponseException, body) for any other status, onFailure(exception, null) when nothing came back;
 * then onFinish and release.
 */
public class BackgroundHttpClient
{
    /**
     * Shared by every instance unless setExecutor replaces it. A cached pool starts a new thread
     * whenever none is idle.
     */
    private static final ThreadPoolExecutor DEFAULT_EXECUTOR = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    /**
     * One client for all instances, with 30000 ms (30 s) connect and socket timeouts.
     */
    private static final CloseableHttpClient HTTP = HttpClients.custom().setDefaultRequestConfig(
            RequestConfig.custom().setConnectTimeout(30000).setSocketTimeout(30000).build()).build();

    private ThreadPoolExecutor executor = DEFAULT_EXECUTOR;
    private String baseUri;

    public void setExecutor(ThreadPoolExecutor executor)
    {
        this.executor = executor;
    }

    public void setBaseUri(String baseUri)
    {
        this.baseUri = baseUri;
    }

    public void execute(final HttpRequest request, final HttpResponseListener listener)
    {
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted before the work starts, so onStart always runs on the main thread ahead of the
        // outcome.
        main.post(() -> listener.onStart());
        executor.execute(() -> {
            Runnable outcome;
            try
            {
                String url = url(request);
                RequestBuilder builder = RequestBuilder.create(request.getMethod()).setUri(target(url)).setEntity(request.getBody());
                for (Header header : request.getHeaders())
                {
                    builder.addHeader(header);
                }
                // Runs after the request's own headers and receives the URL before target rewrites
                // it.
                authorize(builder, request.getMethod(), url);
                try (CloseableHttpResponse response = HTTP.execute(builder.build()))
                {
                    int status = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // EntityUtils uses the charset the response declares and falls back to UTF-8
                    // only when none is given.
                    String body = (entity == null) ? null : EntityUtils.toString(entity, "UTF-8");
                    Header cookie = response.getFirstHeader("Set-Cookie");
                    if (status >= 200 && status < 300)
                    {
                        outcome = () -> listener.onSuccess(body, (cookie == null) ? null : cookie.getValue());
                    }
                    else
                    {
                        HttpResponseException error = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                        outcome = () -> listener.onFailure(error, body);
                    }
                }
            }
            catch (Exception e)
            {
                // Also catches failures from URL building and from authorize, which then reach
                // onFailure with a null body.
                outcome = () -> listener.onFailure(e, null);
            }
            final Runnable result = outcome;
            main.post(() -> {
                result.run();
                listener.onFinish();
                listener.release();
            });
        });
    }

    /**
     * Adds what the server needs to know who sends; nothing here.
     *
     * @param url the URL as built, before the ralnevan.server setting applies
     */
    protected void authorize(RequestBuilder builder, String method, String url) throws Exception
    {
    }

    /**
     * The request's path resolved against the base (as java.net.URI.resolve does), with its query parameters.
     */
    private String url(HttpRequest request)
    {
        String path = request.getPath();
        String url = (path == null || path.length() == 0) ? baseUri
                   : (baseUri == null) ? path : URI.create(baseUri).resolve(path).toString();
        String query = request.getQuery();
        return (query.length() == 0) ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    /**
     * When the system property ralnevan.server (e.g. http://127.0.0.1:41234) is set, the URL with that scheme, host
     * and port, keeping its path and query; otherwise the URL as built.
     */
    static String target(String url)
    {
        String server = System.getProperty("ralnevan.server");
        if (server == null || server.length() == 0)
        {
            return url;
        }
        URI uri = URI.create(url);
        return server.replaceAll("/+$", "") + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
