/*
 * The three outcomes a dismissable call reports: success, dismiss or error.
 */
package com.ralnevan.global.android.lang;

import com.ralnevan.annotations.proguard.PublicAPI;

@PublicAPI
public enum DismissableAPIStatus {
	success,
	dismiss,
	error
}
