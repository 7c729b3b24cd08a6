/*
 * Connects the app to Google Play Games and reports each outcome to a NgCoreActions.ResultCallback
 * as a status string plus a JSON body. One GoogleApiClient is held in a static field and shared by
 * every helper instance. The constructor builds it only when none exists. connect() answers at
 * once with the player id if the client is already connected. Otherwise it rebuilds the client,
 * starts connecting and registers a listener for activity results. The outcome then arrives
 * through the connection callbacks below, or through SignInResultListener after a resolution or
 * error activity returns.
 */
package com.ralnevan.ww.android.ui.mobageweb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ralnevan.global.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GamesConnectionHelper implements GoogleApiClient.ConnectionCallbacks,
                                              GoogleApiClient.OnConnectionFailedListener
{

    private final static String TAG                   = GamesConnectionHelper.class.getSimpleName();
    /**
     * Request codes passed to the resolution and error-dialog activities; SignInResultListener
     * uses them to pick this helper's results out of all activity results.
     */
    private final static int    REQUEST_CODE_SIGN_IN  = 10001;
    private final static int    REQUEST_CODE_FAILED   = 10002;

    /**
     * Static, so it outlives any one helper. buildApiClient registers the building instance as its
     * listener, so connection callbacks reach that instance's activity and callback until
     * connect() rebuilds the client.
     */
    private static GoogleApiClient apiClient = null;

    private Activity                         activity;
    private NgCoreActions.ResultCallback callback;

    /**
     * Package-private. The client is built lazily here, so a second helper reuses the existing
     * client instead of creating another.
     */
    GamesConnectionHelper(final Activity activity, final NgCoreActions.ResultCallback callback)
    {
        this.activity = activity;
        this.callback = callback;

        if (apiClient == null)
        {
            apiClient = buildApiClient();
        }
    }

    /**
     * Builds the client with the Games API and games scope, registering this instance as both the
     * connection and the failure listener. The client is not connected here.
     */
    private GoogleApiClient buildApiClient()
    {
        final GoogleApiClient.Builder googleApiClientBuilder =
                        new GoogleApiClient.Builder(activity, this, this);
        googleApiClientBuilder.addApi(Games.API);
        googleApiClientBuilder.addScope(Games.SCOPE_GAMES);
        return googleApiClientBuilder.build();
    }

    /**
     * Responds "200" with an empty JSON object whether or not a client existed or was connected.
     */
    final void disconnect()
    {
        if (apiClient != null)
        {
            apiClient.disconnect();
        }
        final JSONObject response = new JSONObject();
        callback.respond("200", response);
    }

    /**
     * Relies on apiClient being non-null, which the constructor ensures. In the not-connected
     * branch, the response is sent later and asynchronously, from onConnected, onConnectionFailed
     * or SignInResultListener.
     */
    final void connect()
    {
        if (apiClient.isConnected())
        {
            final JSONObject response = new JSONObject();
            String currentPlayerId;
            try
            {
                currentPlayerId = Games.Players.getCurrentPlayerId(apiClient);

                response.put("playerId", currentPlayerId);
                callback.respond("200", response);
            }
            catch (JSONException e)
            {
                callback.fail(e);
            }
        }
        else
        {
            // The old client is disconnected before it is replaced. A rebuilt client routes its
            // callbacks to this instance and its callback rather than to whichever helper built
            // the previous one.
            apiClient.disconnect();
            apiClient = buildApiClient();
            apiClient.connect();
            // The sign-in resolution started in onConnectionFailed returns as an activity result,
            // which RalnevanWebManager passes to this listener.
            RalnevanWebManager.setResultListener(new SignInResultListener());
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult)
    {
        Logger.debug(TAG, "onConnectionFailed: errorCode=" + connectionResult.getErrorCode());
        // With a resolution, Google's sign-in or account chooser is started and its result returns
        // under REQUEST_CODE_SIGN_IN. Without one, an error dialog is shown under
        // REQUEST_CODE_FAILED. If getErrorDialog returns null, nothing is shown and no response is
        // sent from here.
        if (connectionResult.hasResolution())
        {
            try
            {
                connectionResult.startResolutionForResult(activity, REQUEST_CODE_SIGN_IN);
            }
            catch (final IntentSender.SendIntentException e)
            {
                Logger.error(TAG, "unexpected exception for startResolutionForResult", e);
                callback.fail(e);
            }
        }
        else
        {
            final Dialog errorDialog
                = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity, REQUEST_CODE_FAILED);

            if (errorDialog != null)
            {
                errorDialog.show();
            }
        }
    }

    @Override
    public void onConnected(final Bundle bundle)
    {
        // The hint bundle is only logged, key by key; it has no effect on the response.
        Logger.debug(TAG, "onConnected : " + bundle);
        if (bundle != null)
        {
            for (	String strKey : bundle.keySet() )
            {
                Object strValue = bundle.get(strKey);
                Logger.debug(TAG, strKey + " : " + strValue);
            }
        }

        // Produces the same response as the already-connected branch of connect(): "200" with
        // {"playerId": ...}.
        final JSONObject response = new JSONObject();
        String currentPlayerId;
        try
        {
            currentPlayerId = Games.Players.getCurrentPlayerId(apiClient);

            response.put("playerId", currentPlayerId);
            callback.respond("200", response);
        }
        catch (JSONException e)
        {
            callback.fail(e);
        }
    }

    @Override
    public void onConnectionSuspended(final int cause)
    {
        // Suspension is only logged, and only for these two causes. The callback is not told, and
        // any other cause is ignored.
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
        {
            Logger.debug(TAG, "onConnectionSuspended: CAUSE_NETWORK_LOST");
        }
        else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
        {
            Logger.debug(TAG, "onConnectionSuspended: CAUSE_SERVICE_DISCONNECTED");
        }
    }

    /**
     * Maps activity results to responses. A sign-in with RESULT_OK reconnects, so its outcome
     * comes through onConnected or onConnectionFailed. RESULT_CANCELED gives "403", and any other
     * sign-in result gives "503". An error-dialog result gives "505". Results with other request
     * codes are ignored.
     */
    private final class SignInResultListener implements RalnevanWebManager.ActivityResultListener
    {
        @Override
        public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
        {
            if ((requestCode == REQUEST_CODE_SIGN_IN) || (requestCode == REQUEST_CODE_FAILED))
            {
                Logger.debug(TAG, "requestCode : " + requestCode);
                Logger.debug(TAG, "resultCode : " + resultCode);
                // check signIn Result.
                if (requestCode == REQUEST_CODE_SIGN_IN)
                {
                    if (resultCode == Activity.RESULT_OK) // sign in is successful
                    {
                        // The user has resolved the problem, so connecting again should now reach
                        // onConnected.
                        apiClient.connect();
                    }
                    else if (resultCode == Activity.RESULT_CANCELED) // User cancel choosing Google account
                    {
                        final JSONObject response = new JSONObject();
                        try
                        {
                            response.put("error", "User cancel choosing Google account");
                            callback.respond("403", response);
                        }
                        catch (JSONException e)
                        {
                            callback.fail(e);
                        }
                    }
                    else // any other result is reported as wrong API keys
                    {
                        final JSONObject response = new JSONObject();
                        try
                        {
                            response.put("error", "Wrong API keys");
                            callback.respond("503", response);
                        }
                        catch (JSONException e)
                        {
                            callback.fail(e);
                        }
                    }
                }
                // check error with GooglePlayServices.
                else if (requestCode == REQUEST_CODE_FAILED)
                {
                    Logger.error(TAG, "onActivity result is fail!");

                    final JSONObject response = new JSONObject();
                    try
                    {
                        // The error field is the result code as text; for example, a resultCode of
                        // 0 becomes "0".
                        response.put("error", "" + resultCode);
                        callback.respond("505", response);
                    }
                    catch (JSONException e)
                    {
                        callback.fail(e);
                    }
                }
            }
        }
    }
}
