/*
 * Checked exception that the auth and profanity calls report to their callbacks as a
 * not-initialized error.
 */
package com.ralnevan.ww.android.network.lang;

public class InvalidCredentialsConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;
}
