/*
 * Builds a RequestFactory from a session store, session and client identifiers, and a target
 * environment.
 */
package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.util.SessionStore;

public interface ClientFactory
{
    RequestFactory create(SessionStore store, String sessionId, String bankStoreVisitId, String clientKey, String clientVersion, String targetEnvEnum);
}
