/*
 * A static facade for user lookup: the current user, one user by id, or several users by a list of
 * ids. Each call forwards to a PeopleService installed by setImplementation, and results arrive
 * through the callbacks.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.util.Logger;

import java.util.List;

@PublicAPI
public final class People {
	private static PeopleService impl;

	// Attempt to attach and bind to the api implementation
	static {
		try {
			// Initializing this class runs its static initializer. When the class is missing, only
			// a log entry is written and impl stays null.
			Class.forName("com.ralnevan.global.android.social.common.PeopleImpl");
		} catch (ClassNotFoundException e) {
			Logger.error("People", "Not implemented", e);
		}
	}

	static void setImplementation(PeopleService impl) {
		People.impl = impl;
	}

	@PublicAPI
	public interface IGetCurrentUserCallback {
		public void onComplete(SimpleAPIStatus status, Error error, User currentUser);
	}

	@PublicAPI
	public interface IGetUserCallback {
		public void onComplete(SimpleAPIStatus status, Error error, User user);
	}

	@PublicAPI
	public interface IGetUsersCallback {
		public void onComplete(SimpleAPIStatus status, Error error, List<User> users);
	}

	public static void getCurrentUser(IGetCurrentUserCallback callback) {
		impl.getCurrentUser(callback);
	}

	public static void getUser(String userId, IGetUserCallback callback) {
		impl.getUser(userId, callback);
	}

	/**
	 * The ids are forwarded as one list, and the callback returns a list of User objects.
	 */
	public static void getUsers(List<String> userIds, IGetUsersCallback callback) {
		impl.getUsers(userIds, callback);
	}
}
