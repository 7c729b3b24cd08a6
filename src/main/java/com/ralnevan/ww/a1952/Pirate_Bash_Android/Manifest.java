/*
 * Holds the fully qualified names of two app-specific permissions as string constants for use in
 * code.
 */
package com.ralnevan.ww.a1952.Pirate_Bash_Android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ralnevan.ww.a1952.Pirate_Bash_Android.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE = "com.ralnevan.ww.a1952.Pirate_Bash_Android.permission.RECEIVE_ADM_MESSAGE";
	}
}
