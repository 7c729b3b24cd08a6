package com.ralnevan.global.android.models;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specify that a field or method in an object should be exposed in JSON. The path is a dot-separated key in the
 * resulting JSON object.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface ExposeAsField {

	/**
	 * Dot-separated key; for example "a.b" puts the value at {"a": {"b": value}}.
	 */
	public String path();

}
