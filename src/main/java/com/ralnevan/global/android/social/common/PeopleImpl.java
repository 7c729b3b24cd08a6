/*
 * Fetches user profiles through PeopleRequests and maps setup or parameter failures to Error
 * values. The static initializer registers one instance with People when the class is first
 * initialized. getUser is built on getUsers: it wraps the single id in a list and unwraps the
 * first returned user. Both therefore share one request path and one error mapping.
 */
package com.ralnevan.global.android.social.common;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.RalnevanImpl;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.PeopleRequests;

import java.util.ArrayList;
import java.util.List;

public class PeopleImpl extends SocialBase implements PeopleService {
	private static final String logTag = PeopleImpl.class.getSimpleName();

	static {
		People.setImplementation(new PeopleImpl());
	}

	public PeopleImpl() {
	}

	@Override
	public final void getCurrentUser(final People.IGetCurrentUserCallback callback) {
		try {
			// This call takes the app key from RalnevanImpl's app config, whereas getUsers uses
			// Ralnevan.getInstance().
			PeopleRequests.getCurrentUser(RalnevanImpl.getInstance().newClientFactory(),
					RalnevanImpl.getInstance().getAppConfig().getServerEnvironment(),
					RalnevanImpl.getInstance().getAppConfig().getAppKey(),
					new People.IGetCurrentUserCallback() {
						@Override
						public void onComplete(SimpleAPIStatus status,
								Error retError, User currentUser) {
							callback.onComplete(status, retError, currentUser);
						}
					});
		} catch (InvalidCredentialsConfigurationException iccce) {
			// A credentials-configuration failure is reported as an invalid session, with the
			// exception attached.
			Error error = new Error(ErrorMap.COMMON_APIINVALID_SESSION, iccce);
			Logger.error(logTag, "Ralnevan not initialize", error);
			callback.onComplete(SimpleAPIStatus.error, error, null);
		}
	}

	@Override
	public final void getUser(final String uid,
			final People.IGetUserCallback callback) {

		List<String> uidList = new ArrayList<String>();
		// The id is added even when null, so any validation happens in getUsers.
		uidList.add(uid);

		getUsers(uidList, new People.IGetUsersCallback() {

			@Override
			public void onComplete(SimpleAPIStatus status, Error retError,
					List<User> users) {
				// A null or empty list yields a null user alongside the original status and error,
				// so a null user alone does not tell success from failure.
				if ((users != null) && (users.size() > 0)) {
					callback.onComplete(status, retError, users.get(0));
				} else {
					callback.onComplete(status, retError, null);
				}
			}
		});
	}

	@Override
	public final void getUsers(List<String> uidList,
			final People.IGetUsersCallback callback) {

		try {

			PeopleRequests.getUsers(uidList, RalnevanImpl.getInstance()
					.newClientFactory(), RalnevanImpl.getInstance().getAppConfig()
					.getServerEnvironment(), Ralnevan.getInstance().getAppKey(), new People.IGetUsersCallback() {
				
				@Override
				public void onComplete(SimpleAPIStatus status, Error retError,
						List<User> users) {
					callback.onComplete(status, retError, users);
				}
			});
		} catch (InvalidParameterException e) {
			// Only an InvalidParameterException is handled here; it is reported as an invalid
			// argument with a null user list.
			Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT, e);
			Logger.error(logTag, "Invalid parameters. Missing user id's", error);
			callback.onComplete(SimpleAPIStatus.error, error, null);
		}
	}
}
