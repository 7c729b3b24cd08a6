/*
 * Contract for fetching the current user, one user by id, or several users by a list of ids.
 */
package com.ralnevan.global.android.social.common;

import java.util.List;

public interface PeopleService {
	void getCurrentUser(People.IGetCurrentUserCallback callback);
	void getUser(String userId,People.IGetUserCallback callback);
	void getUsers(List<String> userIds,People.IGetUsersCallback callback);
}
