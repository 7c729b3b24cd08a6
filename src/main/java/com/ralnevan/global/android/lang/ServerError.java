package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * An error that the server reported, with the server's own code.
 */
@PublicAPI
public class ServerError extends Error {

	private static final long serialVersionUID = 1L;

	public ServerError(int code, String description) {
		super(code, description, null);
	}

	public ServerError(int code, String description, Throwable cause) {
		super(code, description, cause);
	}
}
