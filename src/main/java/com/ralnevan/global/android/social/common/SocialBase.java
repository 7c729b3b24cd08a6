/*
 * Stateless abstract base extended by the Appdata, Auth, Leaderboard, People and Profanity
 * implementations.
 */
package com.ralnevan.global.android.social.common;

abstract public class SocialBase {
	public static class Marker {
	}

	protected SocialBase() {
	}
}
