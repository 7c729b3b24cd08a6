/*
 * Runs one HTTP request on a background thread through KFFHttpRequest.SendRequest, then passes the
 * response text to the Unity object KFFAndroidPlugin's HttpResponse method on the UI thread. The
 * response text is null on failure.
 */
package com.elrora.androidplugin;

import android.content.Context;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class KFFAsyncTask extends AsyncTask<String, String, String> {

	private static Context context;
	private static ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Copies the static list's contents when the task is constructed, so SetPostData must run
	 * before new KFFAsyncTask(). Later changes to that list, including ClearPostData, do not reach
	 * a task already built.
	 */
	private final ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>(nameValuePairs);
	
	@Override
    protected String doInBackground(String... uri)
    {
        return KFFHttpRequest.SendRequest(uri[0], postData);
    }

	@Override
    protected void onPostExecute(String responseString)
    {
        super.onPostExecute(responseString);
        // responseString may be null, since SendRequest returns null for any failed or non-200
        // request.
        UnityPlayer.UnitySendMessage("KFFAndroidPlugin", "HttpResponse", responseString);
    }
	
	static void SetContext(Context c){  
		context = c;
	}
	
	static void SetPostData(ArrayList<NameValuePair> nvp){
		nameValuePairs = nvp;
	}
}
