package com.ralnevan.ww.android.bank.iab;

/**
 * Result of an in-app billing operation: the billing service's response code
 * (0 = OK, 1 = user cancelled, ...) or one of IabHelper's own negative codes,
 * with a message.
 */
public class IabResult
{
	private final int response;
	private final String message;

	IabResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public int getResponse()
	{
		return response;
	}

	public boolean isSuccess()
	{
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
