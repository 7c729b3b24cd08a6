/*
 * Static helpers send GET requests to the people service and pass parsed User objects back through
 * People callbacks. getCurrentUser builds a client from the request factory and runs the request
 * on it directly, while getUsers sends its request through LeaderboardRequests.execute. Both
 * answer through an anonymous LeaderboardRequests.ResponseHandler. On success it parses the JSON
 * reply and reports success with a null error. On error it first runs the base handler's onError
 * and then reports error status with a null result.
 */
package com.ralnevan.ww.android.social;

import android.text.TextUtils;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.RequestFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class PeopleRequests {

    /**
     * The reply must hold an "entry" object; a missing one makes getJSONObject throw JSONException
     * out of onResponse, which ResponseHandler then deals with.
     */
    public static void getCurrentUser(RequestFactory requestFactory, String host, String appId, final People.IGetCurrentUserCallback callback) throws InvalidCredentialsConfigurationException {
        RalnevanHttpClient broker = requestFactory.createClient(1);
        broker.setUrl(UrlBuilder.peopleSelfUrl(host, appId));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        broker.execute(request, new LeaderboardRequests.ResponseHandler("getCurrentUser") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                callback.onComplete(SimpleAPIStatus.success, null, User.createFromJson(response.getJSONObject("entry")));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    /**
     * A null or empty id list throws before any request is built.
     */
    public static void getUsers(List<String> userIds, RequestFactory requestFactory, String host, String appId, final People.IGetUsersCallback callback) throws InvalidParameterException {
        if (userIds == null || userIds.size() == 0) {
            throw new InvalidParameterException();
        }
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        // The ids are joined with commas into one URL, so ["7", "9"] asks for "7,9" in a single
        // request.
        LeaderboardRequests.execute(requestFactory, UrlBuilder.peopleUrl(host, appId, TextUtils.join(",", userIds)), request, new LeaderboardRequests.ResponseHandler("getUsers") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                // Users are added in the order of the reply's entries array; an empty array still
                // reports success, with an empty list.
                JSONArray entries = LeaderboardRequests.entries(response);
                List<User> users = new ArrayList<User>();
                for (int i = 0; i < entries.length(); i++) {
                    users.add(User.createFromJson(entries.getJSONObject(i)));
                }
                callback.onComplete(SimpleAPIStatus.success, null, users);
            }

            @Override
            public void onError(Error error, JSONObject response) {
                // The base onError runs before the callback, so any handling it does happens
                // before the caller learns of the failure.
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }
}
