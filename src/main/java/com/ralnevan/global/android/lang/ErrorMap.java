/*
 * Pairs each error case with a fixed numeric code and an English description, which Error copies
 * when built from an entry. The codes fall into bands: 1 for unknown, 4xx for HTTP statuses,
 * 1001–1010 for common API and data problems, 3001–3002 for the bank, and 10001 and up for server,
 * network and screen states.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * The SDK's error codes. The web screens report 10001 (the page failed to load), 10002 (no network or
 * time-out) and 20003 (the screen was closed); HTTP statuses map to the 4xx codes.
 */
@PublicAPI
public enum ErrorMap {
	/**
	 * The only code outside the banded ranges, used when no more specific case applies.
	 */
	UNKNOWN_ERROR(1, "Unknown error"),
	BAD_REQUEST(400, "Bad request"),
	UNAUTHORIZED(401, "Unauthorized"),
	PERMISSION_DENIED(403, "Permission denied"),
	RECORD_NOT_FOUND(404, "Record not found"),
	COMMON_APIINVALID_SESSION(1001, "Invalid session"),
	COMMON_APIMETHOD_INVALID_ARGUMENT(1002, "Invalid argument"),
	COMMON_APIMETHOD_MISSING_ARGUMENT(1003, "Missing argument"),
	COMMON_APIMETHOD_NOT_SUPPORTED(1004, "Method not supported"),
	RALNEVAN_NOT_INITIALIZED(1005, "Ralnevan is not initialized"),
	NO_AUTH_TOKEN(1006, "No auth token"),
	INVALID_DATA(1007, "Invalid data"),
	MISSING_DATA(1008, "Missing data"),
	INVALID_URL_RESPONSE(1009, "Invalid URL response"),
	SERVER_UNEXPECTED_RESPONSE(1010, "Unexpected response from server"),
	BANK_ERROR_CREDIT_FAIL(3001, "Credit failed"),
	BANK_ERROR_INVALID_CREDENTIALS(3002, "Invalid credentials"),
	SERVER_ERROR(10001, "Server error"),
	NETWORK_UNAVAILABLE(10002, "Network unavailable"),
	UI_ACTIVITY_ALREADY_SHOWING(20001, "A screen is already showing"),
	UI_CLOSED(20003, "The screen was closed");

	private final int code;
	private final String description;

	/**
	 * Each code is unique, but the enum has no lookup from a code back to its entry.
	 */
	private ErrorMap(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
