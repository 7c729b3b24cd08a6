/*
 * A checked exception that carries a numeric code and a description, built from an ErrorMap entry
 * or given directly by subclasses. The code and both description fields stay mutable after
 * construction.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

/**
 * An error handed to a callback: a code and its description.
 */
@PublicAPI
public class Error extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;
	private String description;
	/**
	 * Starts equal to description, and changes only through its own setter.
	 */
	private String localizedDescription;

	public Error(ErrorMap error) {
		this(error.getCode(), error.getDescription(), null);
	}

	public Error(ErrorMap error, Throwable cause) {
		this(error.getCode(), error.getDescription(), cause);
	}

	protected Error(int code, String description, Throwable cause) {
		super(description, cause);
		this.code = code;
		this.description = description;
		this.localizedDescription = description;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Changes what getMessage and toString return, but leaves localizedDescription as it was.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocalizedDescription() {
		return localizedDescription;
	}

	public void setLocalizedDescription(String localizedDescription) {
		this.localizedDescription = localizedDescription;
	}

	@Override
	public String getMessage() {
		// Returns the current description field rather than the text passed to super, so
		// setDescription also changes the message.
		return description;
	}

	@Override
	public String toString() {
		// For example, new Error(ErrorMap.INVALID_DATA).toString() gives "Error 1007: Invalid
		// data".
		return "Error " + code + ": " + description;
	}
}
