package com.ralnevan.android.ndk.interop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's native library in tests: the Robolectric shadows of the *Proxies classes record each call
 * of a native method here, by its name and arguments.
 */
public final class NativeSide {

	/**
	 * Shared by all tests in the process. Call clear() to start from nothing. It is synchronized
	 * because background threads record into it.
	 */
	private static final List<Object[]> calls = new ArrayList<Object[]>();

	public static synchronized void record(String method, Object... args) {
		// Stored as [name, arg1, arg2, ...]: for "m" called with (1, 2) this is ["m", 1, 2].
		Object[] call = new Object[args.length + 1];
		call[0] = method;
		System.arraycopy(args, 0, call, 1, args.length);
		calls.add(call);
	}

	public static synchronized void clear() {
		calls.clear();
	}

	/** The arguments of the latest call of the method, or null. */
	public static synchronized Object[] last(String method) {
		// Searches newest first and returns a copy of the arguments without the name.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i)[0].equals(method)) {
				Object[] args = new Object[calls.get(i).length - 1];
				System.arraycopy(calls.get(i), 1, args, 0, args.length);
				return args;
			}
		}
		return null;
	}

	public static synchronized int count(String method) {
		int n = 0;
		for (Object[] call : calls) {
			n += call[0].equals(method) ? 1 : 0;
		}
		return n;
	}

	/** How long a wait lasts before it fails: generous, as it only costs time when a test fails. */
	public static final long WAIT_MILLIS = 30000;

	/** Runs the main looper until the method has been called, and returns its arguments (fails after WAIT_MILLIS). */
	public static Object[] await(String method) {
		awaitTrue("native " + method + " to be called", () -> last(method) != null);
		return last(method);
	}

	/** Runs the main looper until the condition holds (fails after WAIT_MILLIS, naming what was awaited). */
	public static void awaitTrue(String what, BooleanSupplier condition) {
		// The condition is checked before each pause, so one that already holds returns without
		// touching the looper. The deadline is checked only between pauses.
		long end = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idleBriefly();
		}
	}

	/** Lets background threads run a little, then runs what they posted to the main looper. */
	public static void idleBriefly() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interrupt becomes unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
