package com.ralnevan.ww.android.network;

import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

/**
 * DefaultRequestFactory rejects any other type with InvalidCredentialsConfigurationException.
 */
public interface RequestFactory
{
    /**
     * @param type 1 for the social API, 2 for the bank
     */
    RalnevanHttpClient createClient(int type) throws InvalidCredentialsConfigurationException;
}
