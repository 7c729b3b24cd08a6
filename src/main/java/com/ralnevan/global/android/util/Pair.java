/*
 * Mutable holder for two values with null-tolerant equality and hashing. Its fields are public, so
 * reassigning them changes the hash of a Pair already stored in a hashed collection.
 */
package com.ralnevan.global.android.util;

public final class Pair<A, B> {

	public A first;
	public B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "Pair[" + first + "," + second + "]";
	}

	private static boolean objectsEqual(Object one, Object two) {
		// Two nulls count as equal; otherwise the first value's equals decides.
		return (one == null && two == null) || (one != null && one.equals(two));
	}

	/**
	 * See {@link Object#equals(Object)}
	 */
	@Override
	public final boolean equals(Object obj) {
		return (obj instanceof Pair<?, ?>) && objectsEqual(first, ((Pair<?, ?>) obj).first)
				&& objectsEqual(second, ((Pair<?, ?>) obj).second);
	}

	/**
	 * See {@link Object#hashCode()}
	 */
	@Override
	public final int hashCode() {
		// Each null pattern has its own formula. Hashes 3 and 5 give 3*17+5 = 56, while only
		// second set with hash 5 gives 6.
		return first == null ? (second == null ? 0 : second.hashCode() + 1) :
			(second == null ? first.hashCode() + 2 : first.hashCode() * 17 + second.hashCode());
	}
}
