/*
 * Sends leaderboard and score requests to the social API, one static method per operation, each
 * reporting through a callback with a SimpleAPIStatus. Each method builds an HttpRequest with
 * request, picks its URL from UrlBuilder and passes a ResponseHandler subclass to execute. execute
 * asks the factory for a type 1 client and sends. Replies are read from their "entry" field, which
 * entries accepts as an array or a single object. Malformed replies become
 * SERVER_UNEXPECTED_RESPONSE through the handler's own onError, which logs before calling the
 * callback.
 */
package com.ralnevan.ww.android.social;

import android.text.TextUtils;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Leaderboard;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.RalnevanHttpClient;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.JsonResponseHandler;
import com.ralnevan.ww.android.network.RequestFactory;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.JsonStringEntity;
import com.ralnevan.ww.android.network.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PrivateAPI
public class LeaderboardRequests {
    /**
     * Reads one leaderboard; the reply's entry must be a single object.
     */
    public static void getLeaderboard(RequestFactory requestFactory, String host, String appId, String leaderboardId, List<String> fields, final Leaderboard.IGetLeaderboardCallback callback) {
        execute(requestFactory, UrlBuilder.leaderboardUrl(host, appId, leaderboardId), request("GET", fields), new ResponseHandler("getLeaderboard") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                callback.onComplete(SimpleAPIStatus.success, null, new GameLeaderboard(response.getJSONObject("entry")));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                // super logs the failure first; the callback then gets the error and a null
                // result.
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void getLeaderboards(RequestFactory requestFactory, String host, String appId, List<String> leaderboardIds, List<String> fields, final Leaderboard.IGetLeaderboardsCallback callback) {
        // The ids are joined with commas into the URL, e.g. ["a", "b"] becomes "a,b"; an empty
        // list gives an empty string.
        execute(requestFactory, UrlBuilder.leaderboardIdsUrl(host, appId, TextUtils.join(",", leaderboardIds)), request("GET", fields), new ResponseHandler("getLeaderboards") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                // Through entries, a single-object entry still yields a one-item list.
                callback.onComplete(SimpleAPIStatus.success, null, leaderboards(response));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void getAllLeaderboards(RequestFactory requestFactory, String host, String appId, List<String> fields, final Leaderboard.IGetAllLeaderboardsCallback callback) {
        // Lists every leaderboard of the app.
        execute(requestFactory, UrlBuilder.leaderboardsAppUrl(host, appId), request("GET", fields), new ResponseHandler("getAllLeaderboards") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                callback.onComplete(SimpleAPIStatus.success, null, leaderboards(response));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void getScores(RequestFactory requestFactory, String host, String appId, String leaderboardId, List<String> fields, int start, int count, final Leaderboard.IGetScoresCallback callback) {
        HttpRequest request = request("GET", fields);
        // Paging parameters follow any fields parameter: for fields [rank, value], start 0 and
        // count 20 the query is fields=rank%2Cvalue&startIndex=0&count=20, since URLEncoder
        // encodes the comma.
        request.addQueryParam("startIndex", String.valueOf(start));
        request.addQueryParam("count", String.valueOf(count));
        // BackgroundHttpClient appends the query to this URL, and the client parses it back out
        // for the OAuth 1 signature.
        execute(requestFactory, UrlBuilder.leaderboardMeAllUrl(host, appId, leaderboardId), request, new ResponseHandler("getScores") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                JSONArray entries = entries(response);
                List<Score> scores = new ArrayList<Score>();
                // The list is complete before the callback runs, so one malformed score yields
                // only the error callback, never a partial list.
                for (int i = 0; i < entries.length(); i++) {
                    scores.add(new Score(entries.getJSONObject(i)));
                }
                callback.onComplete(SimpleAPIStatus.success, null, scores);
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void getScore(RequestFactory requestFactory, String host, String appId, String leaderboardId, String userId, List<String> fields, final Leaderboard.IGetScoreCallback callback) {
        // Reads the given user's score from the reply's single entry.
        execute(requestFactory, UrlBuilder.leaderboardUserUrl(host, appId, leaderboardId, userId), request("GET", fields), new ResponseHandler("getScore") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                callback.onComplete(SimpleAPIStatus.success, null, new Score(response.getJSONObject("entry")));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void updateCurrentUserScore(RequestFactory requestFactory, String host, String appId, String leaderboardId, double score, final Leaderboard.IUpdateCurrentUserScoreCallback callback) {
        // A PUT with no fields query; the score goes in the body instead.
        HttpRequest request = request("PUT", null);
        try {
            // The body is {"value": score}. JSONObject.put rejects NaN and infinities with
            // JSONException, which is thrown to the caller before any request rather than reported
            // through the callback.
            request.setBody(new JsonStringEntity(new JSONObject().put("value", score).toString()));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported encoding exception");
        }
        execute(requestFactory, UrlBuilder.leaderboardMeSelfUrl(host, appId, leaderboardId), request, new ResponseHandler("updateCurrentUserScore") {
            @Override
            void onResponse(JSONObject response) throws JSONException {
                // The reply's entry is the stored score, passed back as a Score.
                callback.onComplete(SimpleAPIStatus.success, null, new Score(response.getJSONObject("entry")));
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error, null);
            }
        });
    }

    public static void deleteCurrentUserScore(RequestFactory requestFactory, String host, String appId, String leaderboardId, final Leaderboard.IDeleteCurrentUserScoreCallback callback) {
        // Deletes through the self URL, which is not the me/self URL that updates use.
        execute(requestFactory, UrlBuilder.leaderboardSelfUrl(host, appId, leaderboardId), request("DELETE", null), new ResponseHandler("deleteCurrentUserScore") {
            @Override
            void onResponse(JSONObject response) {
                // Success ignores the reply's content.
                callback.onComplete(SimpleAPIStatus.success, null);
            }

            @Override
            public void onError(Error error, JSONObject response) {
                super.onError(error, response);
                callback.onComplete(SimpleAPIStatus.error, error);
            }
        });
    }

    private static HttpRequest request(String method, List<String> fields) {
        HttpRequest request = new HttpRequest();
        request.setMethod(method);
        // A null or empty field list adds no fields parameter.
        if (fields != null && fields.size() > 0) {
            // The names are joined with commas and URL-encoded as one value.
            request.addQueryParam("fields", TextUtils.join(",", fields));
        }
        return request;
    }

    static void execute(RequestFactory requestFactory, String url, HttpRequest request, JsonResponseHandler handler) {
        try {
            // Each call gets a new client; the URL becomes its base, and because the request's
            // path is unset, BackgroundHttpClient sends to that base plus the query.
            RalnevanHttpClient broker = requestFactory.createClient(1);
            broker.setUrl(url);
            broker.execute(request, handler);
        } catch (InvalidCredentialsConfigurationException e) {
            // A refused client reaches the handler's onError synchronously with the
            // not-initialized error and a null reply, so the callback runs on the caller's thread
            // before execute returns.
            handler.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e), null);
        }
    }

    /** The "entry" of an OpenSocial reply: an array for a collection, else the one object. */
    static JSONArray entries(JSONObject response) throws JSONException {
        JSONArray entries = response.optJSONArray("entry");
        // {"entry":[{...},{...}]} gives that array; {"entry":{...}} gives a new one-element array;
        // a missing entry, or one of another type, throws JSONException.
        return (entries != null) ? entries : new JSONArray().put(response.getJSONObject("entry"));
    }

    private static List<GameLeaderboard> leaderboards(JSONObject response) throws JSONException {
        JSONArray entries = entries(response);
        List<GameLeaderboard> leaderboards = new ArrayList<GameLeaderboard>();
        for (int i = 0; i < entries.length(); i++) {
            // getJSONObject throws on any element that is not an object, failing the whole list.
            leaderboards.add(new GameLeaderboard(entries.getJSONObject(i)));
        }
        return leaderboards;
    }

    /** Hands a reply to onResponse; a reply without the expected fields becomes SERVER_UNEXPECTED_RESPONSE. */
    abstract static class ResponseHandler extends JsonResponseHandler {
        /**
         * Label used in both log messages to tell the operations apart.
         */
        private final String name;

        ResponseHandler(String name) {
            this.name = name;
        }

        abstract void onResponse(JSONObject response) throws JSONException;

        @Override
        public void onUnexpectedObject(JSONObject response) {
            // The whole reply is logged at debug level before parsing.
            Logger.debug("RalnevanJsonHttpResponseHandler", name + " response from server:" + response);
            try {
                onResponse(response);
            } catch (JSONException ex) {
                // A virtual call, so the subclass's onError runs: it logs and then reports the
                // error to the callback, with the reply attached.
                onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, ex), response);
            }
        }

        @Override
        public void onError(Error error, JSONObject response) {
            // Only logs; subclasses call this first and then notify their callback.
            Logger.error("RalnevanJsonHttpResponseHandler", name + " request failure", error);
        }
    }
}
