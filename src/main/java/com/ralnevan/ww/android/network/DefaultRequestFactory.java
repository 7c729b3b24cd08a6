package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.SessionStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the clients for the platform's servers; each request carries the ids it is given as plain headers.
 */
public final class DefaultRequestFactory implements RequestFactory
{
    private final SessionStore store;
    /**
     * Insertion order is the order the headers are sent. Null ids stay in the map and are skipped
     * per request. The same map goes to every client made here.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public DefaultRequestFactory(SessionStore store, String sessionId, String bankStoreVisitId, String clientKey, String clientVersion, String targetEnvEnum)
    {
        this.store = store;
        headers.put("X-Ralnevan-Session-Id", sessionId);
        headers.put("X-Ralnevan-Visit-Id", bankStoreVisitId);
        headers.put("X-Ralnevan-Client-Key", clientKey);
        headers.put("X-Ralnevan-Client-Version", clientVersion);
        headers.put("X-Ralnevan-Target-Env", targetEnvEnum);
    }

    /**
     * @throws InvalidCredentialsConfigurationException for an unknown type, or a social client before the consumer key is set
     */
    @Override
    public RalnevanHttpClient createClient(int type) throws InvalidCredentialsConfigurationException
    {
        // Only types 1 and 2 are valid. Only type 1 needs a consumer key, and that key must be
        // non-null.
        if ((type != 1 && type != 2) || (type == 1 && store.getConsumerKey().length() == 0))
        {
            throw new InvalidCredentialsConfigurationException();
        }
        return new RalnevanHttpClient(type, store, headers);
    }
}
