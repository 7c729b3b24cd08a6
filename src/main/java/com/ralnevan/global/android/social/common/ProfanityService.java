/*
 * Contract for an asynchronous profanity check of one text string.
 */
package com.ralnevan.global.android.social.common;

public interface ProfanityService {
	void checkProfanity(String text,Profanity.ICheckProfanityCallback callback);
}
