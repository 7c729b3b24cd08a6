/*
 * Replaces the three user callbacks of PeopleProxies under Robolectric. Each records its name,
 * then pCallback, pResult, status, error and the user or user list, in declared order, with
 * NativeSide.
 */
package com.ralnevan.android.ndk.interop;

import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native side of PeopleProxies. */
@Implements(PeopleProxies.class)
public class ShadowPeopleProxies {

	@Implementation
	protected static void getCurrentUserCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, User currentUser) {
		NativeSide.record("getCurrentUserCallback", pCallback, pResult, status, error, currentUser);
	}

	@Implementation
	protected static void getUserForIdCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, User user) {
		NativeSide.record("getUserForIdCallback", pCallback, pResult, status, error, user);
	}

	/**
	 * The list is recorded as one argument at position 4, not one entry per user.
	 */
	@Implementation
	protected static void getUsersForIdsCallback(long pCallback, long pResult, SimpleAPIStatus status, Error error, List<User> users) {
		NativeSide.record("getUsersForIdsCallback", pCallback, pResult, status, error, users);
	}
}
